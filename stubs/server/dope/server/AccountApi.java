/*
 * Stand-in for the app's backend: start-up (version, ads), files and uploads, sign-in, register,
 * verification codes and passwords.
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountApi {

	private final DopeServer server;
	private final Random random = new Random();

	AccountApi(DopeServer server) {
		this.server = server;
		server.route("edition/maxNum", r -> {
			Object number = server.settings.get("version");
			return number == null ? fail("0", "没有版本信息")
					: ok("查询成功", row("number", number, "content", server.settings.get("versionContent")));
		});
		server.route("ad/findByTime", r -> ok("查询成功", server.table("ads")));
		server.route("file/showFile", r -> {
			File file = new File(server.uploads, new File(String.valueOf(r.get("url"))).getName());
			if (!file.isFile()) {
				DopeServer.send(r.exchange, 404, "text/plain", new byte[0]);
			} else {
				DopeServer.sendFile(r.exchange, file);
			}
			return DopeServer.WRITTEN;
		});
		server.route("common/uploadFile", r -> {
			if (r.fileBytes == null) {
				return fail("0", "没有文件");
			}
			String suffix = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : "";
			String name = System.currentTimeMillis() + "" + random.nextInt(1000) + suffix;
			Files.write(new File(server.uploads, name).toPath(), r.fileBytes);
			return ok("上传成功", name);
		});
		server.route("member/sendCode", r -> {
			String phone = r.get("phone");
			if (phone == null || phone.isEmpty()) {
				return fail("0", "请输入手机号！");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			server.table("codes").removeIf(c -> phone.equals(c.get("phone")) && String.valueOf(r.get("type")).equals(c.get("type")));
			server.insert("codes", row("phone", phone, "type", String.valueOf(r.get("type")), "code", code));
			System.out.println("verification code for " + phone + ": " + code);
			return ok("验证码已发送", null);
		});
		server.route("member/login", posted(r -> {
			Map<String, Object> member = member(r.get("phone"));
			if (member == null || !member.get("password").equals(r.get("password"))) {
				return fail("0", "账号或密码错误！");
			}
			return ok("登录成功", login(member));
		}));
		server.route("member/otherLogin", r -> {
			for (Map<String, Object> member : server.table("members")) {
				if (r.get("openId") != null && r.get("openId").equals(member.get("openId"))
						&& String.valueOf(r.get("loginType")).equals(member.get("loginType"))) {
					return ok("登录成功", login(member));
				}
			}
			return DopeServer.status("2", "请绑定手机号", null);
		});
		server.route("member/register", posted(r -> register(r, "0")));
		server.route("member/registerBind", posted(r -> register(r, "0")));
		server.route("member/forgetPassword", posted(r -> {
			Map<String, Object> member = server.find("members", "phone", r.get("phone"));
			if (member == null) {
				return fail("0", "该手机号未注册！");
			}
			if (!takeCode(r.get("phone"), "1", r.get("regCode"))) {
				return fail("0", "验证码错误！");
			}
			member.put("password", r.get("password"));
			return ok("密码已重置", null);
		}));
	}

	/** An endpoint that takes a password or code: only from a POST body, never from the address. */
	static DopeServer.Endpoint posted(DopeServer.Endpoint endpoint) {
		return r -> "POST".equals(r.exchange.getRequestMethod()) && r.exchange.getRequestURI().getRawQuery() == null
				? endpoint.handle(r) : fail("405", "请用POST表单提交！");
	}

	/** A member by phone or by 逗号 number. */
	Map<String, Object> member(String phoneOrNumber) {
		Map<String, Object> member = server.find("members", "phone", phoneOrNumber);
		return member != null ? member : server.find("members", "number", phoneOrNumber);
	}

	/** What a login, register or bind answers: the fields the app stores in its prefs. */
	static Map<String, Object> login(Map<String, Object> member) {
		return row("uid", member.get("id"), "username", member.get("username"), "phone", member.get("phone"),
				"headImg", member.get("headImg"), "number", member.get("number"),
				"integralValue", member.get("integralValue"), "integralLevel", member.get("integralLevel"));
	}

	/** Checks and uses up the code that was sent to this phone for this purpose. */
	private boolean takeCode(String phone, String type, String code) {
		List<Map<String, Object>> codes = server.table("codes");
		for (Map<String, Object> c : new ArrayList<>(codes)) {
			if (c.get("phone").equals(phone) && c.get("type").equals(type) && c.get("code").equals(code)) {
				codes.remove(c);
				return true;
			}
		}
		return false;
	}

	private Object register(DopeServer.Request r, String codeType) {
		String phone = r.get("phone");
		if (phone == null || phone.isEmpty() || r.get("password") == null || r.get("username") == null) {
			return fail("0", "请填写完整的注册信息！");
		}
		if (server.find("members", "phone", phone) != null) {
			return fail("0", "该手机号已注册！");
		}
		if (!takeCode(phone, codeType, r.get("regCode"))) {
			return fail("0", "验证码错误！");
		}
		Map<String, Object> member = server.insert("members", row("phone", phone, "password", r.get("password"),
				"username", r.get("username"), "headImg", r.get("headImg"), "loginType", r.get("loginType"),
				"openId", r.get("openId"), "invitedPerson", r.get("invitedPerson"), "integralValue", "0",
				"integralLevel", "1"));
		member.put("number", String.valueOf(10000 + Integer.parseInt((String) member.get("id"))));
		return ok("注册成功", login(member));
	}
}
