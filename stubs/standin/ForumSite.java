/*
 * Stand-in for the city forum (a Discuz! board behind forum.example, bbs.forum.example,
 * bbs.city-forum.example, bbs.cityforum.example and bbs.cityportal.example): its mobile API
 * (api/mobile, module=...), QQ sign-in callback and avatars. It works on the boards, users and threads
 * in stubs/standin/data/forum.json and keeps registered users, sessions, posted threads and replies
 * and uploaded pictures in memory while it runs. The session cookie (Secure) is set for the whole ".example"
 * domain, as the one forum answers under all those names. Like a site that enforces HTTPS, it takes
 * accounts, posts and uploads only over HTTPS, and a login's password only in the form body.
 */
package standin;

import static standin.StandInServer.date;
import static standin.StandInServer.md5;
import static standin.StandInServer.now;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ForumSite {

	static final String BBS = "http://bbs.forum.example/";
	static final String SECRET = "standin-authkey";
	static final String COOKIE = "yb_sid";
	/** Modules refused over plain HTTP: they carry passwords, session hashes or the user's posts. */
	static final List<String> HTTPS_ONLY = java.util.Arrays.asList("yblogin", "ybregister", "ybybregister", "ybnewthread",
			"ybsendreply", "ybforumupload");
	/** Thread n was started at BASE_TIME - n * 2 hours. */
	static final long BASE_TIME = NewsSite.BASE_TIME;

	static class User {
		String uid, username, password, email, openid;
	}

	static class Post {
		String pid, authorid, message;
		long dateline;
		List<String> aids = new ArrayList<String>();
	}

	static class Topic {
		String tid, fid, subject, typeid, cover;
		int views;
		List<Post> posts = new ArrayList<Post>();
	}

	static class Attachment {
		String aid, uid;
		byte[] bytes;
		boolean used;
	}

	private final JsonObject data = StandInServer.readData("forum.json");
	private final Map<String, JsonObject> boards = new LinkedHashMap<String, JsonObject>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Topic> threads = new LinkedHashMap<String, Topic>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String[]> registerForms = new HashMap<String, String[]>();
	private final Map<String, Attachment> attachments = new HashMap<String, Attachment>();
	private int lastUid, lastTid, lastPid, lastAid;

	ForumSite() {
		for (JsonElement e : data.getAsJsonArray("boards")) {
			boards.put(str(e.getAsJsonObject(), "fid", ""), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uid = str(o, "uid", "");
			u.username = str(o, "username", "");
			u.password = str(o, "password", "");
			u.email = str(o, "email", "");
			users.put(u.uid, u);
			lastUid = Math.max(lastUid, Integer.parseInt(u.uid));
		}
		for (JsonElement e : data.getAsJsonArray("threads")) {
			JsonObject o = e.getAsJsonObject();
			Topic t = new Topic();
			t.tid = str(o, "tid", "");
			t.fid = str(o, "fid", "");
			t.subject = str(o, "subject", "");
			t.typeid = str(o, "typeid", "0");
			t.cover = str(o, "cover", "");
			t.views = o.get("views").getAsInt();
			long time = BASE_TIME - Integer.parseInt(t.tid) * 7200L;
			for (JsonElement pe : o.getAsJsonArray("posts")) {
				Post p = new Post();
				p.pid = String.valueOf(++lastPid);
				p.authorid = str(pe.getAsJsonObject(), "authorid", "");
				p.message = str(pe.getAsJsonObject(), "message", "");
				p.dateline = time;
				// Seeded posts get made-up times: a thread's first post is at that thread's time,
				// and each later post comes ten minutes after the one before. The real board keeps
				// the time each post was actually made. For example, thread 3's second post is at
				// BASE_TIME - 21600 + 600.
				time += 600;
				t.posts.add(p);
			}
			threads.put(t.tid, t);
			lastTid = Math.max(lastTid, Integer.parseInt(t.tid));
		}
	}

	synchronized void handle(StandInServer.Req r) throws IOException {
		String module = r.param("module", "");
		User me = sessionUser(r);
		if (!r.https && HTTPS_ONLY.contains(module)) {
			r.json(answer(null, message("https_required", "请使用 HTTPS 连接")));
		} else if ("yblogin".equals(module)) {
			r.json(login(r));
		} else if ("ybregister".equals(module)) {
			r.json(registerForm());
		} else if ("ybybregister".equals(module)) {
			r.json(register(r));
		} else if ("hotforum".equals(module)) {
			JsonArray list = new JsonArray();
			for (JsonObject b : boards.values()) {
				String fid = str(b, "fid", "");
				list.add(obj("fid", fid, "name", str(b, "name", ""), "threads", String.valueOf(threadsOf(fid).size()),
						"posts", String.valueOf(postCount(fid))));
			}
			r.json(answer(me, null, "data", list));
		} else if ("ybforumdisplay".equals(module)) {
			r.json(threadList(me, r.param("fid", ""), r.intParam("page", 1), r.intParam("tpp", 20)));
		} else if ("ybads".equals(module)) {
			JsonArray ads = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("ads")) {
				JsonObject a = e.getAsJsonObject();
				ads.add(obj("id", str(a, "tid", ""), "title", str(a, "title", ""), "pic", str(a, "pic", "")));
			}
			r.json(answer(me, null, "ads", ads));
		} else if ("ybviewthread".equals(module)) {
			r.json(viewThread(me, r.param("tid", ""), r.intParam("page", 1), r.intParam("ppp", 20)));
		} else if ("newthread".equals(module)) {
			r.json(newThreadForm(me, r.param("fid", "")));
		} else if ("ybnewthread".equals(module)) {
			r.json(newThread(me, r));
		} else if ("ybsendreply".equals(module)) {
			r.json(reply(me, r));
		} else if ("ybforumupload".equals(module)) {
			r.json(upload(r));
		} else if ("ybmythread".equals(module)) {
			r.json(myThreads(me, r.intParam("page", 1), r.intParam("ppp", 20)));
		} else if ("forumimage".equals(module)) {
			Attachment a = attachments.get(r.param("aid", ""));
			if (a != null) {
				StandInServer.send(r.ex, 200, "image/png", a.bytes);
			} else {
				String[] size = r.param("size", "268x380").split("x");
				r.png(Integer.parseInt(size[0]), size.length > 1 ? Integer.parseInt(size[1]) : 268, "aid" + r.param("aid"));
			}
		} else {
			r.json(answer(me, message("undefined_action", "未定义操作")));
		}
	}

	// ---------------------------------------------------------------- answers

	private static JsonObject message(String val, String str) {
		return obj("messageval", val, "messagestr", str);
	}

	/** The mobile API's envelope: Variables with the visitor's own fields, and a Message when there is one. */
	private JsonObject answer(User me, JsonObject message, Object... variables) {
		JsonObject v = obj("member_uid", me == null ? "0" : me.uid, "member_username", me == null ? "" : me.username,
				"member_avatar", me == null ? "" : avatar(me.uid), "groupid", me == null ? "7" : "10", "formhash", formhash(me));
		if (me != null) {
			v.addProperty("hash", uploadHash(me.uid));
		}
		JsonObject more = obj(variables);
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			v.add(e.getKey(), e.getValue());
		}
		JsonObject o = obj("Version", "1", "Charset", "UTF-8", "Variables", v);
		if (message != null) {
			o.add("Message", message);
		}
		return o;
	}

	static String formhash(User u) {
		return md5(SECRET + "|formhash|" + (u == null ? "0" : u.uid)).substring(8, 16);
	}

	static String uploadHash(String uid) {
		return md5(md5(SECRET).substring(8) + uid);
	}

	static String avatar(String uid) {
		return BBS + "uc_server/avatar.php?uid=" + uid + "&size=small";
	}

	// ---------------------------------------------------------------- accounts

	private User sessionUser(StandInServer.Req r) {
		String uid = sessions.get(r.cookies.get(COOKIE));
		return uid == null ? null : users.get(uid);
	}

	private void startSession(StandInServer.Req r, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.uid);
		r.setCookies.add(COOKIE + "=" + sid + "; Domain=.example; Path=/; Secure");
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(name) || (name.contains("@") && u.email.equalsIgnoreCase(name))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(StandInServer.Req r) {
		if (("&" + r.query).contains("&password=")) {
			return answer(null, message("login_password_in_address", "密码不能放在网址中"));
		}
		User u = byName(r.param("username", "").trim());
		if (u == null || u.password == null || !u.password.equals(r.param("password", ""))) {
			return answer(null, message("login_invalid", "登录失败，用户名或密码错误"));
		}
		startSession(r, u);
		return answer(u, message("login_succeed", "欢迎您回来，" + u.username));
	}

	/** The register form: a formhash and the form's field names, which change with every form. */
	private JsonObject registerForm() {
		String formhash = md5(UUID.randomUUID().toString()).substring(0, 8);
		String[] fields = new String[4];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = md5(formhash + i).substring(0, 6);
		}
		registerForms.put(formhash, fields);
		return obj("formhash", formhash, "agreebbrule", "1", "username", fields[0], "email", fields[1], "password", fields[2],
				"password2", fields[3]);
	}

	private JsonObject register(StandInServer.Req r) {
		String[] fields = registerForms.get(r.param("formhash", ""));
		if (fields == null || !"yes".equals(r.param("regsubmit"))) {
			return answer(null, message("submit_invalid", "您的请求来路不正确或表单验证串不符，无法提交"));
		}
		String name = r.param(fields[0], "").trim(), email = r.param(fields[1], "").trim();
		String pass = r.param(fields[2], ""), pass2 = r.param(fields[3], "");
		JsonObject fault = null;
		if (name.length() < 3 || name.length() > 15) {
			fault = message("profile_username_tooshort", "用户名长度需在 3 到 15 个字符之间");
		} else if (byName(name) != null) {
			fault = message("profile_username_duplicate", "该用户名已被注册");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			fault = message("profile_email_illegal", "Email 地址无效");
		} else if (byName(email) != null) {
			fault = message("profile_email_duplicate", "该 Email 地址已被注册");
		} else if (pass.length() < 6) {
			fault = message("profile_password_tooshort", "密码太短，不得少于 6 个字符");
		} else if (!pass.equals(pass2)) {
			fault = message("profile_passwd_notmatch", "两次输入的密码不一致");
		}
		if (fault != null) {
			return answer(null, fault);
		}
		registerForms.remove(r.param("formhash"));
		User u = new User();
		u.uid = String.valueOf(++lastUid);
		u.username = name;
		u.email = email;
		u.password = pass;
		users.put(u.uid, u);
		startSession(r, u);
		return answer(u, message("register_succeed", "感谢您注册，" + name));
	}

	/** QQ sign-in: the QQ account (openid) gets a forum account of its own on first use. */
	synchronized void qqCallback(StandInServer.Req r) throws IOException {
		String token = r.param("access_token", ""), openid = r.param("openid", "");
		// This callback only checks that a token and an openid are present, and it takes the
		// openid straight from the request. The token is never sent to QQ, whereas a real QQ
		// sign-in has to ask QQ for the openid that belongs to the token.
		if (token.length() == 0 || openid.length() == 0) {
			r.json(obj("Variables", obj("error", "1", "msg", "QQ授权信息无效")));
			return;
		}
		User u = null;
		for (User x : users.values()) {
			if (openid.equals(x.openid)) {
				u = x;
			}
		}
		if (u == null) {
			String nick = r.param("nickname", "").trim();
			String name = nick.length() == 0 ? "qq_" + openid.substring(0, Math.min(6, openid.length())) : nick;
			for (int i = 2; byName(name) != null; i++) {
				name = (nick.length() == 0 ? "qq_user" : nick) + i;
			}
			u = new User();
			u.uid = String.valueOf(++lastUid);
			u.username = name;
			u.email = "";
			u.openid = openid;
			users.put(u.uid, u);
		}
		startSession(r, u);
		JsonObject o = answer(u, null);
		o.getAsJsonObject("Variables").addProperty("error", "0");
		o.getAsJsonObject("Variables").addProperty("msg", "");
		r.json(o);
	}

	// ---------------------------------------------------------------- reading

	private List<Topic> threadsOf(String fid) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : threads.values()) {
			if (t.fid.equals(fid)) {
				list.add(t);
			}
		}
		return list;
	}

	private int postCount(String fid) {
		int n = 0;
		for (Topic t : threadsOf(fid)) {
			n += t.posts.size();
		}
		return n;
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * Math.max(1, size));
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + Math.max(1, size)));
	}

	/** Threads newest first (orderby=dateline). */
	private static List<Topic> newestFirst(List<Topic> list) {
		List<Topic> sorted = new ArrayList<Topic>(list);
		java.util.Collections.sort(sorted, new java.util.Comparator<Topic>() {
			@Override
			public int compare(Topic a, Topic b) {
				return Long.compare(b.posts.get(0).dateline, a.posts.get(0).dateline);
			}
		});
		return sorted;
	}

	private JsonObject threadItem(Topic t) {
		Post first = t.posts.get(0), last = t.posts.get(t.posts.size() - 1);
		return obj("tid", t.tid, "fid", t.fid, "typeid", t.typeid, "subject", t.subject, "author", name(first.authorid),
				"authorid", first.authorid, "dateline", date(first.dateline, "yyyy-MM-dd HH:mm"), "lastpost",
				date(last.dateline, "yyyy-MM-dd HH:mm"), "lastposter", name(last.authorid), "views", String.valueOf(t.views),
				"replies", String.valueOf(t.posts.size() - 1), "cover", t.cover);
	}

	private String name(String uid) {
		User u = users.get(uid);
		return u == null ? "游客" : u.username;
	}

	private JsonObject threadList(User me, String fid, int page, int tpp) {
		JsonObject b = boards.get(fid);
		if (b == null) {
			return answer(me, message("forum_nonexistence", "抱歉，指定的版块不存在"));
		}
		List<Topic> all = newestFirst(threadsOf(fid));
		JsonArray list = new JsonArray();
		for (Topic t : slice(all, page, tpp)) {
			list.add(threadItem(t));
		}
		return answer(me, null, "forum", obj("fid", fid, "name", str(b, "name", ""), "threads", String.valueOf(all.size())),
				"page", String.valueOf(page), "tpp", String.valueOf(tpp), "forum_threadlist", list);
	}

	private JsonObject viewThread(User me, String tid, int page, int ppp) {
		Topic t = threads.get(tid);
		if (t == null) {
			return answer(me, message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核"));
		}
		if (page <= 1) {
			t.views++;
		}
		JsonArray list = new JsonArray();
		int number = (Math.max(1, page) - 1) * Math.max(1, ppp);
		for (Post p : slice(t.posts, page, ppp)) {
			number++;
			JsonObject atts = new JsonObject();
			for (String aid : p.aids) {
				atts.add(aid, obj("aid", aid, "tid", t.tid, "pid", p.pid, "uid", p.authorid, "isimage", "1", "filename", aid + ".png",
						"url", BBS + "data/attachment/", "attachment", "forum/" + aid + ".png", "imageUrl",
						BBS + "data/attachment/forum/" + aid + ".png"));
			}
			list.add(obj("pid", p.pid, "tid", t.tid, "first", p == t.posts.get(0) ? "1" : "0", "author", name(p.authorid),
					"authorid", p.authorid, "dateline", date(p.dateline, "yyyy-MM-dd HH:mm"), "message", render(p.message),
					"number", String.valueOf(number), "attachments", atts));
		}
		Post first = t.posts.get(0);
		return answer(me, null, "thread", obj("tid", t.tid, "fid", t.fid, "subject", t.subject, "typeid", t.typeid, "author",
				name(first.authorid), "authorid", first.authorid, "views", String.valueOf(t.views), "replies",
				String.valueOf(t.posts.size() - 1)), "ppp", String.valueOf(ppp), "page", String.valueOf(page), "postlist", list);
	}

	/** Stored BBCode as the mobile API gives it: [attach] markers, quotes as blockquote, line breaks as br. */
	private static String render(String bbcode) {
		String s = StandInServer.escape(bbcode);
		s = s.replaceAll("\\[attachimg\\](\\d+)\\[/attachimg\\]", "[attach]$1[/attach]");
		s = s.replaceAll("(?i)\\[quote\\]", "<blockquote>").replaceAll("(?i)\\[/quote\\]", "</blockquote>");
		s = s.replaceAll("(?i)\\[/?(size|color|url)[^\\]]*\\]", "");
		return s.replace("\r\n", "\n").replace("\n", "<br />");
	}

	private JsonObject myThreads(User me, int page, int ppp) {
		if (me == null) {
			return answer(null, message("to_login", "您需要先登录才能继续本操作"));
		}
		List<Topic> mine = new ArrayList<Topic>();
		for (Topic t : threads.values()) {
			if (t.posts.get(0).authorid.equals(me.uid)) {
				mine.add(t);
			}
		}
		mine = newestFirst(mine);
		JsonArray list = new JsonArray();
		for (Topic t : slice(mine, page, ppp)) {
			list.add(threadItem(t));
		}
		return answer(me, null, "threadcount", String.valueOf(mine.size()), "data", list);
	}

	synchronized byte[] picture(String path) {
		Matcher m = Pattern.compile("/data/attachment/forum/(\\d+)\\.png").matcher(path);
		if (m.matches() && attachments.containsKey(m.group(1))) {
			return attachments.get(m.group(1)).bytes;
		}
		return null;
	}

	// ---------------------------------------------------------------- writing

	private JsonObject newThreadForm(User me, String fid) {
		JsonObject b = boards.get(fid);
		if (b == null) {
			return answer(me, message("forum_nonexistence", "抱歉，指定的版块不存在"));
		}
		if (!b.has("types")) {
			return answer(me, null, "forum", obj("fid", fid, "name", str(b, "name", "")));
		}
		return answer(me, null, "forum", obj("fid", fid, "name", str(b, "name", "")), "threadtypes",
				obj("required", "0", "listable", "1", "types", b.get("types")));
	}

	/** Who may post: a signed-in visitor whose form carries their own formhash. */
	private JsonObject postingFault(User me, StandInServer.Req r) {
		if (me == null) {
			return message("to_login", "您需要先登录才能继续本操作");
		}
		if (!formhash(me).equals(r.param("formhash"))) {
			return message("submit_invalid", "您的请求来路不正确或表单验证串不符，无法提交");
		}
		return null;
	}

	/** The pictures named by attachnew[aid][description] that this user uploaded and has not used yet. */
	private List<String> newAttachments(User me, StandInServer.Req r) {
		List<String> aids = new ArrayList<String>();
		for (String key : r.params.keySet()) {
			Matcher m = Pattern.compile("attachnew\\[(\\d+)\\]\\[description\\]").matcher(key);
			if (m.matches()) {
				Attachment a = attachments.get(m.group(1));
				if (a != null && a.uid.equals(me.uid) && !a.used) {
					aids.add(a.aid);
				}
			}
		}
		return aids;
	}

	private Post addPost(Topic t, User me, String message, List<String> aids) {
		Post p = new Post();
		p.pid = String.valueOf(++lastPid);
		p.authorid = me.uid;
		p.message = message;
		p.dateline = Math.max(now(), t.posts.isEmpty() ? 0 : t.posts.get(t.posts.size() - 1).dateline + 1);
		for (String aid : aids) {
			attachments.get(aid).used = true;
			p.aids.add(aid);
		}
		t.posts.add(p);
		return p;
	}

	private JsonObject newThread(User me, StandInServer.Req r) {
		JsonObject fault = postingFault(me, r);
		JsonObject b = boards.get(r.param("fid", ""));
		String subject = r.param("subject", "").trim(), text = r.param("message", "").trim();
		String typeid = r.param("typeid", "0");
		if (fault == null && b == null) {
			fault = message("forum_nonexistence", "抱歉，指定的版块不存在");
		} else if (fault == null && (subject.length() == 0 || text.length() == 0)) {
			fault = message("post_sm_isnull", "抱歉，您尚未输入标题或内容");
		} else if (fault == null && !"0".equals(typeid) && !(b.has("types") && b.getAsJsonObject("types").has(typeid))) {
			fault = message("post_type_isnull", "抱歉，主题分类无效");
		}
		if (fault != null) {
			return answer(me, fault);
		}
		Topic t = new Topic();
		t.tid = String.valueOf(++lastTid);
		t.fid = str(b, "fid", "");
		t.subject = subject;
		t.typeid = typeid;
		t.cover = "";
		List<String> aids = newAttachments(me, r);
		if (!aids.isEmpty()) {
			t.cover = "data/attachment/forum/" + aids.get(0) + ".png";
		}
		Post p = addPost(t, me, text, aids);
		threads.put(t.tid, t);
		return answer(me, message("post_newthread_succeed", "非常感谢，您的主题已发布"), "tid", t.tid, "pid", p.pid, "fid", t.fid);
	}

	private JsonObject reply(User me, StandInServer.Req r) {
		JsonObject fault = postingFault(me, r);
		Topic t = threads.get(r.param("tid", ""));
		List<String> aids = fault == null ? newAttachments(me, r) : new ArrayList<String>();
		String text = r.param("message", "").trim();
		if (fault == null && t == null) {
			fault = message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
		} else if (fault == null && text.length() == 0 && aids.isEmpty()) {
			fault = message("post_sm_isnull", "抱歉，您尚未输入内容");
		}
		if (fault != null) {
			return answer(me, fault);
		}
		String quote = r.param("noticetrimstr", "");
		Post p = addPost(t, me, quote.length() > 0 ? quote + "\n" + text : text, aids);
		return answer(me, message("post_reply_succeed", "非常感谢，回复发布成功"), "tid", t.tid, "pid", p.pid, "fid", t.fid);
	}

	/** ybforumupload: a picture in Filedata, signed with uid and that user's upload hash (no session). */
	private JsonObject upload(StandInServer.Req r) {
		User u = users.get(r.param("uid", ""));
		byte[] file = r.files.get("Filedata");
		String code;
		if (u == null || !uploadHash(u.uid).equals(r.param("hash"))) {
			code = "1"; // not signed
		} else if (file == null || file.length == 0) {
			code = "2"; // no picture
		} else {
			Attachment a = new Attachment();
			a.aid = String.valueOf(++lastAid);
			a.uid = u.uid;
			a.bytes = file;
			attachments.put(a.aid, a);
			return obj("Version", "1", "Variables", obj("code", "0", "ret", obj("aId", a.aid, "image",
					"data/attachment/forum/" + a.aid + ".png")));
		}
		return obj("Version", "1", "Variables", obj("code", code, "ret", new JsonObject()));
	}
}
