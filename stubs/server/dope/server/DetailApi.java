/*
 * Stand-in for the app's backend: a post's files seen one at a time (a file's page is its place
 * among the post's files, in the order they were added), likes (table "likes": memberId, filesId;
 * the file's likeNumber follows), comments (table "comments": postId, memberId, content, type "1" or
 * "4" with memberIds it names, fatherId of the comment it answers) and reports (table "reports").
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;
import static dope.server.DopeServer.status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DetailApi {

	/** Comments on one page, oldest first. */
	static final int COMMENT_PAGE = 10;

	private final DopeServer server;

	DetailApi(DopeServer server) {
		this.server = server;
		// id is the post, filesId the file that was tapped
		server.route("post/findPostListOneDetail", r -> {
			List<Map<String, Object>> files = files(r.get("id"));
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).get("id").equals(r.get("filesId"))) {
					List<Map<String, Object>> list = new ArrayList<>();
					list.add(file(server, files.get(i), r.get("uid")));
					return ok("查询成功", row("pageNo", String.valueOf(i), "filesList", list));
				}
			}
			return status("0", "文件不存在，可能已经删除！", null);
		});
		server.route("post/findPagePostListOneByPostId", r -> {
			List<Map<String, Object>> files = files(r.get("postId"));
			int pageNo = r.getInt("pageNo", -1);
			if (pageNo < 0 || pageNo >= files.size()) {
				return status("0", "没有更多文件了！", null);
			}
			List<Map<String, Object>> list = new ArrayList<>();
			list.add(file(server, files.get(pageNo), r.get("uid")));
			return ok("查询成功", list);
		});
		// likeId is the file's id
		server.route("post/addLike", r -> {
			Map<String, Object> file = server.find("files", "id", r.get("likeId"));
			if (server.find("members", "id", r.get("uid")) == null || file == null) {
				return fail("0", file == null ? "文件不存在，可能已经删除！" : "请先登录！");
			}
			if (like(server, r.get("uid"), r.get("likeId")) != null) {
				return status("0", "您已经赞过了！", null);
			}
			server.insert("likes", row("memberId", r.get("uid"), "filesId", r.get("likeId"), "createDate", now()));
			file.put("likeNumber", String.valueOf(likes(server, r.get("likeId")).size()));
			return ok("点赞成功！", file.get("likeNumber"));
		});
		server.route("post/deleteLike", r -> {
			Map<String, Object> like = like(server, r.get("uid"), r.get("likeId"));
			if (like == null) {
				return status("0", "您还没有赞过！", null);
			}
			server.table("likes").remove(like);
			Map<String, Object> file = server.find("files", "id", r.get("likeId"));
			file.put("likeNumber", String.valueOf(likes(server, r.get("likeId")).size()));
			return ok("已取消赞！", file.get("likeNumber"));
		});
		server.route("post/findFilesLike", r -> {
			if (server.find("files", "id", r.get("filesId")) == null) {
				return fail("0", "文件不存在，可能已经删除！");
			}
			return ok("查询成功", likeList(server, r.get("filesId")));
		});
		// memberId is the post's owner, whose record heads the list
		server.route("post/commentList", r -> {
			Map<String, Object> post = server.find("posts", "id", r.get("postId"));
			if (post == null) {
				return fail("0", "逗噗不存在，可能已经删除！");
			}
			String ownerId = r.get("memberId") == null ? (String) post.get("memberId") : r.get("memberId");
			Map<String, Object> owner = FriendApi.member(server, ownerId);
			List<Map<String, Object>> comments = new ArrayList<>();
			for (Map<String, Object> comment : server.table("comments")) {
				if (comment.get("postId").equals(r.get("postId"))) {
					comments.add(comment(comment));
				}
			}
			int pageNo = Math.max(0, r.getInt("pageNo", 0));
			List<Map<String, Object>> page = new ArrayList<>(comments.subList(Math.min(comments.size(),
					pageNo * COMMENT_PAGE), Math.min(comments.size(), (pageNo + 1) * COMMENT_PAGE)));
			Map<String, Object> data = row("memberId", ownerId, "username", owner == null ? null : owner.get("username"),
					"headImg", owner == null ? null : owner.get("headImg"), "number", owner == null ? null : owner.get("number"),
					// "1" lets one comment: friends may, and so may the poster
					"relation", ownerId.equals(r.get("uid")) ? "1" : FriendApi.relation(server, r.get("uid"), ownerId),
					"commentList", page);
			return page.isEmpty() && pageNo > 0 ? status("0", "暂无更多评论！", data) : ok("查询成功", data);
		});
		server.route("post/addComment", r -> {
			if (server.find("members", "id", r.get("uid")) == null) {
				return fail("0", "请先登录！");
			}
			if (server.find("posts", "id", r.get("postId")) == null) {
				return fail("0", "逗噗不存在，可能已经删除！");
			}
			String content = r.get("content") == null ? "" : r.get("content").trim();
			boolean names = "4".equals(r.get("type")) && r.get("memberIds") != null && !r.get("memberIds").isEmpty();
			if (content.isEmpty() && !names) {
				return fail("0", "请输入评论内容！");
			}
			Map<String, Object> father = server.find("comments", "id", r.get("fatherId"));
			if (r.get("fatherId") != null && (father == null || !father.get("postId").equals(r.get("postId")))) {
				return fail("0", "回复的评论不存在，可能已经删除！");
			}
			Map<String, Object> comment = server.insert("comments", row("postId", r.get("postId"), "memberId",
					r.get("uid"), "content", content, "type", names ? "4" : "1", "fatherId", r.get("fatherId"),
					"memberIds", names ? r.get("memberIds") : null, "createDate", now()));
			return ok("评论成功！", comment(comment));
		});
		server.route("post/deleteConment", r -> {
			Map<String, Object> comment = server.find("comments", "id", r.get("id"));
			if (comment == null) {
				return status("0", "评论不存在，可能已经删除！", null);
			}
			if (!comment.get("memberId").equals(r.get("uid"))) {
				return status("0", "只能删除自己的评论！", null);
			}
			server.table("comments").remove(comment);
			return ok("删除成功！", null);
		});
		server.route("report/addReport", r -> {
			if (server.find("members", "id", r.get("uid")) == null) {
				return fail("0", "请先登录！");
			}
			if (server.find("posts", "id", r.get("postId")) == null) {
				return fail("0", "逗噗不存在，可能已经删除！");
			}
			if (r.get("type") == null || r.get("type").isEmpty()) {
				return fail("0", "请选择举报类型！");
			}
			server.insert("reports", row("postId", r.get("postId"), "memberId", r.get("uid"), "content",
					r.get("content"), "type", r.get("type"), "createDate", now()));
			return ok("举报成功，我们会尽快处理！", null);
		});
	}

	/** The files of a post in the order they were added. */
	private List<Map<String, Object>> files(String postId) {
		List<Map<String, Object>> files = new ArrayList<>();
		for (Map<String, Object> file : server.table("files")) {
			if (file.get("postId").equals(postId)) {
				files.add(file);
			}
		}
		return files;
	}

	/** A file as the app's Files reads it, seen by uid: its author, whether uid liked it, who did. */
	static Map<String, Object> file(DopeServer server, Map<String, Object> file, String uid) {
		Map<String, Object> data = new LinkedHashMap<>(file);
		Map<String, Object> member = FriendApi.member(server, (String) file.get("memberId"));
		if (member != null) {
			data.put("username", member.get("username"));
			data.put("headImg", member.get("headImg"));
			data.put("number", member.get("number"));
		}
		List<Map<String, Object>> likeList = likeList(server, (String) file.get("id"));
		data.put("likeNumber", String.valueOf(likeList.size()));
		data.put("like", like(server, uid, (String) file.get("id")) == null ? "0" : "1");
		data.put("likeList", likeList);
		return data;
	}

	private static List<Map<String, Object>> likes(DopeServer server, String filesId) {
		List<Map<String, Object>> likes = new ArrayList<>();
		for (Map<String, Object> like : server.table("likes")) {
			if (like.get("filesId").equals(filesId)) {
				likes.add(like);
			}
		}
		return likes;
	}

	private static Map<String, Object> like(DopeServer server, String uid, String filesId) {
		for (Map<String, Object> like : likes(server, filesId)) {
			if (like.get("memberId").equals(uid)) {
				return like;
			}
		}
		return null;
	}

	/** Who liked a file, newest first, as the app's Like reads them. */
	private static List<Map<String, Object>> likeList(DopeServer server, String filesId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> like : likes(server, filesId)) {
			Map<String, Object> member = FriendApi.member(server, (String) like.get("memberId"));
			list.add(0, row("memberId", like.get("memberId"), "headImg", member == null ? null : member.get("headImg"),
					"username", member == null ? null : member.get("username"), "number",
					member == null ? null : member.get("number")));
		}
		return list;
	}

	/** A comment as the app's CommentReply reads it: its author, whom it answers, whom it names. */
	private Map<String, Object> comment(Map<String, Object> comment) {
		Map<String, Object> data = new LinkedHashMap<>(comment);
		Map<String, Object> member = FriendApi.member(server, (String) comment.get("memberId"));
		data.put("username", member == null ? null : member.get("username"));
		data.put("headImg", member == null ? null : member.get("headImg"));
		data.put("number", member == null ? null : member.get("number"));
		Map<String, Object> father = server.find("comments", "id", comment.get("fatherId"));
		if (comment.get("fatherId") != null) {
			// the comment it answered may have been deleted since
			data.put("reply", father == null ? "0" : "1");
			data.put("replyUsername", father == null ? null
					: FriendApi.member(server, (String) father.get("memberId")).get("username"));
		}
		if (comment.get("memberIds") != null) {
			List<Map<String, Object>> memberList = new ArrayList<>();
			for (String id : ((String) comment.get("memberIds")).split(",")) {
				Map<String, Object> named = FriendApi.member(server, id);
				memberList.add(row("memberId", id, "username", named == null ? null : named.get("username")));
			}
			data.put("memberList", memberList);
		}
		return data;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
