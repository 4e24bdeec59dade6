package com.alvebex.dope.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 服务端地址（以/结尾），系统属性dope.url可以改
	 */
	public static String url = System.getProperty("dope.url", "http://127.0.0.1:8080/");

	/**
	 * 新版本apk的下载地址
	 */
	public static String download_url = url + "file/showFile?url=dope.apk";

	/**
	 * 分享帖子的页面
	 */
	public static String sharePostUrl = url + "post/share";

	/**
	 * 邀请短信：tatil1 + 我的逗号 + tatil2 + shareSms
	 */
	public static String tatil1 = "我在逗噗，我的逗号是";

	public static String tatil2 = "，快来加我吧！";

	public static String shareSms = "下载逗噗：" + url;

	/**
	 * GET请求，返回响应内容；失败返回null
	 */
	public static String httpGet(String url) {
		return request(url, null);
	}

	/**
	 * POST请求，参数（如密码、验证码）放在表单请求体里而不是地址里，返回响应内容；失败返回null
	 */
	public static String httpPost(String url, String params) {
		return request(url, params);
	}

	/**
	 * 有表单参数时POST，否则GET
	 */
	private static String request(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream body = conn.getOutputStream();
				body.write(encodeUrl(params).getBytes("UTF-8"));
				body.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 中文和空格按UTF-8转义
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c > 0x7f || c == ' ') {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
