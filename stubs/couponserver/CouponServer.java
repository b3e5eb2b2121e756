/*
 * Stands in for the app's coupon server. It answers the protocol of shared/api.md from memory, on
 * the loopback address, starting from the categories, businesses (with their owners' profiles) and
 * coupons in seed.json beside this class. Users sign up; nothing is kept after stop().
 */
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponServer {
	private static final int PAGE_SIZE = 10;
	private static final String[] COUPON_KEYS = {"id", "title", "content", "url", "state_id", "quantity",
			"coupon_code", "create_time", "coupon_file", "thumb_file"};
	private static final String[] BUSINESS_KEYS = {"id", "business_name", "business_type", "latitude", "longitude",
			"contact_no", "qr_code", "web_site", "email", "address", "city", "create_user_id", "create_time",
			"logo_file", "thumb_file"};
	/** The "controller/action" pairs answered 403 without a known auth code. */
	private static final Set<String> LOGIN_NEEDED = new HashSet<>(Arrays.asList("user/logout", "user/profile",
			"user/UpdateProfile", "user/verifyEmail", "user/updateProfilePic", "user/follow", "user/preferences",
			"coupon/like", "coupon/review"));
	private static final Pattern FILE_PATH = Pattern.compile("/files/([1-9]\\d{0,8})\\.jpg");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<JSONObject> users = new ArrayList<>(); // profiles; user id n is at index n - 1
	private final Map<Integer, String> passwords = new HashMap<>();
	private final Map<String, Integer> authCodes = new HashMap<>();
	private final List<String> recoveryMails = new ArrayList<>();
	private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> businesses = new HashMap<>();
	private final Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> followers = new HashMap<>(); // user id -> ids of its followers
	private final Map<Integer, Set<Integer>> likes = new HashMap<>(); // coupon id -> ids of the users who liked it
	private final Map<Integer, Set<Integer>> choices = new HashMap<>(); // user id -> chosen category ids
	private final Map<Integer, List<JSONObject>> comments = new HashMap<>(); // coupon id -> comments, oldest first
	private final List<byte[]> files = new ArrayList<>(); // uploaded pictures; /files/n.jpg is at index n - 1
	private final List<String> fileTypes = new ArrayList<>();
	private int commentCount;

	/** One request: its path after "api/", its query and form fields, and its caller. */
	private static class Request {
		String[] path;
		final Map<String, String> params = new HashMap<>();
		String authCode;
		Integer user; // null for a guest
		String host;
		byte[] image;
		String imageType;

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The N of ".../id/N" or ".../page/N"; -1 when there is none. */
		int number() {
			try {
				return Integer.parseInt(path[3]);
			} catch (RuntimeException e) {
				return -1;
			}
		}
	}

	public CouponServer(int port) throws IOException {
		try {
			seed();
		} catch (JSONException e) {
			throw new IOException("seed.json can not be read", e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		CouponServer server = new CouponServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println(server.baseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + "/";
	}

	private void seed() throws IOException, JSONException {
		JSONObject seed;
		try (InputStream in = CouponServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		JSONArray list = seed.getJSONArray("categories");
		for (int i = 0; i < list.length(); i++) {
			categories.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("businesses");
		for (int i = 0; i < list.length(); i++) {
			JSONObject business = list.getJSONObject(i);
			JSONObject owner = business.getJSONObject("owner");
			JSONObject profile = newProfile(owner.getString("full_name"), owner.getString("email"));
			profile.put("city", business.getString("city"));
			business.put("create_user_id", profile.getInt("id"));
			businesses.put(business.getInt("id"), business);
		}
		list = seed.getJSONArray("coupons");
		for (int i = 0; i < list.length(); i++) {
			coupons.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			respond(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			exchange.close();
		}
	}

	private void respond(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		Matcher file = FILE_PATH.matcher(path);
		if (file.matches() && Integer.parseInt(file.group(1)) <= files.size()) {
			int index = Integer.parseInt(file.group(1)) - 1;
			send(exchange, 200, fileTypes.get(index), files.get(index));
			return;
		}
		String[] parts = path.split("/");
		if (parts.length < 4 || !parts[1].equals("api")) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Request request = new Request();
		request.path = Arrays.copyOfRange(parts, 2, parts.length);
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.authCode = exchange.getRequestHeaders().getFirst("auth_code");
		request.user = authCodes.get(request.authCode);
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
			parseMultipart(body, boundary.group(1), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		String route = request.path[0] + "/" + request.path[1];
		if (LOGIN_NEEDED.contains(route) && request.user == null) {
			send(exchange, 403, "text/plain", new byte[0]);
			return;
		}
		JSONObject answer = answer(route, request, exchange.getRequestMethod().equals("POST"));
		if (answer == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer to one api request, or null for an unknown path. */
	private JSONObject answer(String route, Request r, boolean post) throws JSONException {
		switch (route) {
		case "user/check":
			return r.user == null ? nok("You are not logged in") : ok().put("user_profile", profile(r.user));
		case "user/signup":
			return signup(r);
		case "user/login": {
			Integer id = userByEmail(r.param("LoginForm[username]"));
			if (id == null || !r.param("LoginForm[password]").equals(passwords.get(id))) {
				return nok("Wrong email or password");
			}
			String code = UUID.randomUUID().toString();
			authCodes.put(code, id);
			return ok().put("id", id).put("auth_code", code);
		}
		case "user/recover":
			if (userByEmail(r.param("User[email]")) == null) {
				return nok("No account uses this email");
			}
			recoveryMails.add(r.param("User[email]"));
			return ok().put("success", "A mail to reset your password has been sent");
		case "user/logout":
			authCodes.remove(r.authCode);
			return ok();
		case "user/profile":
			return profileList(r.user);
		case "user/UpdateProfile":
			for (String key : new String[] {"full_name", "phone_no", "email", "gender"}) {
				if (r.params.containsKey("User[" + key + "]")) {
					profile(r.user).put(key, r.param("User[" + key + "]"));
				}
			}
			return profileList(r.user);
		case "user/verifyEmail":
			profile(r.user).put("email_verified", 1);
			return ok().put("success", "Your email has been verified");
		case "user/updateProfilePic": {
			if (r.image == null) {
				return nok("No picture was sent");
			}
			files.add(r.image);
			fileTypes.add(r.imageType);
			String url = (r.host == null ? baseUrl() : "http://" + r.host + "/") + "files/" + files.size() + ".jpg";
			profile(r.user).put("logo_file", url).put("thumb_file", url);
			return ok();
		}
		case "user/follow":
			if (r.number() < 1 || r.number() > users.size()) {
				return nok("There is no such user");
			}
			return set(followers, r.number()).add(r.user) ? ok() : nok("You already follow this user");
		case "user/preferences":
			return post ? savePreferences(r) : preferences(r);
		case "coupon/index":
			return ok().put("list", array(find(r, c -> true)));
		case "coupon/search": {
			String text = r.param("q").toLowerCase(Locale.ROOT);
			List<JSONObject> found = find(r, c -> c.optString("title").toLowerCase(Locale.ROOT).contains(text));
			return found.isEmpty() ? nok("No coupon was found") : ok().put("list", array(found));
		}
		case "coupon/location":
			return location(r);
		case "coupon/view":
		case "coupon/like":
		case "coupon/review":
		case "coupon/comment":
			return coupons.containsKey(r.number()) ? couponAnswer(route, r) : nok("There is no such coupon");
		default:
			return null;
		}
	}

	/** The answer to an action on the known coupon r.number(). */
	private JSONObject couponAnswer(String route, Request r) throws JSONException {
		int id = r.number();
		switch (route) {
		case "coupon/view":
			return ok().put("list", coupon(coupons.get(id), r.user).put("comment", commentList(id)));
		case "coupon/like":
			return set(likes, id).add(r.user) ? ok() : nok("You already liked this coupon");
		case "coupon/review": {
			String text = r.param("Comment[comment]").trim();
			if (text.isEmpty()) {
				return nok("Please write a comment");
			}
			int rate = (int) Math.round(number(r.param("Rating[rate]"), 0));
			commentsOf(id).add(new JSONObject().put("id", ++commentCount).put("comment", text)
					.put("create_time", now()).put("create_user_id", r.user).put("rate", Math.max(1, Math.min(5, rate)))
					.put("coupon_id", id).put("state_id", 1).put("image_file", ""));
			return ok();
		}
		default: // coupon/comment
			return ok().put("list", commentList(id));
		}
	}

	private JSONObject signup(Request r) throws JSONException {
		String email = r.param("User[email]").trim();
		String password = r.param("User[password]");
		if (email.isEmpty() || password.isEmpty()) {
			return nok("Email and password are required");
		}
		if (!password.equals(r.param("User[password_2]"))) {
			return nok("The passwords do not match");
		}
		if (userByEmail(email) != null) {
			return nok("This email is already registered");
		}
		JSONObject profile = newProfile(r.param("User[full_name]"), email);
		profile.put("address1", r.param("User[address_1]")).put("gender", r.param("User[gender]"))
				.put("phone_no", r.param("User[phone_no]"))
				.put("latitude", number(r.param("User[latitude]"), 0))
				.put("longitude", number(r.param("User[longitude]"), 0));
		passwords.put(profile.getInt("id"), password);
		return ok().put("success", "Your account has been created");
	}

	private JSONObject preferences(Request r) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject category : categories.values()) {
			int id = category.getInt("id");
			int count = 0;
			for (JSONObject coupon : coupons.values()) {
				count += coupon.getInt("category_id") == id ? 1 : 0;
			}
			rows.put(new JSONObject().put("id", id).put("category_id", id)
					.put("category_title", category.getString("title"))
					.put("coupon_file", category.getString("coupon_file"))
					.put("state_id", set(choices, r.user).contains(id) ? 1 : 0).put("total_coupon_count", count));
		}
		return ok().put("list", rows);
	}

	private JSONObject savePreferences(Request r) throws JSONException {
		Set<Integer> chosen = set(choices, r.user);
		chosen.clear();
		for (String text : r.param("Preference[category_id]").split(",")) {
			int id = (int) number(text, 0);
			if (categories.containsKey(id)) {
				chosen.add(id);
			}
		}
		return ok();
	}

	/**
	 * Coupons of the category q (its title without spaces, case ignored), with their distance from
	 * the posted point, within User[range] km of it when a range is given, nearest first, a page.
	 */
	private JSONObject location(Request r) throws JSONException {
		String category = r.param("q").replace(" ", "");
		double latitude = number(r.param("Coupon[latitude]"), Double.NaN);
		double longitude = number(r.param("Coupon[longitude]"), Double.NaN);
		double range = number(r.param("User[range]"), Double.NaN);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject coupon : find(r, c -> category.isEmpty() || categories.get(c.optInt("category_id"))
				.optString("title").replace(" ", "").equalsIgnoreCase(category))) {
			int distance = metresAway(r, coupon);
			if (!Double.isNaN(latitude + longitude + range) && (distance < 0 || distance > range * 1000)) {
				continue;
			}
			found.add(coupon);
		}
		found.sort(Comparator.comparingInt(c -> c.optInt("distance")));
		int from = (r.number() - 1) * PAGE_SIZE;
		if (from < 0 || from >= found.size()) {
			return nok("No coupon was found");
		}
		return ok().put("itemCount", found.size())
				.put("list", array(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
	}

	/** The coupon as sent, seen by the caller (null for a guest), at distance 0. */
	private JSONObject coupon(JSONObject seed, Integer caller) throws JSONException {
		int id = seed.getInt("id");
		JSONObject business = businesses.get(seed.getInt("business_id"));
		int owner = business.getInt("create_user_id");
		List<JSONObject> said = commentsOf(id);
		double rates = 0;
		for (JSONObject comment : said) {
			rates += comment.getInt("rate");
		}
		return copy(seed, COUPON_KEYS).put("average_rate", said.isEmpty() ? 0 : rates / said.size())
				.put("islike", set(likes, id).contains(caller) ? "1" : "0").put("like_count", set(likes, id).size())
				.put("distance", 0).put("comment_count", said.size())
				.put("isfollow", set(followers, owner).contains(caller) ? "1" : "0")
				.put("follow_count", set(followers, owner).size()).put("create_user_id", owner)
				.put("business", copy(business, BUSINESS_KEYS)).put("create_user", profile(owner));
	}

	/** The coupons, as the caller sees them, whose seed entries pass keep, at their distance from the posted point. */
	private List<JSONObject> find(Request r, Predicate<JSONObject> keep) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject seed : coupons.values()) {
			if (keep.test(seed)) {
				JSONObject coupon = coupon(seed, r.user);
				found.add(coupon.put("distance", Math.max(0, metresAway(r, coupon))));
			}
		}
		return found;
	}

	/** Metres from the posted point to the coupon's business, -1 when either is not known. */
	private static int metresAway(Request r, JSONObject coupon) throws JSONException {
		double latitude = number(r.param("Coupon[latitude]"), Double.NaN);
		double longitude = number(r.param("Coupon[longitude]"), Double.NaN);
		JSONObject business = coupon.getJSONObject("business");
		double toLatitude = number(business.getString("latitude"), Double.NaN);
		double toLongitude = number(business.getString("longitude"), Double.NaN);
		boolean measured = !Double.isNaN(latitude + longitude + toLatitude + toLongitude);
		return measured ? metres(latitude, longitude, toLatitude, toLongitude) : -1;
	}

	private List<JSONObject> commentsOf(int couponId) {
		return comments.computeIfAbsent(couponId, k -> new ArrayList<>());
	}

	/** The coupon's comments, newest first, each with its writer's present picture. */
	private JSONArray commentList(int couponId) throws JSONException {
		List<JSONObject> said = commentsOf(couponId);
		JSONArray list = new JSONArray();
		for (int i = said.size() - 1; i >= 0; i--) {
			JSONObject comment = said.get(i);
			list.put(comment.put("image_file", profile(comment.getInt("create_user_id")).getString("logo_file")));
		}
		return list;
	}

	private JSONObject newProfile(String name, String email) throws JSONException {
		JSONObject profile = new JSONObject().put("id", users.size() + 1).put("full_name", name).put("email", email)
				.put("phone_no", "").put("gender", "").put("address1", "").put("address2", "").put("city", "")
				.put("country", "").put("latitude", 0).put("longitude", 0).put("logo_file", "").put("thumb_file", "")
				.put("email_verified", 0).put("category_id", 0).put("is_notification", 1).put("coupon_credit", 0)
				.put("create_time", now()).put("role_id", 2);
		users.add(profile);
		return profile;
	}

	private JSONObject profile(int id) {
		return users.get(id - 1);
	}

	private JSONObject profileList(int id) throws JSONException {
		return ok().put("list", new JSONArray().put(profile(id)));
	}

	private Integer userByEmail(String email) throws JSONException {
		for (JSONObject profile : users) {
			if (profile.getString("email").equalsIgnoreCase(email.trim())) {
				return profile.getInt("id");
			}
		}
		return null;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "OK");
	}

	private static JSONObject nok(String error) throws JSONException {
		return new JSONObject().put("status", "NOK").put("error", error);
	}

	private static JSONObject copy(JSONObject from, String[] keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	private static JSONArray array(List<JSONObject> items) {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return array;
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
		return map.computeIfAbsent(key, k -> new HashSet<>());
	}

	private static double number(String text, double fallback) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Haversine distance in whole metres, the earth's radius taken as 6371 km. */
	private static int metres(double latitude1, double longitude1, double latitude2, double longitude2) {
		double a = Math.pow(Math.sin(Math.toRadians(latitude2 - latitude1) / 2), 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.pow(Math.sin(Math.toRadians(longitude2 - longitude1) / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	/** Text parts go to the params; the User[image_file] part is the request's image. */
	private static void parseMultipart(byte[] body, String boundary, Request r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			String head = split < 0 ? "" : part.substring(0, split);
			Matcher name = PART_NAME.matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2))
					.getBytes(StandardCharsets.ISO_8859_1);
			if (!head.contains("filename=")) {
				r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			} else if (name.group(1).equals("User[image_file]")) {
				Matcher type = PART_TYPE.matcher(head);
				r.image = content;
				r.imageType = type.find() ? type.group(1).trim() : "image/jpeg";
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			exchange.getResponseBody().write(data);
		}
	}
}
