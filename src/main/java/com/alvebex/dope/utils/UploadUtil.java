package com.alvebex.dope.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传文件（multipart），在调用者的线程外执行
 */
public class UploadUtil {

	private static final String BOUNDARY = "----dope" + System.currentTimeMillis();

	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * 上传成功：onUploadDone(1, 服务端保存的文件名)；失败：onUploadDone(错误码, "")
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
			final Map<String, String> params) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			public void run() {
				upload(new File(filePath), fileKey, requestUrl, params, listener);
			}
		}.start();
	}

	private void upload(File file, String fileKey, String requestUrl, Map<String, String> params,
			OnUploadProcessListener listener) {
		if (!file.isFile()) {
			listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "");
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			listener.initUpload((int) file.length());
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len, sent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				listener.onUploadProcess(sent);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "");
				return;
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = body.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			body.close();
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			if (json.getBoolean("success") && "1".equals(json.getString("statusCode"))) {
				listener.onUploadDone(UPLOAD_SUCCESS_CODE, json.getString("data"));
			} else {
				listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "");
		}
	}

	public static final int UPLOAD_SUCCESS_CODE = 1;

	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;

	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	public interface OnUploadProcessListener {

		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
