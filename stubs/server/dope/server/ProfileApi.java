/*
 * Stand-in for the app's backend: the member's own page. Deleting one of one's works (a file of
 * table "files"): its likes go with it, and a post left without files goes with its comments.
 */
package dope.server;

import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.status;

import java.util.Map;

class ProfileApi {

	ProfileApi(DopeServer server) {
		// id is the file's id (the app sends no uid)
		server.route("post/deletePost", r -> {
			Map<String, Object> file = server.find("files", "id", r.get("id"));
			if (file == null) {
				return status("0", "作品不存在，可能已经删除！", null);
			}
			server.table("files").remove(file);
			server.table("likes").removeIf(like -> file.get("id").equals(like.get("filesId")));
			if (server.find("files", "postId", file.get("postId")) == null) {
				server.table("posts").removeIf(post -> post.get("id").equals(file.get("postId")));
				server.table("comments").removeIf(comment -> file.get("postId").equals(comment.get("postId")));
			}
			return ok("删除成功！", null);
		});
	}
}
