// Stand-in for the Actv8 REST server: a small working replacement on the loopback interface.
// Every call posts form data to one URL; the answer is one JSON object holding every section
// the posted fields allow, computed from the request and the in-memory users, offers and wallets.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import module.session.asyncTasks.impl.RegistrationTask$pushTokenTask;
import module.session.objects.GetWalletObjectRequest;

/**
 * Stand-in for the Actv8 REST server (JDK HttpServer on loopback, port from {@code actv8.server.port}).
 */
public class ServerStandIn {

	private static final String[] PROFILE_FIELDS = {"userEmail", "userGender", "userBirthYear", "userBirthDate", "userIsActive"};
	private static final String[] USER_OPERATIONS = {"saveOfferId", "deleteOfferId", "impressionOfferId", "action", "pushToken", "logout"};

	private static final class Promo {
		String trigger, offerId, title, brand;
		long expiredTime, issuedTime;
		int impressions;
	}

	/** One copy of a promotion in a wallet or the catch history. */
	private static final class Entry {
		final Promo promo;
		final long added = System.currentTimeMillis();
		final String code;

		Entry(Promo promo, String code) {
			this.promo = promo;
			this.code = code;
		}
	}

	private static final class User {
		String email, password, pin, loginMethod, gender, birthYear, birthDate, pushToken;
		int isActive = 1, catchesLeft;
		long resetAt;
		final Map<String, List<Entry>> wallet = new LinkedHashMap<>();
		final List<Entry> history = new ArrayList<>();
		final List<String[]> actions = new ArrayList<>();
	}

	private static final class Session {
		final String token = UUID.randomUUID().toString(), key = UUID.randomUUID().toString();
		final User user;

		Session(User user) {
			this.user = user;
		}
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final Random random = new Random();
	private final Map<String, Promo> offers = new LinkedHashMap<>();
	private final Map<String, User> usersByEmail = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private String newestTrigger;
	private long lastUpdated;

	private int triggerTTL;
	private String namespaceId;
	private long autoModeDuration;
	private int touchLimitPerDay = 10;
	private int pageSize = 10;
	private String[] terms = {};
	private boolean appDisabled;

	private HttpServer server;
	private ExecutorService executor;

	/** Makes a server; {@link #start()} opens it. */
	public ServerStandIn() {
	}

	/** Opens the server on the loopback address. */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("actv8.server.port", 0)), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ServerStandIn");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Closes the server at once. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The base URL, ending in "/". */
	public synchronized String getUrl() {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/";
	}

	/** Adds an offer that a catch of the trigger id gives. */
	public synchronized void addPromotion(String trigger, String offerId, String title, String brand, long expiredTime) {
		Promo p = new Promo();
		p.trigger = trigger;
		p.offerId = offerId;
		p.title = title;
		p.brand = brand;
		p.expiredTime = expiredTime;
		p.issuedTime = lastUpdated = System.currentTimeMillis();
		offers.remove(offerId);
		offers.put(offerId, p);
		newestTrigger = trigger;
	}

	/** Sets the trigger time to live sent on app load. */
	public synchronized void setTriggerTTL(int triggerTTL) {
		this.triggerTTL = triggerTTL;
	}

	/** Sets the beacon namespace id sent on app load. */
	public synchronized void setNamespaceId(String namespaceId) {
		this.namespaceId = namespaceId;
	}

	/** Sets the auto mode duration sent on app load. */
	public synchronized void setAutoModeDuration(long autoModeDuration) {
		this.autoModeDuration = autoModeDuration;
	}

	/** Sets the daily catch limit of a user. */
	public synchronized void setTouchLimitPerDay(int touchLimitPerDay) {
		this.touchLimitPerDay = touchLimitPerDay;
	}

	/** Sets the page size of the catch history. */
	public synchronized void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Sets the terms, sent in parts. */
	public synchronized void setTerms(String... parts) {
		this.terms = parts.clone();
	}

	/** Sets whether the app is disabled. */
	public synchronized void setAppDisabled(boolean appDisabled) {
		this.appDisabled = appDisabled;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/media/") && path.endsWith(".png")) {
				send(exchange, "image/png", image(path.substring(7, path.length() - 4)));
			} else if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = new LinkedHashMap<>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (!pair.isEmpty()) {
						form.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
								eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
				JsonObject answer;
				synchronized (this) {
					answer = answer(form);
				}
				send(exchange, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 404 : 405, -1);
			}
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	private JsonObject answer(Map<String, String> f) {
		try {
			JsonObject out = obj("error", 0, "errorMessage", null, "requestFromServer", false);
			Session s = login(f, out);
			operations(f, s == null ? null : s.user, out);
			if (s != null && f.containsKey("logout")) {
				sessions.remove(s.token);
				put(out, "userToken", s.token, "userSecrKey", s.key);
			} else if (s != null) {
				userSections(s, f, out);
			}
			if (f.containsKey("appId")) {
				appSections(out);
			}
			return out;
		} catch (Fail e) {
			return obj("error", e.code, "errorMessage", e.getMessage(), "requestFromServer", false);
		}
	}

	/** The session of the posted token, or of a login made by this request. */
	private Session login(Map<String, String> f, JsonObject out) {
		Session s = null;
		if (f.containsKey("userToken")) {
			s = sessions.get(f.get("userToken"));
			if (s == null || !s.key.equals(f.get("userSecrKey"))) {
				throw new Fail(9003, "unknown token");
			}
		}
		if (!f.containsKey("loginType")) {
			return s;
		}
		String email = f.get("email");
		boolean byEmail = email != null && !email.isEmpty();
		User u = byEmail ? usersByEmail.get(email) : null;
		if (u != null && u.password != null && !u.password.equals(f.get("password"))) {
			throw new Fail(9001, "wrong password");
		}
		// an unknown email registers the posted session's user (it keeps its wallet and history), else a new user
		boolean created = u == null && (s == null || byEmail);
		if (created) {
			if (s != null) {
				u = s.user;
				usersByEmail.remove(u.email);
			} else {
				u = new User();
				u.pin = String.format("%04d", random.nextInt(10000));
			}
			u.loginMethod = f.get("loginType");
			u.password = f.get("password");
			if (byEmail) {
				u.email = email;
				usersByEmail.put(email, u);
			}
		} else if (u != null && u.password == null) {
			u.password = f.get("password");
		}
		// a known email opens a session of its user; a registration keeps the posted session
		if (u != null && (s == null || !created)) {
			s = new Session(u);
			sessions.put(s.token, s);
		}
		put(out, "newUserRegistration", created, "userAccountPIN", s.user.pin);
		return s;
	}

	private void operations(Map<String, String> f, User u, JsonObject out) {
		String trigger = f.get(RegistrationTask$pushTokenTask.decode(""));
		boolean needed = trigger != null;
		for (String name : USER_OPERATIONS) {
			needed |= f.containsKey(name);
		}
		for (String name : PROFILE_FIELDS) {
			needed |= f.containsKey(name);
		}
		if (!needed) {
			return;
		}
		if (u == null) {
			throw new Fail(9002, "login required");
		}
		if (trigger != null) {
			List<Promo> caught = new ArrayList<>();
			for (Promo p : offers.values()) {
				if (trigger.equals(p.trigger)) {
					caught.add(p);
				}
			}
			if (caught.isEmpty()) {
				throw new Fail(9010, "no promotion for trigger");
			}
			if (catchesLeft(u) == 0) {
				throw new Fail(9011, "daily catch limit reached");
			}
			List<Entry> entries = new ArrayList<>();
			for (Promo p : caught) {
				entries.add(addToWallet(u, p));
				u.history.add(0, entries.get(entries.size() - 1));
			}
			u.catchesLeft--;
			out.add("promotions", promotions(entries));
		}
		if (f.containsKey("saveOfferId")) {
			addToWallet(u, offer(f.get("saveOfferId")));
		}
		if (f.containsKey("deleteOfferId") && u.wallet.remove(f.get("deleteOfferId")) == null) {
			throw new Fail(9005, "not in wallet");
		}
		if (f.containsKey("impressionOfferId")) {
			offer(f.get("impressionOfferId")).impressions++;
		}
		if (f.containsKey("action")) {
			if (f.get("action").isEmpty()) {
				throw new Fail(9006, "no action");
			}
			u.actions.add(new String[] {f.get("action"), f.get("actionValue")});
		}
		if (f.containsKey("pushToken")) {
			u.pushToken = f.get("pushToken");
		}
		if (f.containsKey("userEmail") && !f.get("userEmail").isEmpty() && !f.get("userEmail").equals(u.email)) {
			usersByEmail.remove(u.email);
			u.email = f.get("userEmail");
			usersByEmail.put(u.email, u);
		}
		u.gender = f.getOrDefault("userGender", u.gender);
		u.birthYear = f.getOrDefault("userBirthYear", u.birthYear);
		u.birthDate = f.getOrDefault("userBirthDate", u.birthDate);
		if (f.containsKey("userIsActive")) {
			u.isActive = parseInt(f.get("userIsActive"), u.isActive);
		}
	}

	private Promo offer(String offerId) {
		Promo p = offers.get(offerId);
		if (p == null) {
			throw new Fail(9004, "unknown offer");
		}
		return p;
	}

	private Entry addToWallet(User u, Promo p) {
		Entry e = new Entry(p, String.format("%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L)));
		u.wallet.computeIfAbsent(p.offerId, k -> new ArrayList<>()).add(e);
		return e;
	}

	/** The catches the user has left today, renewed when the day changes. */
	private int catchesLeft(User u) {
		if (System.currentTimeMillis() >= u.resetAt) {
			u.catchesLeft = touchLimitPerDay;
			u.resetAt = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		return u.catchesLeft;
	}

	private void userSections(Session s, Map<String, String> f, JsonObject out) {
		User u = s.user;
		JsonArray wallet = new JsonArray();
		for (List<Entry> copies : u.wallet.values()) {
			JsonObject p = promotion(copies.get(0));
			p.add("instances", promotions(copies.subList(1, copies.size())));
			wallet.add(p);
		}
		int total = u.history.size();
		int offset = Math.max(0, Math.min(total, parseInt(f.get("offset"), 0)));
		put(out, "userToken", s.token, "userSecrKey", s.key, "wallet", wallet, "PendingWallet", new JsonArray(),
				"touchLimitPerDay", touchLimitPerDay, "daily_catch_left", catchesLeft(u), "daily_reset_time", u.resetAt,
				"catchHistory", obj("items", promotions(u.history.subList(offset, Math.min(total, offset + Math.max(0, pageSize)))),
						"currentOffset", String.valueOf(offset), "totalNumberOfItems", String.valueOf(total)),
				"allUserDetails", obj("userEmail", u.email, "userBirthDate", u.birthDate, "userIsActive", u.isActive,
						"status", u.email == null ? 0 : 1, "loginMethod", u.loginMethod, "userGender", u.gender, "userBirthYear", u.birthYear),
				"accountDisabled", u.isActive == 0);
		if (u.email == null && total > 0) {
			put(out, "requestFromServer", true, "requirements", obj("reqFieldName", "userEmail", "reqFieldType", "email",
					"reqFieldMessage", "Enter your email to keep your " + total + " caught offers.",
					"onUserAppoveMessage", "Thank you, your email is saved.", "onUserRejectMessage", "You can add your email later."));
		}
	}

	private void appSections(JsonObject out) {
		String url = getUrl();
		List<Promo> newest = new ArrayList<>(offers.values());
		Collections.reverse(newest);
		JsonArray stories = new JsonArray();
		LinkedHashSet<String> triggers = new LinkedHashSet<>();
		for (Promo p : newest) {
			stories.add(obj("title", p.title, "image", media(p.offerId),
					"link", url + "offers/" + URLEncoder.encode(p.offerId, StandardCharsets.UTF_8), "timestamp", p.issuedTime));
		}
		for (Promo p : offers.values()) {
			triggers.add(p.trigger);
		}
		JsonObject termParts = new JsonObject();
		for (int i = 0; i < terms.length; i++) {
			termParts.addProperty(String.valueOf(i + 1), terms[i]);
		}
		put(out, "apiUrl", url, "message", appDisabled ? "This app is disabled." : offers.size() + " offers to catch",
				"assets", obj(RegistrationTask$pushTokenTask.decodeString(""), url + "media/"),
				"touchCatch", obj("touchType", "code", "touchValue", newestTrigger, "touchValues", triggers, "lastUpdated", lastUpdated),
				"mobiiFeed", obj("feedData", stories, "lastUpdated", lastUpdated),
				"appAlertMessage", obj("title", "App disabled", "body", "This version of the app is disabled. Please upgrade to go on.",
						"buttonText", "Upgrade", "upgradeLinkAndroid", url + "upgrade"),
				"appDisabled", appDisabled, "isSyndicated", false, "triggerTTL", triggerTTL, "namespaceId", namespaceId,
				"autoModeDuration", autoModeDuration, "touchLimitPerDay", touchLimitPerDay, "terms", termParts);
	}

	private String media(String name) {
		return getUrl() + "media/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png";
	}

	private JsonArray promotions(List<Entry> entries) {
		JsonArray list = new JsonArray();
		for (Entry e : entries) {
			list.add(promotion(e));
		}
		return list;
	}

	private JsonObject promotion(Entry e) {
		Promo p = e.promo;
		return obj("offerId", p.offerId, "title", p.title, "subTitle", p.brand, "promoFrom", p.brand, "brand", p.brand,
				"thumbnailUrl", media(p.offerId), "fromImg", media(p.offerId + "-from"), "networkImg", media(p.offerId + "-network"),
				"expiredDate", LocalDate.ofInstant(Instant.ofEpochMilli(p.expiredTime), ZoneId.systemDefault()).toString(),
				"expiredTime", p.expiredTime, "issuedTime", p.issuedTime, "seen", false, "redeemed", false, "deleted", false,
				"headers", obj("title", p.title),
				"mainMedia", obj("image", obj(GetWalletObjectRequest.setWallet(""), media(p.offerId))),
				"promotionWalletAddedDate", String.valueOf(e.added), "oneTimeRedeemCode", e.code);
	}

	/** Puts name, value pairs into the object; Gson writes each value. */
	private JsonObject put(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
		}
		return o;
	}

	private JsonObject obj(Object... pairs) {
		return put(new JsonObject(), pairs);
	}

	private static int parseInt(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
