/*
 * Stand-in for the app's backend: settings. The member's three notification switches, nickname and
 * head image, password change (the old password is checked), log out and feedback.
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;

import java.util.Map;

/**
 * Registers the settings routes on the given server. Five of the six look up a member by phone or
 * uid, fail when none is found, and then read or put values in the map that find returns. The
 * switch update writes nothing unless all three values are "0" or "1".
 */
class SettingsApi {

	/** The three switches; a member who never set them has them on ("1"). */
	private static final String[] SWITCHES = { "isOpenPl", "isOpenDp", "pushStatus" };

	SettingsApi(DopeServer server) {
		server.route("member/privateQueryList", r -> {
			Map<String, Object> member = server.find("members", "phone", r.get("phone"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			Map<String, Object> data = row("id", member.get("id"));
			for (String name : SWITCHES) {
				data.put(name, member.getOrDefault(name, "1"));
			}
			return ok("查询成功", data);
		});
		server.route("member/updaterUserSwitchSetting", r -> {
			Map<String, Object> member = server.find("members", "id", r.get("uid"));
			if (member == null) {
				// the request was read, but there is nobody to store it for
				return DopeServer.status("0", "用户不存在，设置失败！", null);
			}
			for (String name : SWITCHES) {
				if (!"0".equals(r.get(name)) && !"1".equals(r.get(name))) {
					return DopeServer.status("0", "设置有误！", null);
				}
			}
			for (String name : SWITCHES) {
				member.put(name, r.get(name));
			}
			return ok("设置成功", null);
		});
		server.route("member/updateInfo", r -> {
			Map<String, Object> member = server.find("members", "phone", r.get("phone"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			String username = r.get("username");
			if (username != null && username.trim().isEmpty()) {
				return fail("0", "请输入昵称！");
			}
			if (username != null) {
				member.put("username", username);
			}
			if (r.get("headImg") != null) {
				member.put("headImg", r.get("headImg"));
			}
			return ok("修改成功", null);
		});
		server.route("member/updatePassword", AccountApi.posted(r -> {
			Map<String, Object> member = server.find("members", "phone", r.get("phone"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			if (!String.valueOf(member.get("password")).equals(r.get("oldPassword"))) {
				return fail("0", "旧密码错误！");
			}
			String password = r.get("newPassword");
			if (password == null || password.isEmpty()) {
				return fail("0", "请输入新密码！");
			}
			member.put("password", password);
			return ok("修改成功", null);
		}));
		server.route("member/logout", r -> {
			Map<String, Object> member = server.find("members", "id", r.get("uid"));
			if (member == null) {
				return fail("0", "用户不存在！");
			}
			member.put("lastLogout", System.currentTimeMillis());
			return ok("已退出", null);
		});
		server.route("feedback/add", r -> {
			String content = r.get("content");
			if (content == null || content.trim().isEmpty()) {
				return fail("0", "请输入反馈内容！");
			}
			server.insert("feedbacks", row("memberId", r.get("uid"), "content", content,
					"createTime", System.currentTimeMillis()));
			return ok("感谢您的反馈！", null);
		});
	}
}
