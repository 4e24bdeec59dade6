/*
 * Stand-in for the app's backend: the search tab. Anonymous posts (PostApi's type "2", which keep
 * the poster's longitude and latitude) whose title holds the text asked for, nearest to the given
 * point first (those with no place last), otherwise newest first, a page at a time, each as the
 * home feed gives a post (FeedApi).
 */
package dope.server;

import static dope.server.DopeServer.fail;
import static dope.server.DopeServer.ok;
import static dope.server.DopeServer.status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SearchApi {

	/** Posts on one page of the search. */
	static final int POST_PAGE = 10;

	SearchApi(DopeServer server) {
		// uid, pageNo, title (optional), jingdu and weidu (optional): the searcher's longitude and latitude
		server.route("post/findPageConfessionPostListByTitle2", r -> {
			String uid = r.get("uid");
			if (server.find("members", "id", uid) == null) {
				return fail("0", "请先登录！");
			}
			String title = r.get("title") == null ? "" : r.get("title").trim();
			List<Map<String, Object>> posts = new ArrayList<>();
			for (Map<String, Object> post : server.table("posts")) {
				if (visible(server, post, uid) && ((String) post.get("title")).contains(title)
						&& !FeedApi.files(server, post, uid, 0).isEmpty()) {
					posts.add(0, post);
				}
			}
			double[] here = point(r.get("jingdu"), r.get("weidu"));
			if (here != null) {
				posts.sort(Comparator.comparingDouble(post -> distance(here, point(post.get("longitude"), post.get("latitude")))));
			}
			int pageNo = Math.max(0, r.getInt("pageNo", 0));
			List<Map<String, Object>> page = new ArrayList<>();
			for (int i = pageNo * POST_PAGE; i < Math.min(posts.size(), (pageNo + 1) * POST_PAGE); i++) {
				page.add(FeedApi.post(server, posts.get(i), uid));
			}
			return page.isEmpty() ? status("0", "暂无更多逗噗！", null) : ok("查询成功", page);
		});
	}

	/**
	 * Whether uid may find the post: an anonymous one only; its author always, others unless it is
	 * for "3" the author only, or for "2" friends only and they are not.
	 */
	static boolean visible(DopeServer server, Map<String, Object> post, String uid) {
		String author = (String) post.get("memberId");
		Object jurisdiction = post.get("jurisdiction");
		return "2".equals(post.get("type")) && (author.equals(uid) || !"3".equals(jurisdiction)
				&& (!"2".equals(jurisdiction) || FriendApi.friends(server, author, uid) != null));
	}

	/** Longitude and latitude, or null when either is missing or not a number. */
	private static double[] point(Object longitude, Object latitude) {
		try {
			return new double[] { Double.parseDouble((String) longitude), Double.parseDouble((String) latitude) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Kilometres between two points on the earth (no point: farthest). */
	private static double distance(double[] a, double[] b) {
		if (b == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
