/*
 * Stand-in for the app's backend: the home feed. The posts (PostApi's "posts" and "files") of a
 * member, their friends and the members they follow, newest first, a page at a time, each with its
 * author, comment count and first page of files; a post's further pages of files; and whether a
 * feature is switched on (the setting of that name, e.g. "confession", is "1").
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;
import static dope.server.DopeServer.status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FeedApi {

	/** Posts on one page of the feed. */
	static final int POST_PAGE = 10;
	/** Files on one page of a post's strip. */
	static final int FILES_PAGE = 5;

	private final DopeServer server;

	FeedApi(DopeServer server) {
		this.server = server;
		server.route("post/findPageFriendPostOrFollowList", r -> {
			String uid = r.get("uid");
			if (server.find("members", "id", uid) == null) {
				return fail("0", "请先登录！");
			}
			List<Map<String, Object>> posts = new ArrayList<>();
			for (Map<String, Object> post : server.table("posts")) {
				String author = (String) post.get("memberId");
				boolean circle = uid.equals(author) || !"0".equals(FriendApi.relation(server, uid, author));
				if (circle && visible(post, uid) && !files(post, uid, 0).isEmpty()) {
					posts.add(0, post);
				}
			}
			int pageNo = Math.max(0, r.getInt("pageNo", 0));
			List<Map<String, Object>> page = new ArrayList<>();
			for (int i = pageNo * POST_PAGE; i < Math.min(posts.size(), (pageNo + 1) * POST_PAGE); i++) {
				page.add(post(posts.get(i), uid));
			}
			return page.isEmpty() ? status("0", "暂无更多逗噗！", null) : ok("查询成功", page);
		});
		server.route("post/findPagePostListByPostId", r -> {
			Map<String, Object> post = server.find("posts", "id", r.get("postId"));
			if (post == null || !visible(post, r.get("uid"))) {
				return fail("0", "逗噗不存在，可能已经删除！");
			}
			List<Map<String, Object>> files = files(post, r.get("uid"), Math.max(0, r.getInt("pageNo", 0)));
			return files.isEmpty() ? status("0", "没有更多文件了！", null) : ok("查询成功", files);
		});
		server.route("function/isstart", r -> {
			if (r.get("code") == null || r.get("code").isEmpty()) {
				return fail("0", "参数错误！");
			}
			return ok("查询成功", row("code", r.get("code"), "isStart",
					"1".equals(String.valueOf(server.settings.get(r.get("code")))) ? "1" : "0"));
		});
	}

	/**
	 * Whether uid may see the post: its author always; others not an anonymous one (nobody's work),
	 * nor one for "3" the author only, nor one for "2" friends only unless they are friends.
	 */
	private boolean visible(Map<String, Object> post, String uid) {
		String author = (String) post.get("memberId");
		Object jurisdiction = post.get("jurisdiction");
		return author.equals(uid) || (!"2".equals(post.get("type")) && !"3".equals(jurisdiction)
				&& (!"2".equals(jurisdiction) || FriendApi.friends(server, author, uid) != null));
	}

	/** A page of the post's files in the order they were added, as uid sees them. */
	private List<Map<String, Object>> files(Map<String, Object> post, String uid, int pageNo) {
		List<Map<String, Object>> files = new ArrayList<>();
		for (Map<String, Object> file : server.table("files")) {
			if (file.get("postId").equals(post.get("id"))) {
				files.add(file);
			}
		}
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = pageNo * FILES_PAGE; i < Math.min(files.size(), (pageNo + 1) * FILES_PAGE); i++) {
			page.add(DetailApi.file(server, files.get(i), uid));
		}
		return page;
	}

	/** A post as the app's PostOrFollow reads it: its author, comment count and first page of files. */
	private Map<String, Object> post(Map<String, Object> post, String uid) {
		Map<String, Object> author = FriendApi.member(server, (String) post.get("memberId"));
		int comments = 0;
		for (Map<String, Object> comment : server.table("comments")) {
			comments += comment.get("postId").equals(post.get("id")) ? 1 : 0;
		}
		return row("id", post.get("id"), "memberId", post.get("memberId"), "username",
				author == null ? null : author.get("username"), "headImg", author == null ? null : author.get("headImg"),
				"number", author == null ? null : author.get("number"), "title", post.get("title"), "content",
				post.get("content"), "type", post.get("type"), "commentNumber", String.valueOf(comments), "filesList",
				files(post, uid, 0));
	}
}
