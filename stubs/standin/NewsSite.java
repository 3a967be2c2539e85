/*
 * Stand-in for the news site (m.newsportal.example, www.mediagroup.example, m.citynews.example and
 * the other news host names): the channel lists, articles, comments, search, topics, favourites,
 * news tips (爆料), the start poster, weather and the web pages that the app's tabs load. It works on
 * the data set in stubs/standin/data/news.json and keeps comments, favourites, tips and read counts in
 * memory while it runs.
 */
package standin;

import static standin.StandInServer.date;
import static standin.StandInServer.escape;
import static standin.StandInServer.now;
import static standin.StandInServer.num;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NewsSite {

	static final String SITE = "http://m.newsportal.example/";
	static final int PAGE = 12;
	static final int COMMENT_PAGE = 10;
	/** Article n was put in at BASE_TIME - (n - 1) * 3 hours; the site's time is 2016-04-23 10:00. */
	static final long BASE_TIME = 1461376800L;

	private final JsonObject data = StandInServer.readData("news.json");
	private final List<JsonObject> channels = new ArrayList<JsonObject>();
	private final Map<Long, JsonObject> articles = new LinkedHashMap<Long, JsonObject>();

	// state kept while running
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final Map<String, Map<String, JsonObject>> favourites = new HashMap<String, Map<String, JsonObject>>();
	private final Map<Long, Integer> hits = new HashMap<Long, Integer>();
	private final List<JsonObject> tips = new ArrayList<JsonObject>();
	private final Map<String, byte[]> tipPictures = new HashMap<String, byte[]>();
	private int lastCommentId = 0;

	NewsSite() {
		for (JsonElement e : data.getAsJsonArray("channels")) {
			channels.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("articles")) {
			articles.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
		}
		long t = BASE_TIME;
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			// Seeded comments get made-up times, each ten minutes before the one listed ahead of
			// it, starting at BASE_TIME - 600. The real site keeps each comment's own time.
			// addComment then files them newest first under their commentid.
			addComment(str(c, "commentid", ""), str(c, "content", ""), str(c, "username", ""), str(c, "ip", ""), t -= 600);
		}
	}

	synchronized void handle(StandInServer.Req r) throws IOException {
		String m = r.param("m", ""), a = r.param("a", "");
		if ("content".equals(m)) {
			if ("get_allnews".equals(a)) {
				r.json(tabs("news"));
			} else if ("get_journal".equals(a)) {
				r.json(tabs("journal"));
			} else if ("get_pic".equals(a)) {
				r.json(tabs("pic"));
			} else if ("get_life".equals(a)) {
				r.json(tabs("life"));
			} else if ("get_more_news".equals(a)) {
				r.json(morePage(r));
			} else if ("get_news".equals(a)) {
				r.json(newsPage(r));
			} else if ("get_news_detail".equals(a)) {
				r.json(detail(r.intParam("id", 0)));
			} else if ("get_comment_total".equals(a)) {
				r.json(commentTotal(r));
			} else if ("favorite_mobile".equals(a)) {
				r.json(favouriteList(r.param("uid", ""), r.intParam("page", 1)));
			} else if ("get_index_poster".equals(a)) {
				r.json(poster(r.intParam("width", 480)));
			} else if ("get_index_poster2".equals(a)) {
				r.json(posterAd());
			} else if ("get_menu".equals(a)) {
				r.json(obj("result", true, "data", data.get("menu")));
			} else if ("get_about".equals(a)) {
				r.json(obj("result", true, "data", obj("content", data.get("about"))));
			} else if ("show".equals(a)) {
				articlePage(r, articles.get((long) r.intParam("id", 0)));
			} else {
				r.json(fail("接口不存在"));
			}
		} else if ("comment".equals(m) && "inews_init".equals(a)) {
			r.json(commentPage(r.param("commentid", ""), r.intParam("page", 1)));
		} else if ("comment".equals(m) && "inews_post".equals(a)) {
			r.json(postComment(r));
		} else if ("search".equals(m)) {
			r.json(search(r.param("q", "").trim(), r.intParam("page", 1)));
		} else if ("special".equals(m)) {
			r.json(topic(r.param("id", "")));
		} else if ("member".equals(m) && "iospublish".equals(a)) {
			r.json(newsTip(r));
		} else {
			r.json(fail("接口不存在"));
		}
	}

	private static JsonObject fail(String msg) {
		return obj("result", false, "msg", msg);
	}

	// ---------------------------------------------------------------- lists

	private JsonObject channel(int catid) {
		for (JsonObject c : channels) {
			if (num(c, "catid", 0) == catid) {
				return c;
			}
		}
		return null;
	}

	private List<JsonObject> channelArticles(int catid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : articles.values()) {
			if (num(a, "catid", 0) == catid) {
				list.add(a);
			}
		}
		return list; // by id, which is newest first
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** The tab set of one screen: news, journal (digest), pic or life; "hd" goes with the first tab. */
	private JsonObject tabs(String screen) {
		JsonArray tabs = new JsonArray();
		JsonArray hd = null;
		for (JsonObject c : channels) {
			if (!screen.equals(str(c, "tab", ""))) {
				continue;
			}
			int catid = num(c, "catid", 0);
			List<JsonObject> all = channelArticles(catid);
			if (tabs.size() == 0 && c.has("hd")) {
				hd = hdList(c);
			}
			tabs.add(obj("catid", catid, "catname", str(c, "catname", ""), "type", num(c, "type", 1), "modelid",
					num(c, "modelid", 1), "url", str(c, "url", ""), "current_page", 1, "hasMore", all.size() > PAGE, "news",
					items(slice(all, 1, PAGE))));
		}
		JsonObject o = obj("result", true, "data", tabs);
		if (hd != null) {
			o.add("hd", hd);
		}
		return o;
	}

	/** get_more_news: one page of a channel, with the carousel when need_hd=1. */
	private JsonObject morePage(StandInServer.Req r) {
		JsonObject c = channel(r.intParam("catid", 0));
		if (c == null) {
			return fail("栏目不存在");
		}
		List<JsonObject> all = channelArticles(num(c, "catid", 0));
		int page = Math.max(1, r.intParam("page", 1));
		int size = Math.max(1, r.intParam("pagesize", PAGE));
		JsonObject o = obj("result", true, "current_page", page, "hasMore", all.size() > page * size, "data",
				items(slice(all, page, size)));
		if ("1".equals(r.param("need_hd")) && c.has("hd")) {
			o.add("hd", hdList(c));
		}
		return o;
	}

	/** get_news: one channel's page with its carousel (the first channel when no catid is given). */
	private JsonObject newsPage(StandInServer.Req r) {
		JsonObject c = r.param("catid") == null ? channels.get(0) : channel(r.intParam("catid", 0));
		if (c == null) {
			return fail("栏目不存在");
		}
		List<JsonObject> all = channelArticles(num(c, "catid", 0));
		int page = Math.max(1, r.intParam("page", 1));
		JsonObject o = obj("result", true, "hasMore", all.size() > page * PAGE, "data", items(slice(all, page, PAGE)));
		if (c.has("hd")) {
			o.add("hd", hdList(c));
		}
		return o;
	}

	private JsonArray items(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject art : list) {
			a.add(item(art));
		}
		return a;
	}

	/** One list item, as the list readers take it. */
	private JsonObject item(JsonObject a) {
		long id = a.get("id").getAsLong();
		int pics = num(a, "pics", 0);
		JsonObject o = obj("id", id, "catid", num(a, "catid", 0), "title", str(a, "title", ""), "description",
				str(a, "description", ""), "thumb", thumb(id), "inputtime", date(time(a), "yyyy-MM-dd HH:mm"), "url", url(a),
				"atype", atype(a), "label", str(a, "label", ""), "is_pics", isPics(a), "islink", str(a, "islink", "0"),
				"color", "", "topicid", str(a, "topicid", ""), "hits", String.valueOf(hitsOf(id)), "comment_total",
				commentsOf(a).size(), "favorite", favouriteCount(url(a)), "pictureurls", pics, "modelid", modelid(a),
				"audiourl", "", "videopic", "", "videourl", "");
		if (a.has("tid")) {
			o.addProperty("tid", str(a, "tid", ""));
		}
		if (a.has("extra_url")) {
			o.addProperty("extra_url", str(a, "extra_url", ""));
		}
		if ("组图".equals(atype(a)) && pics >= 3) {
			List<String> picurls = new ArrayList<String>();
			for (int k = 1; k <= 3; k++) {
				picurls.add(pictureUrl(id, k));
			}
			o.add("picurls", StandInServer.toJson(picurls));
		}
		return o;
	}

	/** The carousel: inputtime in seconds; a topic entry carries the topic's id. */
	private JsonArray hdList(JsonObject channel) {
		JsonArray hd = new JsonArray();
		for (JsonElement e : channel.getAsJsonArray("hd")) {
			JsonObject a = articles.get(e.getAsLong());
			String isPics = isPics(a);
			long id = "3".equals(isPics) ? Long.parseLong(str(a, "topicid", "0")) : a.get("id").getAsLong();
			hd.add(obj("id", id, "catid", num(a, "catid", 0), "title", str(a, "title", ""), "description",
					str(a, "description", ""), "thumb", thumb(a.get("id").getAsLong()), "inputtime", time(a), "url", url(a),
					"atype", atype(a), "label", str(a, "label", ""), "is_pics", isPics, "islink", str(a, "islink", "0"),
					"color", "", "topicid", str(a, "topicid", ""), "tid", str(a, "tid", "")));
		}
		return hd;
	}

	private static long time(JsonObject a) {
		return BASE_TIME - (a.get("id").getAsLong() - 1) * 3 * 3600;
	}

	private static String atype(JsonObject a) {
		if (a.has("atype")) {
			return str(a, "atype", "");
		}
		return a.has("original") && a.get("original").getAsBoolean() ? "原创" : "普通文章";
	}

	/** The carousel's kind: 0 article, 1 picture set, 2 article shown as pictures, 3 topic, 4 link or ad. */
	private static String isPics(JsonObject a) {
		String t = atype(a);
		if ("组图".equals(t)) {
			return "1";
		} else if ("专题".equals(t)) {
			return "3";
		} else if ("广告".equals(t) || "1".equals(str(a, "islink", "0"))) {
			return "4";
		}
		return "图集".equals(str(a, "label", "")) ? "2" : "0";
	}

	private static int modelid(JsonObject a) {
		return "组图".equals(atype(a)) ? 3 : 1;
	}

	private static String url(JsonObject a) {
		if ("1".equals(str(a, "islink", "0")) && a.has("url")) {
			return str(a, "url", "");
		}
		return SITE + "index.php?m=content&c=index&a=show&catid=" + num(a, "catid", 0) + "&id=" + a.get("id").getAsLong();
	}

	private static String thumb(long id) {
		return SITE + "uploadfile/thumb/" + id + ".png";
	}

	/** Article pictures are thumbs on m.city.example; the gallery strips thumb.php to get the original. */
	private static String pictureUrl(long id, int k) {
		return "http://m.city.example/thumb/thumb.php?src=/uploadfile/pic/" + id + "_" + k + ".png";
	}

	private int hitsOf(long id) {
		Integer h = hits.get(id);
		// Read counts are made up from the id rather than counted as on the real site: 100 plus id
		// * 37 mod 900, plus the reads detail has added in this run. For example, id 5 gives 100 +
		// 185 = 285 before any reads, and id 30 gives 100 + 210 = 310.
		return 100 + (int) (id * 37 % 900) + (h == null ? 0 : h);
	}

	// ---------------------------------------------------------------- article

	private JsonObject detail(long id) {
		JsonObject a = articles.get(id);
		if (a == null) {
			return fail("文章不存在或已被删除");
		}
		hits.put(id, hits.containsKey(id) ? hits.get(id) + 1 : 1);
		JsonObject d = item(a);
		d.addProperty("inputtime", date(time(a), "yyyy-MM-dd HH:mm:ss"));
		d.addProperty("copyfrom", "掌上宜宾");
		d.addProperty("username", str(a, "username", "编辑部"));
		d.addProperty("siteid", 1);
		d.addProperty("is_addad", "0");
		d.remove("pictureurls");
		JsonArray pics = new JsonArray();
		for (int k = 1; k <= num(a, "pics", 0); k++) {
			pics.add(obj("alt", str(a, "title", "") + " " + k, "url", pictureUrl(id, k)));
		}
		d.add("content", a.has("body") ? a.get("body") : new JsonArray());
		if ("组图".equals(atype(a))) {
			d.add("pictureurls", pics);
		} else {
			d.add("pics", pics);
		}
		JsonObject o = obj("result", true, "data", d);
		List<JsonObject> same = channelArticles(num(a, "catid", 0));
		int i = same.indexOf(a);
		if (i > 0) {
			o.add("previous_page", link(same.get(i - 1)));
		}
		if (i + 1 < same.size()) {
			o.add("next_page", link(same.get(i + 1)));
		}
		JsonObject related = new JsonObject();
		for (JsonObject other : same) {
			if (other != a && related.size() < 3) {
				JsonObject l = link(other);
				l.addProperty("inputtime", time(other));
				l.addProperty("title", str(other, "title", ""));
				related.add(String.valueOf(related.size()), l);
			}
		}
		o.add("relation_articles", related);
		return o;
	}

	private static JsonObject link(JsonObject a) {
		return obj("id", a.get("id").getAsLong(), "catid", num(a, "catid", 0), "title", str(a, "title", ""), "atype", atype(a),
				"label", str(a, "label", ""), "is_pics", isPics(a), "islink", str(a, "islink", "0"), "color", "", "topicid",
				str(a, "topicid", ""), "audiourl", "", "videopic", "", "videourl", "");
	}

	private void articlePage(StandInServer.Req r, JsonObject a) throws IOException {
		if (a == null) {
			r.html("文章不存在", "<p>文章不存在或已被删除</p>");
			return;
		}
		StringBuilder sb = new StringBuilder("<p>" + date(time(a), "yyyy-MM-dd HH:mm") + "</p>");
		if (a.has("body")) {
			for (JsonElement p : a.getAsJsonArray("body")) {
				sb.append("<p>").append(escape(p.getAsString())).append("</p>");
			}
		}
		for (int k = 1; k <= num(a, "pics", 0); k++) {
			sb.append("<img src=\"").append(pictureUrl(a.get("id").getAsLong(), k)).append("\">");
		}
		r.html(escape(str(a, "title", "")), sb.toString());
	}

	/** Any other page: a web tab, an outside link, an ad page. */
	synchronized void page(StandInServer.Req r) throws IOException {
		JsonObject pages = data.getAsJsonObject("pages");
		String title = pages.has(r.path) ? pages.get(r.path).getAsString() : r.host;
		r.html(escape(title), "<p>" + escape(r.host + r.path) + "</p>");
	}

	// ---------------------------------------------------------------- comments

	private JsonObject articleOf(String commentid) {
		// content_{catid}-{id}-{siteid}
		if (!commentid.matches("content_\\d+-\\d+-\\d+")) {
			return null;
		}
		String[] p = commentid.substring("content_".length()).split("-");
		JsonObject a = articles.get(Long.parseLong(p[1]));
		return a != null && num(a, "catid", 0) == Integer.parseInt(p[0]) ? a : null;
	}

	private List<JsonObject> commentsOf(JsonObject a) {
		List<JsonObject> list = comments.get("content_" + num(a, "catid", 0) + "-" + a.get("id").getAsLong() + "-1");
		return list == null ? Collections.<JsonObject>emptyList() : list;
	}

	private JsonObject addComment(String commentid, String content, String username, String ip, long time) {
		List<JsonObject> list = comments.get(commentid);
		if (list == null) {
			comments.put(commentid, list = new ArrayList<JsonObject>());
		}
		JsonObject c = obj("id", ++lastCommentId, "content", content, "username", username, "creat_at", time, "ip", ip);
		int i = 0;
		while (i < list.size() && list.get(i).get("creat_at").getAsLong() >= time) {
			i++;
		}
		list.add(i, c); // newest first
		return c;
	}

	private JsonObject commentPage(String commentid, int page) {
		if (articleOf(commentid) == null) {
			return obj("result", false, "msg", "评论对象不存在", "hasMore", false);
		}
		List<JsonObject> all = comments.containsKey(commentid) ? comments.get(commentid) : new ArrayList<JsonObject>();
		List<JsonObject> p = slice(all, page, COMMENT_PAGE);
		if (p.isEmpty()) {
			return obj("result", false, "msg", all.isEmpty() ? "暂无评论，快来抢沙发吧" : "没有更多评论了", "hasMore", false);
		}
		return obj("result", true, "total", all.size(), "hasMore", all.size() > page * COMMENT_PAGE, "data",
				StandInServer.toJson(p));
	}

	private JsonObject postComment(StandInServer.Req r) {
		String commentid = r.param("commentid", "");
		if (articleOf(commentid) == null) {
			return obj("result", false, "code", 2, "msg", "评论对象不存在");
		}
		String content = r.param("content", "").trim();
		if (content.length() == 0) {
			return obj("result", false, "code", 1, "msg", "评论内容不能为空");
		}
		String name = r.param("username", "").trim();
		JsonObject c = addComment(commentid, content, name.length() == 0 ? "掌上宜宾网友" : name, r.remoteIp(), now());
		return obj("result", true, "code", 0, "msg", "评论成功", "data", c);
	}

	/** get_comment_total: by commentid, or by id and catid. */
	private JsonObject commentTotal(StandInServer.Req r) {
		String commentid = r.param("commentid");
		if (commentid == null) {
			commentid = "content_" + r.param("catid", "0") + "-" + r.param("id", "0") + "-" + r.param("siteid", "1");
		}
		JsonObject a = articleOf(commentid);
		if (a == null) {
			return fail("评论对象不存在");
		}
		return obj("result", true, "data", obj("commentid", commentid, "total", commentsOf(a).size()));
	}

	// ---------------------------------------------------------------- search, topics

	private JsonObject search(String q, int page) {
		if (q.length() == 0) {
			return fail("请输入搜索关键词");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject a : articles.values()) {
			if (str(a, "title", "").toLowerCase().contains(q.toLowerCase())) {
				found.add(a);
			}
		}
		if (found.isEmpty()) {
			return fail("没有找到与“" + q + "”相关的新闻");
		}
		return obj("result", true, "total", found.size(), "data", items(slice(found, page, PAGE)));
	}

	private JsonObject topic(String id) {
		JsonObject t = null;
		for (JsonElement e : data.getAsJsonArray("topics")) {
			if (str(e.getAsJsonObject(), "id", "").equals(id)) {
				t = e.getAsJsonObject();
			}
		}
		if (t == null) {
			return fail("专题不存在");
		}
		JsonArray sections = new JsonArray();
		int typeid = 0;
		for (JsonElement e : t.getAsJsonArray("sections")) {
			JsonObject s = e.getAsJsonObject();
			JsonArray lists = new JsonArray();
			typeid++;
			for (JsonElement n : s.getAsJsonArray("ids")) {
				JsonObject a = articles.get(n.getAsLong());
				String aid = String.valueOf(a.get("id").getAsLong());
				lists.add(obj("id", aid, "catid", String.valueOf(num(a, "catid", 0)), "title", str(a, "title", ""), "description",
						str(a, "description", ""), "thumb", thumb(a.get("id").getAsLong()), "url", url(a), "curl",
						num(a, "catid", 0) + "|" + aid, "inputtime", String.valueOf(time(a)), "updatetime",
						String.valueOf(time(a)), "isdata", "1", "islink", str(a, "islink", "0"), "keywords", "", "listorder", "0",
						"searchid", aid, "specialid", id, "style", "", "typeid", String.valueOf(typeid), "userid", "1", "username",
						"编辑部", "videoid", "", "atype", atype(a), "tid", str(a, "tid", ""), "topicid", str(a, "topicid", "")));
			}
			sections.add(obj("name", str(s, "name", ""), "lists", lists));
		}
		JsonObject info = obj("id", id, "aid", "0", "title", str(t, "title", ""), "description", str(t, "description", ""),
				"banner", SITE + "uploadfile/special/" + id + ".png", "thumb", SITE + "uploadfile/special/thumb_" + id + ".png",
				"url", SITE + "index.php?m=special&c=index&a=topic&id=" + id, "createtime", String.valueOf(BASE_TIME), "css", "",
				"disabled", "0", "elite", "0", "filename", "", "index_template", "", "ishtml", "0", "ispage", "0", "isvideo", "0",
				"list_template", "", "listorder", "0", "pics", "", "show_template", "", "siteid", "1", "style", "", "typeids", "",
				"userid", "1", "username", "编辑部", "voteid", "0");
		return obj("result", true, "data", sections, "info", info);
	}

	// ---------------------------------------------------------------- favourites

	/** api.php?op=add_favorite: adds the url to the device's favourites, or takes it off if there. */
	synchronized void favorite(StandInServer.Req r) throws IOException {
		String uid = r.param("uid", ""), url = r.param("url", "");
		if (!"add_favorite".equals(r.param("op")) || uid.length() == 0 || url.length() == 0) {
			r.json(obj("result", 0, "msg", "参数错误"));
			return;
		}
		Map<String, JsonObject> mine = favourites.get(uid);
		if (mine == null) {
			favourites.put(uid, mine = new LinkedHashMap<String, JsonObject>());
		}
		if (mine.remove(url) != null) {
			r.json(obj("result", 1, "msg", "已取消收藏"));
		} else {
			mine.put(url, obj("title", r.param("title", ""), "url", url, "modelid", r.intParam("modelid", 1), "time", now()));
			r.json(obj("result", 1, "msg", "收藏成功"));
		}
	}

	private int favouriteCount(String url) {
		int n = 0;
		for (Map<String, JsonObject> mine : favourites.values()) {
			n += mine.containsKey(url) ? 1 : 0;
		}
		return n;
	}

	/** favorite_mobile: the device's favourites, newest first, as a bare array. */
	private JsonArray favouriteList(String uid, int page) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		if (favourites.containsKey(uid)) {
			mine.addAll(favourites.get(uid).values());
		}
		Collections.reverse(mine);
		JsonArray out = new JsonArray();
		for (JsonObject f : slice(mine, page, PAGE)) {
			JsonObject a = null;
			for (JsonObject art : articles.values()) {
				if (url(art).equals(str(f, "url", ""))) {
					a = art;
				}
			}
			JsonObject o = a != null ? item(a) : obj("title", str(f, "title", ""), "url", str(f, "url", ""), "atype", "普通文章",
					"inputtime", date(f.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
			o.addProperty("modelid", num(f, "modelid", 1));
			o.addProperty("siteid", 1);
			out.add(o);
		}
		return out;
	}

	// ---------------------------------------------------------------- tips, poster, weather

	/** iospublish: a news tip, its text in content (and title), its pictures as uploaded files. */
	private JsonObject newsTip(StandInServer.Req r) {
		String content = r.param("content", "").trim(), title = r.param("title", "").trim();
		if (content.length() == 0 && title.length() == 0) {
			return fail("爆料内容不能为空");
		}
		int id = tips.size() + 1;
		List<String> pictures = new ArrayList<String>();
		for (byte[] file : r.files.values()) {
			String path = "/uploadfile/baoliao/" + id + "_" + (pictures.size() + 1) + ".png";
			tipPictures.put(path, file);
			pictures.add("http://m.newsportal.example" + path);
		}
		tips.add(obj("id", id, "title", title, "content", content, "pictures", pictures, "time", now()));
		return obj("result", true, "msg", "爆料成功，感谢您的参与", "data", obj("id", id, "pictures", pictures));
	}

	synchronized byte[] picture(String path) {
		return tipPictures.get(path);
	}

	private JsonObject poster(int width) {
		JsonObject d = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("posters")) {
			JsonObject p = e.getAsJsonObject();
			String id = str(p, "id", "");
			d.add(id, obj("id", id, "name", str(p, "name", ""), "catid", num(p, "catid", 0), "newsid", num(p, "newsid", 0),
					"imageurl", "http://www.mediagroup.example/thumb/thumb.php?src=/uploadfile/poster/" + id + ".png&w=" + width
							+ "&h=" + (width * 16 / 9),
					"linkurl", url(articles.get((long) num(p, "newsid", 0)))));
		}
		return obj("result", true, "data", d);
	}

	private JsonObject posterAd() {
		JsonArray posters = data.getAsJsonArray("posters");
		if (posters.size() == 0) {
			return fail("暂无广告");
		}
		JsonObject p = posters.get(0).getAsJsonObject();
		return obj("result", true, "ads", obj("imageurl", "http://www.mediagroup.example/uploadfile/poster/ad_" + str(p, "id", "")
				+ ".png", "linkurl", url(articles.get((long) num(p, "newsid", 0))), "name", str(p, "name", ""), "type", "1"));
	}

	/** The day's weather, worked out from the date: a warm, wet summer and a mild winter. */
	synchronized void weather(StandInServer.Req r) throws IOException {
		long t = now();
		int day = Integer.parseInt(date(t, "D"));
		// The temperature is not fetched from a weather service, which the real site reports from,
		// but worked out from the day of the year D as round(18 - 10 cos(2π (D - 15) / 365)). So D
		// = 15 gives 8 and D = 197 gives 28; the range shown is that value plus and minus 4.
		int temp = (int) Math.round(18 - 10 * Math.cos(2 * Math.PI * (day - 15) / 365.0));
		String[] kinds = { "晴", "多云", "阴", "小雨" };
		String[] icons = { "qing", "duoyun", "yin", "xiaoyu" };
		// The kind of sky cycles with the day as D * 7 mod 4, and that index picks both the text
		// and the icon name; for example, D = 1 gives index 3 and D = 2 gives index 2.
		int k = (day * 7) % kinds.length;
		String city = r.param("city", "宜宾");
		r.json(obj("city", city, "weather", obj("date", date(t, "MM月dd日") + " " + kinds[k] + " " + temp + "℃", "weather",
				kinds[k], "temperature", (temp + 4) + " ~ " + (temp - 4) + "℃", "wind", "微风", "dayPictureUrl",
				"http://www.news.example/util/weather/icons/day/" + icons[k] + ".png", "nightPictureUrl",
				"http://www.news.example/util/weather/icons/night/" + icons[k] + ".png")));
	}
}
