/*
 * Stand-in for the app's server, which can't be had here: the numbered protocol requests of
 * server.example:8080 (paths "/" + Protocol.getMapped(n)), the multipart upload of
 * upload.example:8080/File_upload.do and the stored files that downloads.example:8080/<key> and
 * images.example:8080/<key> serve back; and, on port 80, for the outside weather service
 * php.weather.sina.com.cn/xml.php (see Weather). stubs/hosts maps those names to 127.0.0.1.
 * Users, captchas, sessions, friends, groups, messages, locations and files live in memory;
 * so do the pushes queued for each member, which the push service stand-in (PushManager,
 * push.example:8080/push/fetch.do) fetches for the member logged in from its phone. Read-only
 * content (news, articles, questions, videos, soups, health articles, version) comes from
 * content.json beside this file.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvera.launchersub.common.Protocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	static final String FILE_HOST = "http://downloads.example:8080/";
	/** The text the client answers by opening the login screen. */
	private static final String KICKED = "您的账号已在其它地方登录，请重新登录";
	/** Every number a screen sends (common/Protocol.java). */
	private static final int[] SERVED = {1, 3, 4, 5, 6, 7, 8, 12, 13, 15, 16, 18, 19, 20, 31, 32, 35, 36, 38, 39, 40, 41, 42,
			50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 61, 101, 102, 103};
	/** Where the push service stand-in fetches what is queued for the member logged in from a phone. */
	static final String PUSH_PATH = "/push/fetch.do";
	/** Served without a session: activation, captcha, sign-up, login, version, suggest, reset and content. */
	private static final List<Integer> OPEN = Arrays.asList(1, 3, 4, 5, 6, 18, 32, 50, 51, 52, 53, 54, 61, 101, 102, 103);

	private static StubServer instance;

	private final Gson gson = new Gson();
	private final Map<String, Integer> routes = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, ByteArrayOutputStream> parts = new HashMap<String, ByteArrayOutputStream>();
	private final Random random = new Random();
	private JsonObject content;

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> devices = new HashMap<String, Integer>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** device_code of the phone a member logged in from last, to the member. */
	private final Map<String, Integer> phones = new HashMap<String, Integer>();
	private final Map<Integer, JsonArray> pushes = new HashMap<Integer, JsonArray>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<Integer, Map<Integer, Friend>> friends = new HashMap<Integer, Map<Integer, Friend>>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final List<JsonObject> locations = new ArrayList<JsonObject>();
	private final List<String> suggestions = new ArrayList<String>();
	private final Map<String, Integer> healthGiven = new HashMap<String, Integer>();
	private int nextId;
	private int nextGroupId;
	private int nextMsgId;

	/** An account; the fields carry the wire names. */
	public static class User {
		public int user_id;
		public String phone_number;
		public String user_pwd;
		public String user_name;
		public String user_headicon = "";
		public int user_age;
		public int user_sex;
		public String push_id;
	}

	/** One relation of an owner (user_id) to friend_id, as FriendModel reads it. */
	static class Friend {
		int user_id;
		int friend_id;
		int friend_type;
		String friend_name;
		String friend_pnumber;
		String friend_headicon;
		int isRigister;
		String role_list = "";
	}

	static class Member {
		String group_id;
		int user_id;
		String user_name;
		String user_headicon;
		String phone_number;
		String join;
		int is_receive = 1;
		String isCreate;
	}

	static class Group {
		int group_id;
		String group_name;
		String group_icon;
		String creator_id;
		String create_time;
		String phoneNo;
		transient Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	}

	/** Starts the server once per JVM: port 8080 and, if it can be bound, port 80 for the weather. */
	public static synchronized StubServer start() {
		if (instance == null) {
			instance = new StubServer();
			instance.reset();
			instance.listen();
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:8080 (and :80 for the weather)");
		Thread.currentThread().join();
	}

	private void listen() {
		for (int n : SERVED) {
			String path = Protocol.getMapped(n);
			if (path != null) {
				routes.put("/" + path, n);
			}
		}
		try {
			// listens where the hosts setting sends the app (127.0.0.1 in stubs/hosts)
			InetAddress local = InetAddress.getByName("server.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(local, 8080), 0);
			http.createContext("/", this::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			try {
				HttpServer weather = HttpServer.create(new InetSocketAddress(InetAddress.getByName("php.weather.sina.com.cn"), 80), 0);
				weather.createContext("/xml.php", Weather::handle);
				weather.start();
			} catch (IOException e) {
				System.out.println("stub server: port 80 not bound (" + e + "), no weather service");
			}
		} catch (IOException e) {
			System.out.println("stub server: port 8080 not bound (" + e + ")");
		}
	}

	/** Clears every user, session, captcha, relation, group, message, location and upload, and reloads the content. */
	public synchronized void reset() {
		users.clear();
		devices.clear();
		sessions.clear();
		phones.clear();
		pushes.clear();
		captchas.clear();
		friends.clear();
		groups.clear();
		messages.clear();
		locations.clear();
		suggestions.clear();
		healthGiven.clear();
		nextId = 10001;
		nextGroupId = 1;
		nextMsgId = 1;
		files.clear();
		synchronized (parts) {
			parts.clear();
		}
		loadContent();
	}

	public synchronized User user(String phone) {
		for (User u : users.values()) {
			if (u.phone_number.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The last captcha made for phone, of either type (kept under type 0). */
	public synchronized String lastCaptcha(String phone) {
		return captchas.get(phone + "#0");
	}

	public synchronized List<String> suggestions() {
		return new ArrayList<String>(suggestions);
	}

	/** The stored chat messages, oldest first, with the keys of 42 plus msg_id, sender_id and send_time. */
	public synchronized List<JsonObject> messages() {
		return new ArrayList<JsonObject>(messages);
	}

	public byte[] file(String key) {
		return files.get(key);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Integer n = routes.get(path);
			if (n != null) {
				JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject reply;
				synchronized (this) {
					String sid = session(ex);
					User me = sid == null || !sessions.containsKey(sid) ? null : users.get(sessions.get(sid));
					if (me == null && !OPEN.contains(n)) {
						reply = sid == null ? fail("请先登录") : fail(KICKED, 1003);
					} else {
						reply = answer(n, req, me, sid);
					}
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (PUSH_PATH.equals(path)) {
				JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
				JsonArray queued;
				synchronized (this) {
					queued = pushes.remove(phones.get(str(req, "device_code")));
				}
				send(ex, 200, "application/json; charset=utf-8", String.valueOf(queued == null ? new JsonArray() : queued).getBytes(StandardCharsets.UTF_8));
			} else if ("/File_upload.do".equals(path)) {
				upload(ex);
			} else {
				download(ex, path.substring(1));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String p = part.trim();
				if (p.startsWith("JSESSIONID=") && p.length() > 11) {
					return p.substring(11);
				}
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int len; (len = in.read(buf)) != -1; ) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	static Map<String, String> query(String raw, String enc) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), enc));
				}
			}
		}
		return q;
	}

	// ---- envelope

	private JsonObject ok(String message, JsonArray root) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("message", message);
		if (root != null) {
			o.add("root", root);
		}
		return o;
	}

	private JsonObject one(String message, Object item) {
		JsonArray root = new JsonArray();
		root.add(item instanceof JsonElement ? (JsonElement) item : gson.toJsonTree(item));
		return ok(message, root);
	}

	private JsonObject list(String message, List<?> items) {
		return ok(message, gson.toJsonTree(items).getAsJsonArray());
	}

	private static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject fail(String message, int code) {
		JsonObject o = fail(message);
		o.addProperty("code", code);
		return o;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Integer> ids(String commaList) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String s : commaList.split(",")) {
			if (s.trim().matches("\\d+")) {
				ids.add(Integer.parseInt(s.trim()));
			}
		}
		return ids;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- the protocol

	private JsonObject answer(int n, JsonObject req, User me, String sid) {
		switch (n) {
		case 1:
			return activate(req);
		case 3:
			return captcha(req);
		case 4:
			return register(req);
		case 5:
			return login(req);
		case 6: {
			JsonObject v = content.getAsJsonObject("version");
			return one("ok", obj("version_code", str(v, "version_code"), "dl_url", FILE_HOST + str(v, "apk"), "is_upgrade", 1,
					"prompt_info", str(v, "prompt_info"), "update_time", str(v, "update_time")));
		}
		case 7:
			return matchContacts(me, req);
		case 8:
			return list("ok", new ArrayList<Friend>(relations(me).values()));
		case 12:
			sessions.remove(sid);
			phones.values().remove(me.user_id);
			return ok("已退出登录", null);
		case 13:
			return setFriendType(me, req);
		case 15: {
			if (friendOf(me, num(req, "friend_id")) == null) {
				return fail("对方不是您的亲友");
			}
			locations.add(obj("from", me.user_id, "to", num(req, "friend_id"), "request_time", now()));
			push(num(req, "friend_id"), obj("push_type", 15, "sender_id", me.user_id, "sender_name", me.user_name));
			return ok("已通知亲友发送位置", null);
		}
		case 16:
			return shareLocation(me, req);
		case 18:
			return resetPwd(req);
		case 19: {
			if (!str(req, "old_pwd").equals(me.user_pwd)) {
				return fail("原密码错误");
			}
			if (str(req, "new_pwd").isEmpty()) {
				return fail("新密码不能为空");
			}
			me.user_pwd = str(req, "new_pwd");
			return ok("密码修改成功", null);
		}
		case 20:
			return editProfile(me, req);
		case 31:
			for (Friend f : relations(me).values()) {
				if (f.role_list.contains("D")) {
					push(f.friend_id, obj("push_type", 31, "name", me.user_name, "sender_id", me.user_id, "phone", me.phone_number,
							"address", str(req, "address"), "send_time", now()));
				}
			}
			return ok("求救信息已发送", null);
		case 32: {
			if (str(req, "content").isEmpty()) {
				return fail("请输入您的意见");
			}
			suggestions.add(str(req, "content"));
			return ok("感谢您的反馈", null);
		}
		case 35:
			return addFriend(me, req);
		case 36: {
			User u = user(str(req, "phone_number"));
			if (u == null) {
				return ok("该手机号未注册", new JsonArray());
			}
			return one("ok", obj("user_id", u.user_id, "user_name", u.user_name, "user_headicon", u.user_headicon,
					"phone_number", u.phone_number));
		}
		case 38:
			return createGroup(me, req);
		case 39: {
			JsonArray root = new JsonArray();
			for (Group g : groups.values()) {
				if (g.members.containsKey(me.user_id)) {
					root.add(groupJson(g));
				}
			}
			return ok("ok", root);
		}
		case 42:
			return sendMessage(me, req);
		case 50:
			return soups();
		case 51:
			return ok("ok", page("articles", num(req, "start"), num(req, "limit"), "article_content"));
		case 52:
			return detail("articles", "article_id", str(req, "article_id"));
		case 53:
			return ok("ok", page("questions", num(req, "start"), num(req, "limit"), "question_answer"));
		case 54:
			return ok("ok", page("videos", num(req, "start"), num(req, "limit")));
		case 59:
			return setRoles(me, req);
		case 61:
			return detail("questions", "question_id", str(req, "question_id"));
		case 101:
			return news(req);
		case 102: {
			JsonObject item = find("news", "news_id", str(req, "news_id"));
			return item == null ? fail("该新闻不存在") : one("ok", obj("article", str(item, "article")));
		}
		case 103:
			return healthArticle(sid);
		default:
			return group(n, me, req);
		}
	}

	private JsonObject activate(JsonObject req) {
		String device = str(req, "device_code").isEmpty() ? str(req, "phone_imei") : str(req, "device_code");
		Integer id = devices.get(device);
		if (id == null || device.isEmpty()) {
			id = nextId++;
			devices.put(device, id);
		}
		return one("激活成功", obj("user_id", String.valueOf(id)));
	}

	private JsonObject captcha(JsonObject req) {
		String phone = str(req, "phone_number");
		int type = num(req, "captcha_type");
		if (phone.isEmpty() || (type != 1 && type != 2)) {
			return fail("请输入正确的手机号");
		}
		if (type == 1 && user(phone) != null) {
			return fail("该手机号已注册");
		}
		if (type == 2 && user(phone) == null) {
			return fail("该手机号未注册");
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		captchas.put(phone + "#" + type, code);
		captchas.put(phone + "#0", code);
		return one("验证码已发送", obj("captcha", code));
	}

	private JsonObject register(JsonObject req) {
		String phone = str(req, "phone_number");
		if (user(phone) != null) {
			return fail("该手机号已注册");
		}
		if (!str(req, "captcha").equals(captchas.get(phone + "#1"))) {
			return fail("验证码错误");
		}
		if (str(req, "user_pwd").isEmpty()) {
			return fail("密码不能为空");
		}
		captchas.remove(phone + "#1");
		User u = new User();
		u.user_id = nextId++;
		u.phone_number = phone;
		u.user_pwd = str(req, "user_pwd");
		u.user_name = str(req, "user_name").isEmpty() ? phone : str(req, "user_name");
		users.put(u.user_id, u);
		return ok("注册成功", null);
	}

	private JsonObject login(JsonObject req) {
		User u = user(str(req, "phone_number"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!u.user_pwd.equals(str(req, "user_pwd"))) {
			return fail("密码错误", 1001);
		}
		// One session per account: a login elsewhere ends the older one.
		sessions.values().removeIf(id -> id == u.user_id);
		phones.values().removeIf(id -> id == u.user_id);
		phones.put(str(req, "device_code"), u.user_id);
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.user_id);
		if (!str(req, "push_id").isEmpty()) {
			u.push_id = str(req, "push_id");
		}
		return one("登录成功", obj("session_id", sid, "user_id", u.user_id, "user_name", u.user_name, "user_headicon",
				u.user_headicon, "user_age", u.user_age, "user_sex", u.user_sex, "login_time", now()));
	}

	private JsonObject resetPwd(JsonObject req) {
		String phone = str(req, "phone_number");
		User u = user(phone);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!str(req, "captcha").equals(captchas.get(phone + "#2"))) {
			return fail("验证码错误");
		}
		if (str(req, "user_pwd").isEmpty()) {
			return fail("密码不能为空");
		}
		captchas.remove(phone + "#2");
		u.user_pwd = str(req, "user_pwd");
		return ok("密码已重置", null);
	}

	private JsonObject editProfile(User me, JsonObject req) {
		if (req.has("user_name")) {
			me.user_name = str(req, "user_name");
		}
		if (req.has("user_headicon")) {
			me.user_headicon = str(req, "user_headicon");
		}
		if (req.has("user_age")) {
			me.user_age = num(req, "user_age");
		}
		if (req.has("user_sex")) {
			me.user_sex = num(req, "user_sex");
		}
		if (req.has("push_id")) {
			me.push_id = str(req, "push_id");
		}
		return ok("修改成功", null);
	}

	// ---- friends

	private Map<Integer, Friend> relations(User me) {
		Map<Integer, Friend> map = friends.get(me.user_id);
		if (map == null) {
			map = new LinkedHashMap<Integer, Friend>();
			friends.put(me.user_id, map);
		}
		return map;
	}

	private Friend friendOf(User me, int friendId) {
		return relations(me).get(friendId);
	}

	private Friend relate(User me, User u, String name) {
		Friend f = friendOf(me, u.user_id);
		if (f == null) {
			f = new Friend();
			f.user_id = me.user_id;
			f.friend_id = u.user_id;
			relations(me).put(u.user_id, f);
		}
		f.friend_type = 1;
		f.friend_name = name.isEmpty() ? u.user_name : name;
		f.friend_pnumber = u.phone_number;
		f.friend_headicon = u.user_headicon;
		return f;
	}

	private JsonObject matchContacts(User me, JsonObject req) {
		JsonArray contacts = req.has("contactsList") ? req.getAsJsonArray("contactsList") : new JsonArray();
		for (JsonElement e : contacts) {
			String number = str(e.getAsJsonObject(), "contacts_number").replaceAll("\\D", "");
			if (number.length() == 13 && number.startsWith("86")) {
				number = number.substring(2);
			}
			User u = user(number);
			if (u != null && u.user_id != me.user_id && friendOf(me, u.user_id) == null) {
				relate(me, u, str(e.getAsJsonObject(), "contacts_name"));
			}
		}
		return list("匹配联系人成功", new ArrayList<Friend>(relations(me).values()));
	}

	private JsonObject addFriend(User me, JsonObject req) {
		User u = users.get(num(req, "friend_id"));
		if (u == null) {
			return fail("该用户不存在");
		}
		if (u.user_id == me.user_id) {
			return fail("不能添加自己为亲友");
		}
		if (friendOf(me, u.user_id) == null && friendOf(u, me.user_id) == null) {
			push(u.user_id, obj("push_type", 35, "sender_id", me.user_id, "sender_name", me.user_name, "phone_number", me.phone_number,
					"user_headicon", me.user_headicon));
		}
		return one("添加成功", relate(me, u, str(req, "friend_name")));
	}

	private JsonObject setFriendType(User me, JsonObject req) {
		int type = num(req, "friend_type");
		List<Integer> ids = ids(str(req, "friendIds"));
		if ((type != 1 && type != 2) || ids.isEmpty()) {
			return fail("参数错误");
		}
		for (int id : ids) {
			if (friendOf(me, id) == null) {
				return fail("对方不是您的亲友");
			}
		}
		for (int id : ids) {
			Friend f = friendOf(me, id);
			f.friend_type = type;
			f.role_list = "";
		}
		return ok("设置成功", null);
	}

	private JsonObject setRoles(User me, JsonObject req) {
		JsonArray ary = req.has("friendRoleAry") ? req.getAsJsonArray("friendRoleAry") : new JsonArray();
		List<Friend> changed = new ArrayList<Friend>();
		for (JsonElement e : ary) {
			Friend f = friendOf(me, num(e.getAsJsonObject(), "friend_id"));
			if (f == null) {
				return fail("对方不是您的亲友");
			}
			changed.add(f);
		}
		for (int i = 0; i < ary.size(); i++) {
			changed.get(i).role_list = str(ary.get(i).getAsJsonObject(), "role_list");
		}
		return list("设置成功", changed);
	}

	private JsonObject shareLocation(User me, JsonObject req) {
		List<Integer> to = ids(str(req, "accepter_list"));
		if (to.isEmpty()) {
			return fail("请选择亲友");
		}
		for (int id : to) {
			locations.add(obj("from", me.user_id, "to", id, "address_info", str(req, "address_info"), "address_img",
					str(req, "address_img"), "longitude", str(req, "longitude"), "latitude", str(req, "latitude"),
					"send_time", now()));
			push(id, obj("push_type", 16, "sender_id", me.user_id, "phone_number", me.phone_number, "address_info",
					str(req, "address_info"), "address_img", str(req, "address_img"), "longitude", str(req, "longitude"),
					"latitude", str(req, "latitude"), "send_time", now()));
		}
		return ok("位置已发送", null);
	}

	// ---- groups and chat

	private Member member(Group g, User u, JsonObject given, String isCreate) {
		Member m = new Member();
		m.group_id = String.valueOf(g.group_id);
		m.user_id = u.user_id;
		m.user_name = given != null && !str(given, "user_name").isEmpty() ? str(given, "user_name") : u.user_name;
		m.user_headicon = u.user_headicon;
		m.phone_number = u.phone_number;
		m.join = now();
		m.isCreate = isCreate;
		return m;
	}

	private void addMembers(Group g, JsonObject req) {
		JsonArray list = req.has("memberList") ? req.getAsJsonArray("memberList") : new JsonArray();
		for (JsonElement e : list) {
			User u = users.get(num(e.getAsJsonObject(), "user_id"));
			if (u != null && !g.members.containsKey(u.user_id)) {
				g.members.put(u.user_id, member(g, u, e.getAsJsonObject(), "1"));
			}
		}
	}

	private JsonObject groupJson(Group g) {
		JsonObject o = gson.toJsonTree(g).getAsJsonObject();
		StringBuilder ids = new StringBuilder();
		for (int id : g.members.keySet()) {
			ids.append(id).append(',');
		}
		o.addProperty("member_list", ids.toString());
		return o;
	}

	private JsonObject createGroup(User me, JsonObject req) {
		if (str(req, "group_name").isEmpty()) {
			return fail("请输入群名称");
		}
		Group g = new Group();
		g.group_id = nextGroupId++;
		g.group_name = str(req, "group_name");
		g.group_icon = str(req, "group_icon");
		g.creator_id = String.valueOf(me.user_id);
		g.create_time = now();
		g.phoneNo = me.phone_number;
		g.members.put(me.user_id, member(g, me, null, "0"));
		addMembers(g, req);
		groups.put(g.group_id, g);
		return one("创建成功", groupJson(g));
	}

	/** 40, 41, 55, 56, 57 and 58: the caller must be in the group. */
	private JsonObject group(int n, User me, JsonObject req) {
		Group g = groups.get(num(req, "group_id"));
		if (g == null || !g.members.containsKey(me.user_id)) {
			return fail("该群不存在或您已不在群中");
		}
		boolean creator = g.creator_id.equals(String.valueOf(me.user_id));
		switch (n) {
		case 40:
			return list("ok", new ArrayList<Member>(g.members.values()));
		case 41: {
			List<Integer> out = ids(str(req, "user_id"));
			if (out.isEmpty() || (!creator && !out.equals(Arrays.asList(me.user_id)))) {
				return fail("只有群主可以移除成员");
			}
			if (creator && out.contains(me.user_id)) {
				return fail("群主不能退出，请解散本群");
			}
			g.members.keySet().removeAll(out);
			return ok("操作成功", null);
		}
		case 55:
			if (str(req, "group_name").isEmpty()) {
				return fail("请输入群名称");
			}
			g.group_name = str(req, "group_name");
			return ok("修改成功", null);
		case 56:
			g.members.get(me.user_id).is_receive = num(req, "is_receive");
			return ok("设置成功", null);
		case 57:
			addMembers(g, req);
			return ok("添加成功", null);
		case 58:
			if (!creator) {
				return fail("只有群主可以解散本群");
			}
			groups.remove(g.group_id);
			return ok("已解散", null);
		default:
			return fail("不支持的请求");
		}
	}

	private JsonObject sendMessage(User me, JsonObject req) {
		int type = num(req, "accepter_type");
		int to = num(req, "accepter_id");
		if (type == 1 && users.get(to) == null) {
			return fail("对方不存在");
		}
		if (type == 2 && (groups.get(to) == null || !groups.get(to).members.containsKey(me.user_id))) {
			return fail("您已不在该群中");
		}
		if ((type != 1 && type != 2) || str(req, "msg_content").isEmpty()) {
			return fail("消息发送失败");
		}
		JsonObject msg = req.deepCopy();
		String id = String.valueOf(nextMsgId++);
		String time = now();
		msg.addProperty("msg_id", id);
		msg.addProperty("sender_id", me.user_id);
		msg.addProperty("sender_name", me.user_name);
		msg.addProperty("send_time", time);
		messages.add(msg);
		JsonObject pushed = msg.deepCopy();
		pushed.addProperty("push_type", 42);
		pushed.addProperty("phoneNo", me.phone_number);
		pushed.addProperty("sendheadIcon", me.user_headicon);
		for (int member : type == 1 ? Arrays.asList(to) : new ArrayList<Integer>(groups.get(to).members.keySet())) {
			if (member != me.user_id) {
				push(member, pushed);
			}
		}
		return one("发送成功", obj("msg_id", id, "send_time", time));
	}

	/** Queues a push for the member, delivered to the phone it is logged in from. */
	private void push(int to, JsonObject body) {
		if (!pushes.containsKey(to)) {
			pushes.put(to, new JsonArray());
		}
		pushes.get(to).add(body);
	}

	// ---- read-only content

	private void loadContent() {
		try {
			File f = new File("stubs/server/stubserver/content.json");
			InputStream in = f.exists() ? new FileInputStream(f) : StubServer.class.getResourceAsStream("content.json");
			try {
				content = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} finally {
				in.close();
			}
			JsonObject v = content.getAsJsonObject("version");
			files.put(str(v, "apk"), ("stand-in apk " + str(v, "version_code")).getBytes(StandardCharsets.UTF_8));
			for (JsonElement e : content.getAsJsonArray("soups")) {
				files.put(str(e.getAsJsonObject(), "img_path"), png(str(e.getAsJsonObject(), "img_path")));
			}
			for (JsonElement e : content.getAsJsonArray("videos")) {
				JsonObject video = e.getAsJsonObject();
				for (String key : str(video, "img_list").split(",")) {
					files.put(key, png(key));
				}
				for (String url : str(video, "url_list").split(",")) {
					String page = "<html><body><h3>" + str(video, "video_title") + "</h3><p>" + str(video, "video_desc") + "</p></body></html>";
					files.put(url.substring(FILE_HOST.length()), page.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server: content.json", e);
		}
	}

	/** A small solid image whose colour follows the key. */
	private static byte[] png(String key) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (key.hashCode() & 0xBFBFBF);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private JsonObject find(String kind, String idKey, String id) {
		for (JsonElement e : content.getAsJsonArray(kind)) {
			if (str(e.getAsJsonObject(), idKey).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject detail(String kind, String idKey, String id) {
		JsonObject item = find(kind, idKey, id);
		return item == null ? fail("内容不存在") : one("ok", item);
	}

	/** Items start .. start+limit-1 (limit 20 when not given), with rowindex and without the keys dropped. */
	private JsonArray page(String kind, int start, int limit, String... drop) {
		JsonArray all = content.getAsJsonArray(kind);
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && page.size() < (limit > 0 ? limit : 20); i++) {
			JsonObject item = all.get(i).getAsJsonObject().deepCopy();
			for (String key : drop) {
				item.remove(key);
			}
			item.addProperty("rowindex", i + 1);
			page.add(item);
		}
		return page;
	}

	/** Newest first; a page is the items after the news_id given ("" for the first page). */
	private JsonObject news(JsonObject req) {
		JsonArray all = content.getAsJsonArray("news");
		int start = 0;
		if (!str(req, "news_id").isEmpty()) {
			start = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (str(all.get(i).getAsJsonObject(), "news_id").equals(str(req, "news_id"))) {
					start = i + 1;
				}
			}
		}
		return ok("ok", page("news", start, num(req, "limit") > 0 ? num(req, "limit") : 10, "article"));
	}

	/** Yesterday's, today's and tomorrow's soup, push_date as yyyyMMdd. */
	private JsonObject soups() {
		JsonArray all = content.getAsJsonArray("soups");
		JsonArray root = new JsonArray();
		LocalDate today = LocalDate.now();
		for (int k = -1; k <= 1; k++) {
			LocalDate day = today.plusDays(k);
			JsonObject item = all.get((int) Math.floorMod(day.toEpochDay(), (long) all.size())).getAsJsonObject().deepCopy();
			item.addProperty("push_date", Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
			root.add(item);
		}
		return ok("ok", root);
	}

	/**
	 * One article a call: for each caller (session, or none) the newest not yet given, dated today,
	 * the one before it yesterday, and so on; once all are given, the oldest again.
	 */
	private JsonObject healthArticle(String sid) {
		JsonArray all = content.getAsJsonArray("health");
		String caller = sid == null ? "" : sid;
		int given = healthGiven.containsKey(caller) ? healthGiven.get(caller) : 0;
		healthGiven.put(caller, given + 1);
		int age = Math.min(given, all.size() - 1);
		JsonObject item = all.get(all.size() - 1 - age).getAsJsonObject().deepCopy();
		item.addProperty("push_date", LocalDate.now().minusDays(age).format(DateTimeFormatter.BASIC_ISO_DATE));
		return one("ok", item);
	}

	// ---- files

	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery(), "UTF-8");
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = b < 0 ? null : "--" + type.substring(b + 9).replace("\"", "").trim();
		int head = boundary == null ? -1 : text.indexOf(boundary);
		int start = head < 0 ? -1 : text.indexOf("\r\n\r\n", head);
		int end = start < 0 ? -1 : text.lastIndexOf("\r\n" + boundary);
		if (end < start + 4) {
			send(ex, 200, "application/json; charset=utf-8", fail("上传失败").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Arrays.copyOfRange(body, start + 4, end);
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, start));
		String fileName = q.containsKey("fileName") ? q.get("fileName") : m.find() ? m.group(1) : "";
		String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
		String dir = "head/";
		if ("true".equals(q.get("isSplit"))) {
			String pieceKey = q.get("user_id") + "/" + fileName;
			synchronized (parts) {
				ByteArrayOutputStream joined = parts.get(pieceKey);
				if (joined == null) {
					joined = new ByteArrayOutputStream();
					parts.put(pieceKey, joined);
				}
				joined.write(data);
				if (!"true".equals(q.get("isLast"))) {
					send(ex, 200, "application/json; charset=utf-8", ok("ok", new JsonArray()).toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				parts.remove(pieceKey);
				data = joined.toByteArray();
			}
			dir = "chat/";
		}
		String key = dir + md5(data) + ext;
		files.put(key, data);
		send(ex, 200, "application/json; charset=utf-8", one("上传成功", obj("uri", key)).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A stored key, whole or from a Range (206); HEAD gives the length alone. */
	private void download(HttpExchange ex, String key) throws IOException {
		byte[] data = files.get(key);
		String method = ex.getRequestMethod();
		if (data == null || !("GET".equals(method) || "HEAD".equals(method))) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = key.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") ? "image/jpeg"
				: lower.endsWith(".html") ? "text/html; charset=utf-8"
				: lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(method)) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
	}
}
