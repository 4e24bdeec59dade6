/*
 * Stand-in for the app's backend: people. A member's record and level; friends (table "friends":
 * memberId asks friendId, remark is memberId's name for friendId and friendRemark the other way
 * round, status "1" asked, "2" friends, "0" refused); follows (table "attentions": memberId follows
 * attentionId, remark); a member's works as another member may see them, with how the two relate.
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;
import static dope.server.DopeServer.status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FriendApi {

	/** Works on one page of a member's home. */
	static final int WORKS_PAGE = 12;

	private final DopeServer server;

	FriendApi(DopeServer server) {
		this.server = server;
		server.route("member/findUserById", r -> {
			Map<String, Object> member = server.find("members", "id", r.get("id"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			return ok("查询成功", row("id", member.get("id"), "username", member.get("username"), "headImg",
					member.get("headImg"), "number", member.get("number"), "integralValue", member.get("integralValue"),
					"integralLevel", member.get("integralLevel")));
		});
		server.route("member/friendNoPageList", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> friend : server.table("friends")) {
				String other = other(friend, r.get("uid"));
				if ("2".equals(friend.get("status")) && other != null) {
					list.add(row("id", friend.get("id"), "friendId", other, "friend", member(server, other)));
				}
			}
			return list.isEmpty() ? status("0", "您还没有好友！", list) : ok("查询成功", list);
		});
		server.route("member/joinAttention", r -> {
			String error = check(r.get("uid"), r.get("attentionId"), "不能关注自己！");
			if (error != null) {
				return fail("0", error);
			}
			if (attention(server, r.get("uid"), r.get("attentionId")) != null) {
				return status("0", "已经关注过了！", null);
			}
			server.insert("attentions", row("memberId", r.get("uid"), "attentionId", r.get("attentionId"), "remark",
					value(r.get("remark")), "createDate", DetailApi.now()));
			return ok("关注成功！", null);
		});
		server.route("member/delAttention", r -> {
			Map<String, Object> attention = attention(server, r.get("uid"), r.get("attentionId"));
			if (attention == null) {
				return status("0", "还没有关注TA！", null);
			}
			server.table("attentions").remove(attention);
			return ok("已取消关注！", null);
		});
		server.route("member/joinFriend", r -> {
			String error = check(r.get("uid"), r.get("friendId"), "不能添加自己为好友！");
			if (error != null) {
				return fail("0", error);
			}
			if (friends(server, r.get("uid"), r.get("friendId")) != null) {
				return status("0", "你们已经是好友了！", null);
			}
			for (Map<String, Object> friend : server.table("friends")) {
				if (r.get("uid").equals(friend.get("memberId")) && r.get("friendId").equals(friend.get("friendId"))
						&& "1".equals(friend.get("status"))) {
					friend.put("remark", value(r.get("remark")));
					return ok("已发送申请，请等待对方同意！", null);
				}
			}
			server.insert("friends", row("memberId", r.get("uid"), "friendId", r.get("friendId"), "remark",
					value(r.get("remark")), "friendRemark", "", "status", "1", "createDate", DetailApi.now()));
			return ok("已发送申请，请等待对方同意！", null);
		});
		server.route("member/updaterFriend", r -> {
			Map<String, Object> friend = friends(server, r.get("uid"), r.get("fid"));
			if (friend == null) {
				return status("0", "你们还不是好友！", null);
			}
			friend.put(r.get("uid").equals(friend.get("memberId")) ? "remark" : "friendRemark", value(r.get("remark")));
			return ok("修改成功！", null);
		});
		server.route("member/delFriend", r -> {
			Map<String, Object> friend = friends(server, r.get("uid"), r.get("fid"));
			if (friend == null) {
				return status("0", "你们还不是好友！", null);
			}
			server.table("friends").remove(friend);
			return ok("已删除好友！", null);
		});
		// uid is the member whose works these are, memberId the one who looks
		server.route("post/findPagePostListByMemberIdLatestVersion", r -> {
			Map<String, Object> member = server.find("members", "id", r.get("uid"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			String remark = remark(r.get("memberId"), r.get("uid"));
			return ok("查询成功", row("relation", relation(server, r.get("memberId"), r.get("uid")), "username",
					remark.isEmpty() ? member.get("username") : remark, "formerlyName", member.get("username"),
					"filesList", works(r.get("uid"), r.get("memberId"), r.getInt("pageNo", 0))));
		});
		server.route("post/findPagePostListByMemberId", r -> {
			List<Map<String, Object>> works = works(r.get("uid"), r.get("memberId"), r.getInt("pageNo", 0));
			return works.isEmpty() ? status("0", "暂无更多作品！", null) : ok("查询成功", works);
		});
	}

	/** What is wrong with a request from one member about another, or null. */
	private String check(String uid, String other, String self) {
		if (server.find("members", "id", uid) == null) {
			return "请先登录！";
		}
		if (server.find("members", "id", other) == null) {
			return "用户不存在！";
		}
		return uid.equals(other) ? self : null;
	}

	/** The other member of a friends row, if this member is in it. */
	private static String other(Map<String, Object> friend, String uid) {
		if (uid == null) {
			return null;
		}
		return uid.equals(friend.get("memberId")) ? (String) friend.get("friendId")
				: uid.equals(friend.get("friendId")) ? (String) friend.get("memberId") : null;
	}

	/** The row that makes the two friends, or null. */
	static Map<String, Object> friends(DopeServer server, String a, String b) {
		for (Map<String, Object> friend : server.table("friends")) {
			if ("2".equals(friend.get("status")) && b != null && b.equals(other(friend, a))) {
				return friend;
			}
		}
		return null;
	}

	static Map<String, Object> attention(DopeServer server, String uid, String attentionId) {
		for (Map<String, Object> attention : server.table("attentions")) {
			if (attention.get("memberId").equals(uid) && attention.get("attentionId").equals(attentionId)) {
				return attention;
			}
		}
		return null;
	}

	/** "1" friends, "2" the viewer follows the other, "0" neither. */
	static String relation(DopeServer server, String viewer, String other) {
		return friends(server, viewer, other) != null ? "1" : attention(server, viewer, other) != null ? "2" : "0";
	}

	/** The name the viewer gave the other, as a friend or when following; "" if none. */
	private String remark(String viewer, String other) {
		Map<String, Object> friend = friends(server, viewer, other);
		Object remark = friend != null ? friend.get(viewer.equals(friend.get("memberId")) ? "remark" : "friendRemark")
				: attention(server, viewer, other) != null ? attention(server, viewer, other).get("remark") : null;
		return remark == null ? "" : (String) remark;
	}

	/** A page of a member's files, newest first, as the viewer may see them. */
	private List<Map<String, Object>> works(String uid, String viewer, int pageNo) {
		List<Map<String, Object>> works = new ArrayList<>();
		for (Map<String, Object> file : server.table("files")) {
			Map<String, Object> post = server.find("posts", "id", file.get("postId"));
			if (!file.get("memberId").equals(uid) || post == null) {
				continue;
			}
			boolean own = uid.equals(viewer);
			// an anonymous post is nobody's work; "3" is for the poster only, "2" for friends
			if (own || (!"2".equals(post.get("type")) && !"3".equals(post.get("jurisdiction"))
					&& (!"2".equals(post.get("jurisdiction")) || friends(server, uid, viewer) != null))) {
				works.add(0, DetailApi.file(server, file, viewer));
			}
		}
		return works.subList(Math.min(works.size(), pageNo * WORKS_PAGE), Math.min(works.size(), (pageNo + 1) * WORKS_PAGE));
	}

	/** A member as the app's Member reads it. */
	static Map<String, Object> member(DopeServer server, String id) {
		Map<String, Object> member = server.find("members", "id", id);
		return member == null ? null : row("id", id, "username", member.get("username"), "headImg",
				member.get("headImg"), "number", member.get("number"), "phone", member.get("phone"));
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
