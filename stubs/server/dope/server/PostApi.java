/*
 * Stand-in for the app's backend: posting. A post (table "posts": memberId, title, content, type
 * "1" or "2" for the anonymous kind, jurisdiction "1" all / "2" friends only / "3" me only,
 * createDate, longitude and latitude of the poster when sent) holds its pictures in table "files"
 * (postId, memberId, resource, type "1" picture, title, content, postType, createDate, fileWidth,
 * fileHeight, likeNumber, screenshot), in the order they were sent.
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.row;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class PostApi {

	private final DopeServer server;

	PostApi(DopeServer server) {
		this.server = server;
		// uid, title, content, type, jurisdiction, resources (uploaded names, comma-separated), jingdu, weidu
		server.route("post/addPost", r -> {
			String error = check(r);
			if (error != null) {
				return fail("0", error);
			}
			if (r.get("title") == null || r.get("title").trim().isEmpty()) {
				return fail("0", "请输入标题！");
			}
			Map<String, Object> post = server.insert("posts", row("memberId", r.get("uid"), "title", r.get("title"),
					"content", value(r.get("content")), "type", r.get("type") == null ? "1" : r.get("type"),
					"jurisdiction", r.get("jurisdiction") == null ? "1" : r.get("jurisdiction"), "createDate", now()));
			if (r.get("jingdu") != null && r.get("weidu") != null) {
				post.put("longitude", r.get("jingdu"));
				post.put("latitude", r.get("weidu"));
			}
			addFiles(post, r);
			return ok("发布成功！", post);
		});
		// uid, postId, content, resources: the pictures join the post under its title
		server.route("post/addFiles", r -> {
			String error = check(r);
			if (error != null) {
				return fail("0", error);
			}
			Map<String, Object> post = server.find("posts", "id", r.get("postId"));
			if (post == null) {
				return fail("0", "逗噗不存在，可能已经删除！");
			}
			return ok("添加成功！", addFiles(post, r));
		});
	}

	/** The member and the uploaded files a request names, or what is wrong with them. */
	private String check(DopeServer.Request r) {
		if (server.find("members", "id", r.get("uid")) == null) {
			return "请先登录！";
		}
		if (r.get("resources") == null || r.get("resources").isEmpty()) {
			return "请添加图片！";
		}
		for (String resource : r.get("resources").split(",")) {
			if (!upload(resource).isFile()) {
				return "图片不存在，请重新上传！";
			}
		}
		return null;
	}

	private List<Map<String, Object>> addFiles(Map<String, Object> post, DopeServer.Request r) throws IOException {
		List<Map<String, Object>> files = new ArrayList<>();
		for (String resource : r.get("resources").split(",")) {
			int[] size = size(upload(resource));
			files.add(server.insert("files", row("postId", post.get("id"), "memberId", r.get("uid"), "resource", resource,
					"type", "1", "title", post.get("title"), "content", value(r.get("content")), "postType", post.get("type"),
					"createDate", now(), "fileWidth", String.valueOf(size[0]), "fileHeight", String.valueOf(size[1]),
					"likeNumber", "0", "screenshot", "")));
		}
		return files;
	}

	private File upload(String resource) {
		return new File(server.uploads, new File(resource).getName());
	}

	/** Width and height of a stored picture (0, 0 if it can't be read). */
	private static int[] size(File file) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				int[] size = { reader.getWidth(0), reader.getHeight(0) };
				reader.dispose();
				return size;
			}
		}
		return new int[] { 0, 0 };
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
