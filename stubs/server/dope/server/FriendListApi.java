/*
 * Stand-in for the app's backend: finding people and the friends and follows lists. Searching
 * members, which of a list of phones are members (and how each stands to the member asking), the
 * friend requests a member has been sent and their answer, the members one follows. Works on the
 * tables FriendApi keeps ("friends", "attentions").
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;
import static dope.server.DopeServer.status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class FriendListApi {

	FriendListApi(DopeServer server) {
		// members whose name holds the text, or whose number or phone is the text
		server.route("member/selectMemberByQueryValue", r -> {
			String uid = r.get("uid");
			String value = r.get("queryValue");
			if (server.find("members", "id", uid) == null) {
				return fail("0", "请先登录！");
			}
			if (value == null || value.trim().isEmpty()) {
				return fail("0", "请输入名字、逗号或手机号！");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> member : server.table("members")) {
				String name = (String) member.get("username");
				if (!uid.equals(member.get("id")) && ((name != null && name.contains(value))
						|| value.equals(member.get("number")) || value.equals(member.get("phone")))) {
					list.add(withRelation(server, uid, (String) member.get("id")));
				}
			}
			return list.isEmpty() ? status("0", "没有找到相关用户！", null) : ok("查询成功", list);
		});
		// each phone once: a member with relation "1" friend, "2" followed, "0" neither; "3" not a member
		server.route("member/selectMemberByPhones", r -> {
			String uid = r.get("uid");
			if (server.find("members", "id", uid) == null) {
				return fail("0", "请先登录！");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (String phone : new LinkedHashSet<>(List.of(String.valueOf(r.get("phones")).split(",")))) {
				Map<String, Object> member = server.find("members", "phone", phone);
				if (member == null) {
					list.add(row("phone", phone, "relation", "3"));
				} else if (!uid.equals(member.get("id"))) {
					list.add(withRelation(server, uid, (String) member.get("id")));
				}
			}
			return ok("查询成功", list);
		});
		// the requests others sent to uid that wait for an answer; "friend" is the one who asked
		server.route("member/applyFriendNoPageList", r -> {
			if (server.find("members", "id", r.get("uid")) == null) {
				return fail("0", "请先登录！");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> friend : server.table("friends")) {
				if ("1".equals(friend.get("status")) && friend.get("friendId").equals(r.get("uid"))) {
					list.add(row("id", friend.get("id"), "memberId", friend.get("memberId"), "friendId",
							friend.get("friendId"), "remark", friend.get("remark"), "status", "1", "friend",
							FriendApi.member(server, (String) friend.get("memberId"))));
				}
			}
			return ok("查询成功", list);
		});
		// uid answers memberId's request: "2" accepts (they are friends), "0" refuses
		server.route("member/addFriend", r -> {
			String uid = r.get("uid");
			String memberId = r.get("memberId");
			if (!"2".equals(r.get("status")) && !"0".equals(r.get("status"))) {
				return fail("0", "参数错误！");
			}
			Map<String, Object> request = null;
			for (Map<String, Object> friend : server.table("friends")) {
				if ("1".equals(friend.get("status")) && friend.get("memberId").equals(memberId)
						&& friend.get("friendId").equals(uid)) {
					request = friend;
				}
			}
			if (request == null) {
				return status("0", "该申请已经处理过了！", null);
			}
			request.put("status", r.get("status"));
			if ("0".equals(r.get("status"))) {
				return ok("已拒绝！", null);
			}
			// a request the other way round is answered by this one
			server.table("friends").removeIf(friend -> "1".equals(friend.get("status"))
					&& friend.get("memberId").equals(uid) && friend.get("friendId").equals(memberId));
			return ok("添加成功！", null);
		});
		server.route("member/attentionNoPageList", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> attention : server.table("attentions")) {
				if (attention.get("memberId").equals(r.get("uid"))) {
					list.add(row("id", attention.get("id"), "attentionId", attention.get("attentionId"), "remark",
							attention.get("remark"), "attention",
							FriendApi.member(server, (String) attention.get("attentionId"))));
				}
			}
			return list.isEmpty() ? status("0", "您还没有关注任何人！", list) : ok("查询成功", list);
		});
	}

	/** A member as the app's Member reads it, with how the viewer stands to them. */
	private static Map<String, Object> withRelation(DopeServer server, String viewer, String id) {
		Map<String, Object> member = FriendApi.member(server, id);
		member.put("relation", FriendApi.relation(server, viewer, id));
		return member;
	}
}
