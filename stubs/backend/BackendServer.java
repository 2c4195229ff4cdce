/*
 * Stand-in for the app's backend servers (http://cms.campaigns.example, http://cms.backend.example,
 * https://user.backend.example and the upload form it hands out) and for Twitter's API
 * (https://api.twitter.com, reached by twitter4j), which can't be had. A small HTTP and HTTPS
 * server on this machine that computes every answer from the data it is started with and from the
 * request. The hosts file stubs/hosts points those names here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data: "tile_angle"; "campaigns", each in the shape the app parses, plus its "visuals" and
 * an optional "reward"; "featured"; "demo_users", each an "email" with its own "campaigns";
 * "twitter_user", the "id" and "screen_name" of the account that signs in on Twitter; optionally
 * "upload_url", where shared pictures go (this server's by default). Image paths are files under
 * the data's folder.
 */
public class BackendServer implements HttpHandler {
	static final String API = "/api/v3/";
	static final String UPLOAD = "/upload/";
	static final String OAUTH = "/oauth/";
	static final String TWITTER_UPDATE = "/1.1/statuses/update_with_media.json";

	private final File folder;
	private volatile JSONObject data;
	private final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private final Map<String, String> twitterTokens = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<String> plainRequests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http;
	private HttpsServer https;

	public BackendServer(File dataFile) throws IOException, JSONException {
		this(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)), dataFile.getParentFile());
	}

	public BackendServer(JSONObject data, File folder) {
		this.data = data;
		this.folder = folder;
	}

	/** Listens on port 80 and, with the keystore of the "backend.keystore" property, on 443. */
	public BackendServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this);
		http.start();
		String keystore = System.getProperty("backend.keystore");
		if (keystore != null) {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			// Sets up the TLS handshake's tables now, with the JDK's own EC classes: Robolectric
			// later ranks Conscrypt first, whose EC classes the JDK's TLS can't set them up with.
			javax.net.ssl.SSLEngine engine = ssl.createSSLEngine();
			engine.setUseClientMode(false);
			engine.beginHandshake();
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.start();
		}
		return this;
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
	}

	/** Starts over with this data: the shares, uploads, Twitter tokens and plain requests so far are forgotten. */
	public void reset(JSONObject data) {
		this.data = data;
		shares.clear();
		uploads.clear();
		twitterTokens.clear();
		plainRequests.clear();
	}

	public JSONObject getData() {
		return data;
	}

	/** The form fields of every share_ugc request, in order. */
	public List<Map<String, String>> getShares() {
		return new ArrayList<Map<String, String>>(shares);
	}

	/** The uploaded files by their form key; pictures posted on Twitter under "twitter/<status id>.jpg". */
	public Map<String, byte[]> getUploads() {
		return new LinkedHashMap<String, byte[]>(uploads);
	}

	/** The paths asked for over plain HTTP, in order. */
	public List<String> getPlainRequests() {
		return new ArrayList<String>(plainRequests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!(exchange instanceof HttpsExchange)) {
				plainRequests.add(path);
			}
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = read(exchange.getRequestBody());
			if (path.startsWith(API)) {
				String[] call = path.substring(API.length()).split("/");
				reply(exchange, 200, "application/json", api(call, query, body).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(UPLOAD) && "POST".equals(exchange.getRequestMethod())) {
				Map<String, String> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				uploads.put(parts.get("key"), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
				reply(exchange, 204, null, null);
			} else if (path.startsWith(OAUTH) || path.equals(TWITTER_UPDATE)) {
				Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
					oauth.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				String answer = twitter(path, oauth, contentType, body);
				if (answer == null) {
					reply(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(exchange, 200, path.startsWith(OAUTH) ? "text/plain" : "application/json", answer.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				File file = new File(folder, path);
				if (path.contains("..") || !file.isFile()) {
					reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject api(String[] call, Map<String, String> query, byte[] body) throws Exception {
		JSONObject answer = new JSONObject();
		switch (call[0]) {
		case "get_tile_angle":
			return answer.put("tile_angle", data.getDouble("tile_angle"));
		case "get_local_campaigns":
			return answer.put("campaigns", localCampaigns(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))));
		case "get_global_campaigns": {
			JSONArray global = new JSONArray();
			for (JSONObject campaign : list(data.getJSONArray("campaigns"))) {
				if (!campaign.has("zones") || campaign.getJSONArray("zones").length() == 0) {
					global.put(served(campaign));
				}
			}
			return answer.put("campaigns", global);
		}
		case "get_featured_campaigns":
			return answer.put("featured_campaigns", data.getJSONArray("featured"));
		case "is_demo":
			return answer.put("demo", demoUser(call[1]) != null);
		case "get_demo_campaigns": {
			JSONArray campaigns = new JSONArray();
			JSONObject user = demoUser(call[1]);
			if (user != null) {
				for (JSONObject campaign : list(user.getJSONArray("campaigns"))) {
					campaigns.put(served(campaign));
				}
			}
			return answer.put("campaigns", campaigns);
		}
		case "get_visuals": {
			JSONObject campaign = campaign(Integer.parseInt(query.get("campaign")));
			return answer.put("images", campaign == null ? new JSONArray() : campaign.optJSONArray("visuals") == null ? new JSONArray() : campaign.getJSONArray("visuals"));
		}
		case "share_ugc":
			return share(form(new String(body, StandardCharsets.UTF_8)));
		default:
			throw new IllegalArgumentException("unknown call " + call[0]);
		}
	}

	/** Campaigns with a zone centred in the tile [lat, lat + angle) x [lng, lng + angle), with those zones. */
	private JSONArray localCampaigns(double lat, double lng) throws JSONException {
		double angle = data.getDouble("tile_angle");
		JSONArray local = new JSONArray();
		for (JSONObject campaign : list(data.getJSONArray("campaigns"))) {
			JSONArray zones = new JSONArray();
			for (JSONObject zone : list(campaign.optJSONArray("zones"))) {
				String[] center = zone.getString("center").replaceAll("[^0-9.\\- ]", " ").trim().split("\\s+");
				double zoneLat = Double.parseDouble(center[0]);
				double zoneLng = Double.parseDouble(center[1]);
				if (zoneLat >= lat && zoneLat < lat + angle && zoneLng >= lng && zoneLng < lng + angle) {
					zones.put(zone);
				}
			}
			if (zones.length() > 0) {
				local.put(served(campaign).put("zones", zones));
			}
		}
		return local;
	}

	/** Records the share; answers with an upload form on this server, and the campaign's reward. */
	private JSONObject share(Map<String, String> fields) throws JSONException {
		shares.add(fields);
		String key = "ugc/" + fields.get("campaign_id") + "/" + UUID.randomUUID() + ".jpg";
		JSONArray form = new JSONArray()
				.put(new JSONArray().put("key").put(key))
				.put(new JSONArray().put("Content-Type").put("image/jpeg"))
				.put(new JSONArray().put("file").put(""));
		JSONObject answer = new JSONObject().put("s3_url", data.optString("upload_url", "http://cms.backend.example" + UPLOAD)).put("s3_data", form);
		JSONObject campaign = campaign(Integer.parseInt(fields.get("campaign_id")));
		if (campaign != null && campaign.has("reward")) {
			answer.put("reward", campaign.getJSONObject("reward"));
		}
		return answer;
	}

	/**
	 * Twitter's OAuth: a request token for a signed request with a consumer key, an access token for
	 * an issued request token with a verifier (in the header or the form), and a status for a
	 * picture posted with an access token. Null when the request does not qualify.
	 */
	private String twitter(String path, Map<String, String> oauth, String contentType, byte[] body) throws JSONException {
		if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_signature")) {
			return null;
		}
		JSONObject user = data.getJSONObject("twitter_user");
		String token = oauth.get("oauth_token");
		switch (path) {
		case OAUTH + "request_token": {
			String requestToken = "request-" + UUID.randomUUID();
			twitterTokens.put(requestToken, "request");
			return "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
		}
		case OAUTH + "access_token": {
			if (!"request".equals(twitterTokens.remove(token)) || !oauth.containsKey("oauth_verifier")) {
				return null;
			}
			String accessToken = user.getLong("id") + "-" + UUID.randomUUID();
			twitterTokens.put(accessToken, "access");
			return "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=" + user.getLong("id") + "&screen_name=" + user.getString("screen_name");
		}
		default: {
			if (!"access".equals(twitterTokens.get(token))) {
				return null;
			}
			Map<String, String> parts = parts(contentType, body);
			long id = uploads.size() + 1;
			uploads.put("twitter/" + id + ".jpg", parts.get("media[]").getBytes(StandardCharsets.ISO_8859_1));
			String text = new String(parts.get("status").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
					.put("created_at", new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US).format(new Date()))
					.put("user", new JSONObject().put("id", user.getLong("id")).put("screen_name", user.getString("screen_name"))).toString();
		}
		}
	}

	/** The parameters of an "OAuth ..." Authorization header. */
	private static Map<String, String> oauthParameters(String authorization) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
			while (pair.find()) {
				parameters.put(pair.group(1), URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	/** The parts of a multipart form by name, their bytes as ISO-8859-1 text. */
	private static Map<String, String> parts(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("name=\"");
			if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
				continue;
			}
			String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
			parts.put(name, part.substring(headerEnd + 4, part.length() - 2));
		}
		return parts;
	}

	private JSONObject demoUser(String encodedEmail) throws Exception {
		for (JSONObject user : list(data.optJSONArray("demo_users"))) {
			if (encode(user.getString("email")).equals(encodedEmail)) {
				return user;
			}
		}
		return null;
	}

	/** The e-mail's name for the backend: SHA-1, in hex, in Base64 with '/' and '+' as 'a', unpadded. */
	static String encode(String email) throws Exception {
		String hex = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(email.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.US_ASCII))
				.replace('/', 'a').replace('+', 'a').replace("=", "");
	}

	/** The campaign of that id, among all campaigns and every demo user's. */
	private JSONObject campaign(int id) throws JSONException {
		List<JSONObject> campaigns = list(data.getJSONArray("campaigns"));
		for (JSONObject user : list(data.optJSONArray("demo_users"))) {
			campaigns.addAll(list(user.getJSONArray("campaigns")));
		}
		for (JSONObject campaign : campaigns) {
			if (campaign.getInt("id") == id) {
				return campaign;
			}
		}
		return null;
	}

	/** A campaign as the app gets it: without the server's own visuals and reward. */
	private static JSONObject served(JSONObject campaign) throws JSONException {
		JSONObject copy = new JSONObject(campaign.toString());
		copy.remove("visuals");
		copy.remove("reward");
		return copy;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			objects.add(array.getJSONObject(i));
		}
		return objects;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
