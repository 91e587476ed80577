/*
 * Answers the library's remote calls for the tests, and register() installs each handler on
 * StubServer, by exact path with route or by path prefix with prefix. Read-only data comes from
 * areas.json and services.json, read once in the constructor. Everything posted is kept in the
 * lists and maps of one Services instance, and one id counter, whose first value is 1001, is
 * shared by users, tokens, images, records, videos and tickets. The handlers that change or read
 * posted state are mostly synchronized on the instance, and the crowd-weather records are
 * synchronized on their own map. A handler that throws NotFound makes the call fail as not found,
 * and user(req) throws unless uId and accessToken name a signed-in user.
 */
package stubs;

import static stubs.StubServer.ENC;
import static stubs.StubServer.PLAIN;
import static stubs.StubServer.ZIP;
import static stubs.StubServer.prefix;
import static stubs.StubServer.route;

import cn.com.dallanor.util.DecStr;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-ins for the library's remote services, behind StubServer: weather data, search and
 * location from stubs/data/areas.json; versions, notices, news, shows, value-added services and
 * videos from stubs/data/services.json; everything posted (feedback, reports, scenes, comments,
 * lauds, crowd-weather records, videos, wishes, subscriptions, booked cities and indexes, scores,
 * statistics) is kept in memory, per user where the call names one. Sign-in is a plain stand-in,
 * ads answer none, and the licence server (appManage) always refuses.
 */
class Services {

	/** The application id and its prefix that WeatherAPI.getGeo signs with. */
	private static final String APP_ID = "YOUR_APP_ID";

	private final int pushPort;
	private final JSONArray areas;
	private final JSONObject data;
	private final AtomicLong ids = new AtomicLong(1000);

	final List<JSONObject> statUploads = Collections.synchronizedList(new ArrayList<JSONObject>());
	final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> errorReports = new ArrayList<JSONObject>();
	private final List<JSONObject> questionnaires = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> dailyPush = new HashMap<String, JSONObject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, JSONObject> portraits = new HashMap<String, JSONObject>();
	private final List<JSONObject> scenes = new ArrayList<JSONObject>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, Set<String>> lauds = new HashMap<String, Set<String>>();
	private final Map<Long, JSONObject> crowdRecords = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> videos = new ArrayList<JSONObject>();
	private final Map<String, Long> lotteryTickets = new HashMap<String, Long>();
	private final Map<Long, JSONObject> wishes = new HashMap<Long, JSONObject>();

	private static class User {
		String uId, userName, password, token, email = "", cellphone = "", province = "10101", nickName;
		JSONObject info = new JSONObject();
		Set<String> cities = new LinkedHashSet<String>(), indexes = new LinkedHashSet<String>(),
				subscribes = new LinkedHashSet<String>();
		List<JSONObject> scores = new ArrayList<JSONObject>();
	}

	Services(int pushPort) throws Exception {
		this.pushPort = pushPort;
		this.areas = (JSONArray) StubServer.readJson("areas.json");
		this.data = (JSONObject) StubServer.readJson("services.json");
	}

	void register() {
		// licence server: always refuses
		route("/appManage", ENC, req -> status("FAILURE").put("message", "licence refused"));
		// push agent: this machine and the push server's port
		route("/gpns/sender/get-ip.do", PLAIN, req -> status("SUCCESS")
				.put("data", new JSONObject().put("HOST", "127.0.0.1").put("PORT", pushPort)));

		// app
		route("/second/feedback/upload", ENC, this::feedback);
		route("/app/log", ENC, req -> keep(errorReports, req.json));
		route("/second/survey/upload.do", ENC, req -> keep(questionnaires, req.json.getJSONObject("data")));
		route("/smartWeather", ENC, this::smartWeather);
		route("/second/version/plugin/check", ENC, this::pluginCheck);
		route("/metaData", ENC | ZIP, this::metaData);
		route("/second/splash/get.do", ENC, this::splash);
		route("/second/ads/get-ad.do", ENC, req -> status("SUCCESS").put("data", new JSONArray()));
		route("/second/notice/get.do", ENC, this::notice);
		route("/cwinfocenterf/custom/client/set.do", ENC, this::dailyPush);
		route("/area/search", ENC, req -> search(req, "city"));
		route("/second/area/town/search.do", ENC, req -> search(req, "town"));

		// weather data
		prefix("/cwapidata/", ENC | ZIP, req -> weather(req, "weather"));
		prefix("/cwapidatanew/", ENC | ZIP, req -> weather(req, "weather"));
		prefix("/adisubdata/", ENC | ZIP, req -> weather(req, "media"));
		prefix("/cityclimate/", ENC | ZIP, req -> weather(req, "climate"));
		route("/adidata/hotcity.html", ENC | ZIP, this::hotCities);
		prefix("/calendar/", ENC | ZIP, this::almanac);
		prefix("/adinews/", ENC | ZIP, this::news);
		route("/ag9/", PLAIN, this::geo);
		route("/g/ChinaWeather.php", ENC, this::geoByIp);

		// statistics, over https
		route("/statInterface", ENC, req -> {
			statUploads.add(req.json);
			return status("SUCCESS").put("count", statUploads.size());
		});

		// users
		route("/mobile/register", ENC, this::register);
		route("/mobile/login", ENC, this::login);
		route("/mobile/thirdpartylogin", ENC, this::thirdPartyLogin);
		route("/mobile/changePsw", ENC, this::changePassword);
		route("/mobile/getInfo", ENC, req -> userInfo(user(req)));
		route("/mobile/updateInfo", ENC, this::updateInfo);
		route("/mobile/bindingEmail", ENC, req -> {
			User user = user(req);
			user.email = req.json.getString("email");
			return userInfo(user);
		});
		route("/mobile/addCity", ENC, req -> book(user(req).cities, req.json.getJSONArray("cityId"), true));
		route("/mobile/deleteCity", ENC, req -> book(user(req).cities, req.json.getJSONArray("cityId"), false));
		route("/mobile/addIndex", ENC, req -> book(user(req).indexes, req.json.getJSONArray("index"), true));
		route("/mobile/deleteIndex", ENC, req -> book(user(req).indexes, req.json.getJSONArray("index"), false));
		route("/mobile/addSubscribe", ENC, req -> book(user(req).subscribes, req.json.getJSONArray("serviceIds"), true));
		route("/mobile/deleteSubscribe", ENC, req -> book(user(req).subscribes, req.json.getJSONArray("serviceIds"), false));
		route("/mobile/subscribes", ENC, req -> status("SUCCESS").put("data", vas(null, user(req))));
		route("/mobile/score/add.do", ENC, this::addScore);
		route("/mobile/score/history.do", ENC, this::scoreHistory);
		route("/value-add/get-service", ENC, req -> status("SUCCESS")
				.put("data", vas(req.json.optString("provinceId"), users.get(req.json.optString("uId")))));

		// portraits, scenes, comments and lauds
		route("/portrait/upload", ENC, this::uploadPortrait);
		route("/portrait/local", ENC, req -> {
			requireField(req, "uid");
			portraits.put(req.json.getString("uid"), new JSONObject().put("mode", "local")
					.put("imageTag", req.json.getString("imageTag")));
			return new JSONObject().put("result", "1");
		});
		route("/portrait/query", ENC, req -> {
			JSONObject portrait = portraits.get(req.json.optString("uid"));
			return portrait == null ? new JSONObject().put("result", "0")
					: new JSONObject(portrait.toString()).put("result", "1");
		});
		route("/scene/upload", ENC, this::uploadScene);
		route("/scene/query", ENC, this::scenes);
		route("/comment/upload", ENC, this::uploadComment);
		route("/comment/query", ENC, req -> new JSONObject().put("result", "1").put("comments",
				page(comments.getOrDefault(req.json.getString("imageName"), new ArrayList<JSONObject>()),
						parseInt(req.json.optString("offset")), req.json.getInt("limit"))));
		route("/scene/opinionStatistics", ENC, this::opinionStatistics);
		route("/laud/upload", ENC, this::laud);
		route("/laud/inspectLauded", ENC, this::inspectLauded);

		// real shows
		route("/second/real-show/get-types.do", ENC, req -> status("SUCCESS").put("data", data.getJSONArray("showTypes")));
		route("/second/real-show/get-list.do", ENC, this::showList);
		route("/second/real-show/get-detail.do", ENC, this::showDetail);
		route("/second/real-show/get-updatemsg.do", ENC, this::showUpdates);

		// crowd weather
		route("/second/crowd-weather/upload2.do", ENC, this::uploadCrowdWeather);
		route("/second/crowd-weather/getmyweather.do", ENC, req -> crowdList(req, "uId", null));
		route("/second/crowd-weather/delete.do", ENC, req -> {
			synchronized (crowdRecords) {
				return status(crowdRecords.remove(req.json.getLong("id")) != null ? "SUCCESS" : "FAILURE");
			}
		});
		route("/second/crowd-weather/stats.do", ENC, this::crowdStats);
		route("/second/crowd-weather/stats/detail.do", ENC, req -> crowdList(req, "areaId", "code"));

		// videos and wishes
		route("/cw-video-f/api/video/upload.do", PLAIN, this::uploadVideo);
		route("/cw-video-f/api/video/news.do", PLAIN, req -> videoList(req, null, null));
		route("/cw-video-f/api/video/normal.do", PLAIN, req -> videoList(req, req.json.optString("userId"), req.json.optInt("category")));
		route("/cw-video-f/api/video/anchor.do", PLAIN, this::anchorVideos);
		route("/cw-video-f/api/wish/lottery.do", PLAIN, this::lottery);
		route("/cw-video-f/api/wish/anchors.do", PLAIN, this::anchors);
		route("/cw-video-f/api/wish/order.do", PLAIN, this::wish);
	}

	// ---- helpers

	private static JSONObject status(String status) throws Exception {
		return new JSONObject().put("status", status);
	}

	private synchronized JSONObject keep(List<JSONObject> store, JSONObject item) throws Exception {
		long id = ids.incrementAndGet();
		store.add(new JSONObject(item.toString()).put("id", id));
		return status("SUCCESS").put("data", new JSONObject().put("id", id).put("count", store.size()));
	}

	private static void requireField(StubServer.Req req, String name) {
		if (req.json.optString(name).isEmpty()) {
			throw new IllegalArgumentException(name + " is missing");
		}
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONArray page(List<JSONObject> items, int start, int limit) {
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < items.size() && page.length() < limit; i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** -1, 0 or 1 as version a is older, the same or newer than b ("2.6.8" against "2.7"). */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private JSONObject area(String id) throws Exception {
		for (int i = 0; i < areas.length(); i++) {
			if (areas.getJSONObject(i).getString("id").equals(id)) {
				return areas.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- app

	private JSONObject feedback(StubServer.Req req) throws Exception {
		JSONObject item = req.json.getJSONObject("data");
		if (item.optString("content").isEmpty()) {
			return status("FAILURE").put("message", "content is missing");
		}
		return keep(feedback, item);
	}

	private Object smartWeather(StubServer.Req req) throws Exception {
		String method = req.json.getString("method");
		if ("uuid".equals(method)) {
			return String.valueOf(100000000000000L + ids.incrementAndGet());
		}
		if (!"upgrade".equals(method)) {
			return status("FAILURE").put("message", "unknown method " + method);
		}
		JSONObject app = data.getJSONObject("app");
		String version = req.json.getJSONObject("param").optString("softwareVersion");
		boolean update = compareVersions(version, app.getString("latestVersion")) < 0;
		JSONObject answer = new JSONObject().put("update", update).put("version", app.getString("latestVersion"));
		if (update) {
			answer.put("url", app.getString("url")).put("note", app.getString("note"));
		}
		return status("SUCCESS").put("data", answer);
	}

	private JSONObject pluginCheck(StubServer.Req req) throws Exception {
		JSONObject query = req.json.getJSONObject("data");
		JSONObject plugin = data.getJSONObject("plugins").optJSONObject(query.optString("id"));
		if (plugin == null) {
			return status("FAILURE").put("message", "unknown plugin");
		}
		boolean update = compareVersions(query.optString("version"), plugin.getString("version")) < 0;
		JSONObject answer = new JSONObject().put("update", update).put("version", plugin.getString("version"));
		if (update) {
			answer.put("url", plugin.getString("url"));
		}
		return status("SUCCESS").put("data", answer);
	}

	private JSONObject metaData(StubServer.Req req) throws Exception {
		JSONObject meta = new JSONObject(data.getJSONObject("metaData").toString());
		String version = (String) meta.remove("version");
		if (version.equals(req.json.optString("version"))) {
			return new JSONObject().put("type", "noUpdate");
		}
		return meta.put("profile", new JSONObject().put("version", version)
				.put("provinceVersion", req.json.optString("provinceId"))
				.put("softwareVersion", req.json.optString("softwareVersion")));
	}

	private JSONObject splash(StubServer.Req req) throws Exception {
		JSONObject query = req.json.getJSONObject("data");
		List<String> excluded = java.util.Arrays.asList(query.optString("excludeId").split(","));
		JSONArray answer = new JSONArray();
		JSONArray splashes = data.getJSONArray("splashes");
		for (int i = 0; i < splashes.length(); i++) {
			JSONObject splash = splashes.getJSONObject(i);
			String cityId = splash.getString("cityId");
			if (!excluded.contains(splash.getString("id"))
					&& (cityId.isEmpty() || cityId.equals(query.optString("cityId")))) {
				answer.put(splash);
			}
		}
		return status("SUCCESS").put("data", answer);
	}

	private JSONObject notice(StubServer.Req req) throws Exception {
		long after = req.json.optLong("id");
		JSONObject page = req.json.getJSONObject("page");
		List<JSONObject> newer = new ArrayList<JSONObject>();
		JSONArray notices = data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getLong("id") > after) {
				newer.add(notices.getJSONObject(i));
			}
		}
		return status("SUCCESS").put("data", page(newer, page.getInt("start"), page.getInt("limit")));
	}

	private synchronized JSONObject dailyPush(StubServer.Req req) throws Exception {
		JSONObject time = req.json.getJSONObject("pushTime");
		for (String key : new String[] { "t1", "t2" }) {
			int hour = time.getInt(key);
			if (hour < 0 || hour > 23) {
				return status("FAILURE").put("message", key + " must be an hour, 0 to 23");
			}
		}
		dailyPush.put(req.json.optString("userId"), req.json);
		return status("SUCCESS").put("data", req.json);
	}

	private JSONObject search(StubServer.Req req, String type) throws Exception {
		JSONObject condition = req.json.getJSONObject("condition");
		JSONObject pagination = req.json.getJSONObject("pagination");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			if (type.equals(area.getString("type")) && matches(area, condition)) {
				found.add(new JSONObject().put("id", area.getString("id")).put("nameZh", area.getString("nameZh"))
						.put("nameEn", area.getString("nameEn")).put("postCode", area.getString("postCode"))
						.put("telCode", area.getString("telCode")));
			}
		}
		return status("SUCCESS").put("total", found.size())
				.put("data", page(found, pagination.getInt("start"), pagination.getInt("limit")));
	}

	private static boolean matches(JSONObject area, JSONObject condition) throws Exception {
		String[][] fields = { { "nameZh", "nameZh" }, { "nameEn", "nameEn" }, { "areaId", "id" },
				{ "postCode", "postCode" }, { "telCode", "telCode" } };
		for (String[] field : fields) {
			String wanted = condition.optString(field[0]);
			if (!wanted.isEmpty() && !area.getString(field[1]).toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT))) {
				return false;
			}
		}
		String keyWord = condition.optString("keyWord").toLowerCase(Locale.ROOT);
		if (keyWord.isEmpty()) {
			return true;
		}
		for (String[] field : fields) {
			if (area.getString(field[1]).toLowerCase(Locale.ROOT).contains(keyWord)) {
				return true;
			}
		}
		return false;
	}

	// ---- weather data

	/** "/cwapidata/zh_cn/101010100.html", or "/cwapidata/??zh_cn/101010100.html,en/101020100.html" */
	private Object weather(StubServer.Req req, String section) throws Exception {
		if (req.rawQuery != null && req.rawQuery.startsWith("?")) {
			List<byte[]> parts = new ArrayList<byte[]>();
			for (String file : req.rawQuery.substring(1).split(",")) {
				JSONObject area = area(file.replaceAll("^.*/|\\.html$", ""));
				if (area == null || !area.has(section)) {
					throw new StubServer.NotFound(file);
				}
				parts.add(area.getJSONObject(section).toString().getBytes(StandardCharsets.UTF_8));
			}
			return StubServer.parts(parts, ENC | ZIP);
		}
		JSONObject area = area(req.path.replaceAll("^.*/|\\.html$", ""));
		if (area == null || !area.has(section)) {
			throw new StubServer.NotFound(req.path);
		}
		return area.getJSONObject(section);
	}

	private JSONArray hotCities(StubServer.Req req) throws Exception {
		JSONArray hot = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			if (area.optBoolean("hot")) {
				hot.put(new JSONObject().put("id", area.getString("id")).put("nameZh", area.getString("nameZh"))
						.put("nameEn", area.getString("nameEn")));
			}
		}
		return hot;
	}

	/** "/calendar/2026/12/13.htm": the day's place in its week and year. */
	private JSONObject almanac(StubServer.Req req) throws Exception {
		String[] parts = req.path.replaceAll("^/calendar/|\\.htm$", "").split("/");
		LocalDate date;
		try {
			date = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (RuntimeException e) {
			throw new StubServer.NotFound(req.path);
		}
		return new JSONObject().put("date", date.toString())
				.put("week", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA))
				.put("weekEn", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
				.put("dayOfYear", date.getDayOfYear()).put("leapYear", date.isLeapYear());
	}

	/** "/adinews/101/2.html" is page 2 of category 101; "/adinews/101/n1001.html" an article. */
	private JSONObject news(StubServer.Req req) throws Exception {
		String[] parts = req.path.replaceAll("^/adinews/|\\.html$", "").split("/");
		JSONArray articles = data.getJSONObject("news").optJSONArray(parts[0]);
		if (articles == null || parts.length != 2) {
			throw new StubServer.NotFound(req.path);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < articles.length(); i++) {
			JSONObject article = articles.getJSONObject(i);
			if (article.getString("id").equals(parts[1])) {
				return article;
			}
			list.add(new JSONObject().put("id", article.getString("id")).put("title", article.getString("title")));
		}
		if (!parts[1].matches("[1-9][0-9]*")) {
			throw new StubServer.NotFound(req.path);
		}
		int size = data.getInt("newsPageSize");
		return new JSONObject().put("category", parts[0]).put("page", parseInt(parts[1])).put("total", list.size())
				.put("data", page(list, (parseInt(parts[1]) - 1) * size, size));
	}

	/** Checks the URL's signature, then answers the area nearest to lon and lat. */
	private JSONObject geo(StubServer.Req req) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : req.rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String signed = String.format("http://%s%s?lon=%s&lat=%s&date=%s&appid=%s", req.host, req.path,
				query.get("lon"), query.get("lat"), query.get("date"), APP_ID);
		String key = Base64.getEncoder().encodeToString(DecStr.getSignature(signed));
		if (!key.equals(query.get("key")) || !APP_ID.substring(0, 6).equals(query.get("appid"))) {
			return status("2").put("message", "bad signature");
		}
		double lon, lat;
		try {
			lon = Double.parseDouble(query.get("lon"));
			lat = Double.parseDouble(query.get("lat"));
		} catch (RuntimeException e) {
			return status("1").put("message", "bad location");
		}
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			double d = Math.pow(area.getDouble("lon") - lon, 2) + Math.pow(area.getDouble("lat") - lat, 2);
			if (d < best) {
				best = d;
				nearest = area;
			}
		}
		return status("0").put("geo", new JSONObject().put("id", nearest.getString("id"))
				.put("name", nearest.getString("nameZh")).put("nameEn", nearest.getString("nameEn")));
	}

	private JSONObject geoByIp(StubServer.Req req) throws Exception {
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			if (req.remoteAddress.equals(area.optString("ip"))) {
				return status("SUCCESS").put("cityId", area.getString("id")).put("ip", req.remoteAddress);
			}
		}
		return status("FAILURE").put("ip", req.remoteAddress);
	}

	// ---- users (a plain sign-in stand-in)

	private static JSONObject failure(String message) throws Exception {
		return new JSONObject().put("result", new JSONObject().put("status", "failure").put("message", message));
	}

	private synchronized JSONObject register(StubServer.Req req) throws Exception {
		String userName = req.json.optString("userName");
		if (userName.isEmpty() || req.json.optString("password").isEmpty()) {
			return failure("user name and password are needed");
		}
		for (User user : users.values()) {
			if (userName.equals(user.userName)) {
				return failure("user exists");
			}
		}
		User user = new User();
		user.uId = "u" + ids.incrementAndGet();
		user.userName = userName;
		user.nickName = userName;
		user.password = req.json.getString("password");
		user.email = req.json.optString("email");
		user.cellphone = req.json.optString("cellphone");
		users.put(user.uId, user);
		return new JSONObject().put("result", new JSONObject().put("status", "success")
				.put("data", new JSONObject().put("uId", user.uId).put("userName", userName)));
	}

	private JSONObject signedIn(User user, String provinceKey) throws Exception {
		user.token = "t" + ids.incrementAndGet();
		JSONObject data = new JSONObject().put("userName", user.userName).put("nickName", user.nickName)
				.put("uId", user.uId).put("groupId", new JSONArray().put(1)).put(provinceKey, user.province)
				.put("vip", 0);
		return new JSONObject().put("accessToken", user.token).put("result", new JSONObject()
				.put("status", "success").put("expireTime", LocalDate.now().plusDays(30).toString()).put("data", data));
	}

	private synchronized JSONObject login(StubServer.Req req) throws Exception {
		for (User user : users.values()) {
			if (user.userName.equals(req.json.optString("userName"))
					&& user.password.equals(req.json.optString("password"))) {
				return signedIn(user, "belongProvince");
			}
		}
		return failure("wrong user name or password");
	}

	/** Any third-party account is accepted. */
	private synchronized JSONObject thirdPartyLogin(StubServer.Req req) throws Exception {
		String uId = "tp" + req.json.getInt("type") + "_" + req.json.getString("openId");
		User user = users.get(uId);
		if (user == null) {
			user = new User();
			user.uId = uId;
			user.userName = uId;
			user.nickName = uId;
			user.password = "";
			users.put(uId, user);
		}
		return signedIn(user, "province");
	}

	/** The user that uId and accessToken name together; else the call fails. */
	private synchronized User user(StubServer.Req req) {
		User user = users.get(req.json.optString("uId"));
		if (user == null || user.token == null || !user.token.equals(req.json.optString("accessToken"))) {
			throw new IllegalArgumentException("not signed in");
		}
		return user;
	}

	private synchronized JSONObject changePassword(StubServer.Req req) throws Exception {
		User user = user(req);
		if (!user.password.equals(req.json.optString("oldPassword")) || req.json.optString("newPassword").isEmpty()) {
			return status("FAILURE").put("message", "wrong password");
		}
		user.password = req.json.getString("newPassword");
		return status("SUCCESS");
	}

	private synchronized JSONObject userInfo(User user) throws Exception {
		JSONObject info = new JSONObject(user.info.toString()).put("uId", user.uId).put("userName", user.userName)
				.put("nickName", user.nickName).put("email", user.email).put("cellphone", user.cellphone)
				.put("province", user.province);
		return status("SUCCESS").put("data", info);
	}

	private synchronized JSONObject updateInfo(StubServer.Req req) throws Exception {
		User user = user(req);
		JSONObject update = req.json.getJSONObject("data");
		for (java.util.Iterator<String> keys = update.keys(); keys.hasNext();) {
			String key = keys.next();
			if ("nickName".equals(key)) {
				user.nickName = update.getString(key);
			} else if (!"uId".equals(key) && !"userName".equals(key)) {
				user.info.put(key, update.get(key));
			}
		}
		return userInfo(user);
	}

	private synchronized JSONObject book(Set<String> booked, JSONArray ids, boolean add) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (add) {
				booked.add(ids.getString(i));
			} else {
				booked.remove(ids.getString(i));
			}
		}
		return status("SUCCESS").put("data", new JSONArray(booked));
	}

	private synchronized JSONObject addScore(StubServer.Req req) throws Exception {
		User user = user(req);
		user.scores.add(new JSONObject().put("score", req.json.getInt("score"))
				.put("comment", req.json.optString("comment")).put("action", req.json.optString("action")));
		return status("SUCCESS").put("data", new JSONObject().put("total", total(user)));
	}

	private synchronized JSONObject scoreHistory(StubServer.Req req) throws Exception {
		User user = user(req);
		return status("SUCCESS").put("total", total(user))
				.put("data", page(user.scores, req.json.getInt("start"), req.json.getInt("limit")));
	}

	private static int total(User user) throws Exception {
		int total = 0;
		for (JSONObject score : user.scores) {
			total += score.getInt("score");
		}
		return total;
	}

	/** The value-added services of a province (all when null), marked as the user subscribed. */
	private synchronized JSONArray vas(String provinceId, User user) throws Exception {
		JSONArray answer = new JSONArray();
		JSONArray all = data.getJSONArray("vas");
		for (int i = 0; i < all.length(); i++) {
			JSONObject service = all.getJSONObject(i);
			JSONArray provinces = service.getJSONArray("provinces");
			boolean inProvince = provinceId == null || provinces.length() == 0
					|| provinces.toString().contains("\"" + provinceId + "\"");
			boolean subscribed = user != null && user.subscribes.contains(String.valueOf(service.getInt("id")));
			if (inProvince && (provinceId != null || subscribed)) {
				answer.put(new JSONObject(service.toString()).put("subscribed", subscribed));
			}
		}
		return answer;
	}

	// ---- portraits, scenes, comments, lauds

	private synchronized JSONObject uploadPortrait(StubServer.Req req) throws Exception {
		requireField(req, "uid");
		if (!req.files.containsKey("image")) {
			return new JSONObject().put("result", "0").put("message", "no image");
		}
		String imageName = "p" + ids.incrementAndGet();
		portraits.put(req.json.getString("uid"), new JSONObject().put("mode", "upload").put("imageName", imageName)
				.put("imageSuffix", req.json.optString("imageSuffix")).put("size", req.files.get("image").length));
		return new JSONObject().put("result", "1").put("imageName", imageName);
	}

	private synchronized JSONObject uploadScene(StubServer.Req req) throws Exception {
		if (!req.files.containsKey("image")) {
			return new JSONObject().put("result", "0").put("message", "no image");
		}
		String uid = req.json.optString("uid");
		JSONObject scene = new JSONObject().put("imageName", "s" + ids.incrementAndGet())
				.put("imageSuffix", req.json.optString("imageSuffix")).put("extra", req.json.optString("extra"))
				.put("uid", uid).put("size", req.files.get("image").length);
		if (req.files.containsKey("voice")) {
			scene.put("voiceName", "v" + ids.incrementAndGet()).put("voiceSuffix", req.json.optString("voiceSuffix"));
		}
		JSONObject portrait = portraits.get(uid);
		JSONObject memberInfo = new JSONObject().put("uid", uid);
		if (portrait != null && "upload".equals(portrait.getString("mode"))) {
			memberInfo.put("icon", new JSONObject().put("imageName", portrait.getString("imageName"))
					.put("imageSuffix", portrait.getString("imageSuffix")).toString());
		}
		scene.put("memberInfo", memberInfo);
		scenes.add(0, scene);
		return new JSONObject().put("result", "1").put("imageName", scene.getString("imageName"));
	}

	/** Newest first; only the named user's when uid is given. */
	private synchronized JSONObject scenes(StubServer.Req req) throws Exception {
		String uid = req.json.optString("uid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject scene : scenes) {
			if (uid.isEmpty() || uid.equals(scene.getString("uid"))) {
				found.add(new JSONObject(scene.toString()));
			}
		}
		return new JSONObject().put("result", "1")
				.put("scenes", page(found, parseInt(req.json.optString("offset")), req.json.getInt("limit")));
	}

	private synchronized JSONObject scene(String imageName) throws Exception {
		for (JSONObject scene : scenes) {
			if (scene.getString("imageName").equals(imageName)) {
				return scene;
			}
		}
		return null;
	}

	private synchronized JSONObject uploadComment(StubServer.Req req) throws Exception {
		String imageName = req.json.optString("imageName");
		if (scene(imageName) == null) {
			return new JSONObject().put("result", "0").put("message", "no such scene");
		}
		JSONObject comment = new JSONObject().put("id", ids.incrementAndGet()).put("uid", req.json.optString("uid"))
				.put("commentType", req.json.optString("commentType")).put("content", req.json.optString("content"))
				.put("extra", req.json.optString("extra"));
		if (req.files.containsKey("voice")) {
			comment.put("voiceName", "v" + ids.incrementAndGet()).put("voiceSuffix", req.json.optString("voiceSuffix"));
		}
		comments.computeIfAbsent(imageName, k -> new ArrayList<JSONObject>()).add(comment);
		return new JSONObject().put("result", "1").put("id", comment.getLong("id"));
	}

	private synchronized JSONObject opinionStatistics(StubServer.Req req) throws Exception {
		JSONArray names = req.json.getJSONArray("imageNames");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			answer.put(new JSONObject().put("imageName", name)
					.put("comments", comments.getOrDefault(name, Collections.<JSONObject>emptyList()).size())
					.put("lauds", lauds.getOrDefault(name, Collections.<String>emptySet()).size()));
		}
		return new JSONObject().put("result", "1").put("data", answer);
	}

	private synchronized JSONObject laud(StubServer.Req req) throws Exception {
		String imageName = req.json.optString("imageName");
		if (scene(imageName) == null) {
			return new JSONObject().put("result", "0").put("message", "no such scene");
		}
		Set<String> who = lauds.computeIfAbsent(imageName, k -> new LinkedHashSet<String>());
		if (!who.add(req.json.optString("uid"))) {
			return new JSONObject().put("result", "0").put("message", "lauded already");
		}
		return new JSONObject().put("result", "1").put("lauds", who.size());
	}

	private synchronized JSONObject inspectLauded(StubServer.Req req) throws Exception {
		JSONArray names = req.json.getJSONArray("imageNames");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			answer.put(new JSONObject().put("imageName", name).put("lauded",
					lauds.getOrDefault(name, Collections.<String>emptySet()).contains(req.json.optString("uid"))));
		}
		return new JSONObject().put("result", "1").put("data", answer);
	}

	// ---- real shows

	private JSONObject showList(StubServer.Req req) throws Exception {
		JSONObject query = req.json.getJSONObject("data");
		JSONArray types = query.optJSONArray("type");
		JSONArray shows = data.getJSONArray("shows");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < shows.length(); i++) {
			JSONObject show = shows.getJSONObject(i);
			boolean typeMatches = types == null || types.length() == 0
					|| types.toString().contains("\"" + show.getString("type") + "\"");
			boolean genderMatches = !query.has("gender") || query.getInt("gender") == show.getInt("gender");
			if (typeMatches && genderMatches) {
				answer.put(new JSONObject().put("id", show.getString("id")).put("type", show.getString("type"))
						.put("title", show.getString("title")));
			}
		}
		return status("SUCCESS").put("data", answer);
	}

	private JSONObject showDetail(StubServer.Req req) throws Exception {
		String id = req.json.getJSONObject("data").optString("id");
		JSONArray shows = data.getJSONArray("shows");
		for (int i = 0; i < shows.length(); i++) {
			if (shows.getJSONObject(i).getString("id").equals(id)) {
				return status("SUCCESS").put("data", shows.getJSONObject(i));
			}
		}
		return status("FAILURE").put("message", "no such show");
	}

	/** For each {type, id} asked: the shows of that type newer than id. */
	private JSONObject showUpdates(StubServer.Req req) throws Exception {
		JSONArray asked = req.json.getJSONArray("data");
		JSONArray shows = data.getJSONArray("shows");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject ask = asked.getJSONObject(i);
			JSONArray newer = new JSONArray();
			for (int j = 0; j < shows.length(); j++) {
				JSONObject show = shows.getJSONObject(j);
				if (show.getString("type").equals(ask.optString("type"))
						&& parseInt(show.getString("id")) > parseInt(ask.optString("id"))) {
					newer.put(show.getString("id"));
				}
			}
			answer.put(new JSONObject().put("type", ask.optString("type")).put("count", newer.length()).put("ids", newer));
		}
		return status("SUCCESS").put("data", answer);
	}

	// ---- crowd weather

	private JSONObject uploadCrowdWeather(StubServer.Req req) throws Exception {
		requireField(req, "areaId");
		requireField(req, "code");
		long id = ids.incrementAndGet();
		JSONObject record = new JSONObject(req.json.toString()).put("id", id).put("images", req.files.size());
		synchronized (crowdRecords) {
			crowdRecords.put(id, record);
		}
		return status("SUCCESS").put("data", new JSONObject().put("id", id));
	}

	/** The records whose field equals the request's (and whose second field too, when named). */
	private JSONObject crowdList(StubServer.Req req, String field, String field2) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (crowdRecords) {
			for (JSONObject record : crowdRecords.values()) {
				if (record.optString(field).equals(req.json.optString(field))
						&& (field2 == null || record.optString(field2).equals(req.json.optString(field2)))) {
					found.add(record);
				}
			}
		}
		return status("SUCCESS").put("total", found.size())
				.put("data", page(found, req.json.getInt("start"), req.json.getInt("limit")));
	}

	private JSONObject crowdStats(StubServer.Req req) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		synchronized (crowdRecords) {
			for (JSONObject record : crowdRecords.values()) {
				if (record.optString("areaId").equals(req.json.optString("areaId"))) {
					counts.merge(record.optString("code"), 1, Integer::sum);
				}
			}
		}
		JSONArray answer = new JSONArray();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			answer.put(new JSONObject().put("code", count.getKey()).put("count", count.getValue()));
		}
		return status("SUCCESS").put("data", answer);
	}

	// ---- videos and wishes

	private synchronized JSONObject uploadVideo(StubServer.Req req) throws Exception {
		if (!req.files.containsKey("video")) {
			return status("FAILURE").put("message", "no video");
		}
		long id = ids.incrementAndGet();
		videos.add(0, new JSONObject(req.json.toString()).put("id", id).put("size", req.files.get("video").length));
		return status("SUCCESS").put("data", new JSONObject().put("id", id));
	}

	/** The uploaded videos, newest first: all, or one user's of one category. */
	private synchronized JSONObject videoList(StubServer.Req req, String userId, Integer category) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject video : videos) {
			if (userId == null || (userId.equals(video.optString("userId")) && category == video.optInt("category"))) {
				found.add(video);
			}
		}
		return status("SUCCESS").put("total", found.size())
				.put("data", page(found, req.json.getInt("start"), req.json.getInt("limit")));
	}

	private JSONObject anchorVideos(StubServer.Req req) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("anchorVideos");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("category") == req.json.getInt("category")) {
				found.add(all.getJSONObject(i));
			}
		}
		return status("SUCCESS").put("total", found.size())
				.put("data", page(found, req.json.getInt("start"), req.json.getInt("limit")));
	}

	/** One ticket for a wish per user. */
	private synchronized JSONObject lottery(StubServer.Req req) throws Exception {
		String userId = req.json.optString("userId");
		if (userId.isEmpty() || lotteryTickets.containsKey(userId)) {
			return status("FAILURE").put("message", userId.isEmpty() ? "not signed in" : "drawn already");
		}
		long ticket = ids.incrementAndGet();
		lotteryTickets.put(userId, ticket);
		return status("SUCCESS").put("data", new JSONObject().put("id", ticket));
	}

	private synchronized JSONObject anchors(StubServer.Req req) throws Exception {
		JSONArray answer = new JSONArray();
		JSONArray all = data.getJSONArray("anchors");
		for (int i = 0; i < all.length(); i++) {
			JSONObject anchor = new JSONObject(all.getJSONObject(i).toString());
			int count = 0;
			for (JSONObject wish : wishes.values()) {
				count += wish.getLong("anchorId") == anchor.getLong("id") ? 1 : 0;
			}
			answer.put(anchor.put("wishes", count));
		}
		return status("SUCCESS").put("data", answer);
	}

	private synchronized JSONObject wish(StubServer.Req req) throws Exception {
		long ticket = req.json.getLong("id");
		long anchorId = req.json.getLong("anchorId");
		boolean anchorExists = false;
		JSONArray anchors = data.getJSONArray("anchors");
		for (int i = 0; i < anchors.length(); i++) {
			anchorExists |= anchors.getJSONObject(i).getLong("id") == anchorId;
		}
		if (!lotteryTickets.containsValue(ticket) || wishes.containsKey(ticket) || !anchorExists) {
			return status("FAILURE").put("message", "no such ticket or anchor");
		}
		wishes.put(ticket, req.json);
		return status("SUCCESS");
	}
}
