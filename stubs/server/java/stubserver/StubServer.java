// Stand-in for every server the app talks to (the hosts of stubs/hosts, all on 127.0.0.1): one
// com.sun.net.httpserver server on 127.0.0.1:80 and, with a key at -Dstub.keystore, :443 (TLS by
// Conscrypt). Files under stubs/server/data/<host>/<path> are served as they are (ranged GET too);
// the endpoints that compute are in this class, their tables in stubs/server/tables/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Started by the tests and the start runner with {@link #start()} (idempotent); {@link #recorded()}
 * lists the statistics, pingback, tracker and upload requests it has taken. The data folder is
 * -Dstub.data (default stubs/server/data under the working directory), the tables folder its
 * sibling "tables".
 */
public final class StubServer implements HttpHandler {

	private static StubServer instance;

	private final File dataDir;
	private final File tablesDir;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private ExecutorService executor;

	private final List<String> recorded = new CopyOnWriteArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	/** Passport accounts by name, and the live login cookies. */
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	/** Pay orders by order number; none is ever paid. */
	private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** OAuth request tokens: token -> {secret, callback, verifier}. */
	private final Map<String, String[]> oauthTokens = new ConcurrentHashMap<String, String[]>();
	/** Datacenter: a user's channels and videos. */
	private final Map<String, List<Map<String, String>>> userChannels = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Map<String, List<Map<String, String>>> userVideos = new ConcurrentHashMap<String, List<Map<String, String>>>();

	private static final class Account {
		final String uid;
		final String name;
		final String password;

		Account(String uid, String name, String password) {
			this.uid = uid;
			this.name = name;
			this.password = password;
		}
	}

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
		this.tablesDir = new File(dataDir.getParentFile(), "tables");
		for (String[] row : table("accounts.txt")) {
			if (row.length >= 2) {
				accounts.put(row[0], new Account(newUid(), row[0], row[1]));
			}
		}
		// the upload channels the accounts start with: account channel_id class_id name
		for (String[] row : table("ugc-channels.txt")) {
			Account a = row.length >= 4 ? accounts.get(row[0]) : null;
			if (a != null) {
				userChannels.computeIfAbsent(a.uid, k -> new CopyOnWriteArrayList<Map<String, String>>())
						.add(channel(a.uid, row[1], row[3], "", row[2]));
			}
		}
	}

	/** Binds 127.0.0.1:80 and, when -Dstub.keystore names a key, 127.0.0.1:443. */
	public static synchronized void start() {
		if (instance != null) {
			return;
		}
		String data = System.getProperty("stub.data", "stubs/server/data");
		StubServer s = new StubServer(new File(data).getAbsoluteFile());
		// another test run on this machine may hold the ports for a while: wait up to 10 minutes
		for (int tries = 0;; tries++) {
			try {
				s.bind();
				break;
			} catch (Exception e) {
				s.close();
				if (!(e instanceof java.net.BindException) || tries >= 600) {
					throw new IllegalStateException("stand-in server could not start: " + e, e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw new IllegalStateException("stand-in server could not start: " + e, e);
				}
			}
		}
		instance = s;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** "METHOD host/path?query" (plus " body=..." when a body came) of each recorded request. */
	public static List<String> recorded() {
		StubServer s = instance;
		return s == null ? Collections.<String>emptyList() : new ArrayList<String>(s.recorded);
	}

	public static void clearRecorded() {
		StubServer s = instance;
		if (s != null) {
			s.recorded.clear();
		}
	}

	private void bind() throws Exception {
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		http.createContext("/", this);
		http.setExecutor(executor);
		http.start();
		servers.add(http);

		String keystore = System.getProperty("stub.keystore");
		if (keystore != null && new File(keystore).isFile()) {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.setExecutor(executor);
			https.start();
			servers.add(https);
		}
	}

	private void close() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** One request as the handlers see it. */
	private static final class Req {
		String method;
		String host;
		String path;
		String query;
		byte[] body;
		Map<String, String> params = new LinkedHashMap<String, String>();
		HttpExchange ex;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "localhost";
			}
			int colon = host.lastIndexOf(':');
			if (colon > 0 && host.indexOf(']') < colon) {
				host = host.substring(0, colon);
			}
			r.host = host.toLowerCase(Locale.ROOT);
			r.path = ex.getRequestURI().getRawPath();
			r.query = ex.getRequestURI().getRawQuery();
			r.body = readAll(ex.getRequestBody());
			parseForm(r.query, r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (r.body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			dispatch(r);
		} catch (Exception e) {
			try {
				send(ex, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private void dispatch(Req r) throws IOException {
		String p = r.path;
		if (p.endsWith("/ip/q.php")) {
			ipQuery(r);
		} else if (p.endsWith("/searchc.php")) {
			search(r);
		} else if (p.endsWith("/suggest.php")) {
			suggest(r);
		} else if (p.endsWith("/baseline.php")) {
			baseline(r);
		} else if (p.startsWith("/apis/user/")) {
			passport(r);
		} else if (p.endsWith("/packageInfo.action")) {
			packages(r);
		} else if (p.endsWith("/dopay.action")) {
			payOrder(r);
		} else if (p.endsWith("/securepay.action")) {
			payConfirm(r);
		} else if (p.equals("/mixer")) {
			mixer(r);
		} else if (p.endsWith("/android_push_msg.xml.zip")) {
			pushMessages(r);
		} else if (p.endsWith("/datacenter.php")) {
			datacenter(r);
		} else if (p.equals("/ugc/upload")) {
			record(r);
			ugcUpload(r);
		} else if (p.equals("/tool/ugc/sort_list.php")) {
			sortList(r);
		} else if (p.startsWith("/oauth/") && r.host.equals("api.t.sina.com.cn") || p.startsWith("/cgi-bin/") && r.host.equals("open.t.qq.com")) {
			if (!oauth(r)) {
				serveFile(r);
			}
		} else if (p.endsWith(".pfv") || p.endsWith(".bip")) {
			engineFile(r);
		} else if (isRecordingHost(r.host)) {
			record(r);
			if (!serveFile(r, false)) {
				sendText(r, 200, "text/plain", "");
			}
		} else {
			serveFile(r);
		}
	}

	/** Statistics, pingback, tracker and monitoring hosts: every request is recorded and answered 200. */
	private static boolean isRecordingHost(String host) {
		return host.startsWith("stat.") || host.contains("pingback") || host.contains("tracker")
				|| host.contains("admaster") || host.contains("tordevel") || host.contains("adtrack")
				|| host.contains("adstats") || host.startsWith("crash.") || host.startsWith("feedback.");
	}

	private void record(Req r) {
		String line = r.method + " " + r.host + r.path + (r.query != null ? "?" + r.query : "");
		if (r.body.length > 0 && r.body.length <= 8192) {
			line += " body=" + new String(r.body, StandardCharsets.UTF_8);
		} else if (r.body.length > 0) {
			line += " body=" + r.body.length + " bytes";
		}
		recorded.add(line);
	}

	// ------------------------------------------------------------------ files

	private void serveFile(Req r) throws IOException {
		if (!serveFile(r, true)) {
			sendText(r, 404, "text/plain", "not found: " + r.host + r.path);
		}
	}

	/**
	 * data/<host>/<path> (index.html for a folder). A path missing under its host is looked up under
	 * the other hosts, since the list client moves list URLs between hosts (CacheUtils.LIST_HOSTS).
	 */
	private boolean serveFile(Req r, boolean fallBack) throws IOException {
		String rel = URLDecoder.decode(r.path, "UTF-8");
		if (rel.contains("..")) {
			return false;
		}
		File f = fileFor(new File(dataDir, r.host), rel);
		if (f == null && fallBack) {
			File[] hosts = dataDir.listFiles(File::isDirectory);
			if (hosts != null) {
				Arrays.sort(hosts);
				for (File h : hosts) {
					f = fileFor(h, rel);
					if (f != null) {
						break;
					}
				}
			}
		}
		if (f == null) {
			return false;
		}
		if (!r.method.equals("GET") && !r.method.equals("HEAD") && !r.method.equals("POST")) {
			sendText(r, 405, "text/plain", "method not allowed");
			return true;
		}
		sendFile(r, f);
		return true;
	}

	private static File fileFor(File hostDir, String rel) {
		File f = new File(hostDir, rel);
		if (f.isDirectory()) {
			f = new File(f, "index.html");
		}
		return f.isFile() ? f : null;
	}

	private void sendFile(Req r, File f) throws IOException {
		long length = f.length();
		long from = 0;
		long to = length - 1;
		boolean partial = false;
		String range = r.ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String spec = range.substring(6).trim();
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					long n = Long.parseLong(spec.substring(1));
					from = Math.max(0, length - n);
				} else if (dash > 0) {
					from = Long.parseLong(spec.substring(0, dash));
					if (dash < spec.length() - 1) {
						to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
					}
				}
				partial = true;
			} catch (NumberFormatException e) {
				partial = false;
			}
			if (partial && (from >= length || from > to)) {
				r.ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				r.ex.sendResponseHeaders(416, -1);
				return;
			}
		}
		long count = partial ? to - from + 1 : length;
		r.ex.getResponseHeaders().set("Content-Type", contentType(f));
		r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (partial) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		if (r.method.equals("HEAD")) {
			r.ex.getResponseHeaders().set("Content-Length", Long.toString(count));
			r.ex.sendResponseHeaders(partial ? 206 : 200, -1);
			return;
		}
		r.ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
		if (count == 0) {
			return;
		}
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = r.ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[65536];
			long left = count;
			while (left > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	private static String contentType(File f) throws IOException {
		String n = f.getName().toLowerCase(Locale.ROOT);
		byte[] head = new byte[2];
		try (InputStream in = new FileInputStream(f)) {
			if (in.read(head) == 2 && head[0] == 'P' && head[1] == 'K') {
				return "application/zip";
			}
		}
		if (n.endsWith(".xml") || n.endsWith(".xml.zip")) {
			return "text/xml; charset=utf-8";
		}
		if (n.endsWith(".json") || n.endsWith(".php") || n.endsWith(".action")) {
			return "application/json; charset=utf-8";
		}
		if (n.endsWith(".html") || n.endsWith(".htm") || !n.contains(".")) {
			return "text/html; charset=utf-8";
		}
		if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ IP query

	/** The caller's region from tables/ip-regions.txt: "prefix city province operator", first match wins. */
	private void ipQuery(Req r) throws IOException {
		// The connecting address is the client's side of a loopback connection, so only a "*" row
		// or a loopback prefix in ip-regions.txt can match it. A public lookup service instead
		// places the device's public address.
		String addr = r.ex.getRemoteAddress().getAddress().getHostAddress();
		String[] region = null;
		for (String[] row : table("ip-regions.txt")) {
			if (row.length >= 4 && (row[0].equals("*") || addr.startsWith(row[0]))) {
				region = row;
				break;
			}
		}
		if (region == null) {
			sendText(r, 404, "text/plain", "no region for " + addr);
			return;
		}
		sendText(r, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ip c=\"" + xml(region[1])
				+ "\" s=\"" + xml(region[2]) + "\" sv=\"" + xml(region[3]) + "\"/>\n");
	}

	// ------------------------------------------------------------------ search

	/** Titles (sub elements of the channel lists) and user videos (Channel elements of the series). */
	private List<Element> catalogue(boolean titles) {
		List<Element> found = new ArrayList<Element>();
		java.util.Set<String> ids = new java.util.HashSet<String>();
		File[] hosts = dataDir.listFiles(File::isDirectory);
		if (hosts == null) {
			return found;
		}
		Arrays.sort(hosts);
		for (File h : hosts) {
			File dir = new File(h, titles ? "mobile/newipadc/sub" : "mobile/newipadc/detail");
			File[] files = dir.listFiles((d, n) -> n.endsWith(".xml.zip"));
			if (files == null) {
				continue;
			}
			Arrays.sort(files);
			for (File f : files) {
				Document doc = parseXml(f);
				if (doc == null) {
					continue;
				}
				NodeList list = doc.getElementsByTagName(titles ? "sub" : "Channel");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					if (!titles && !"1".equals(e.getAttribute("isUGC"))) {
						continue;
					}
					// a sub-channel (kind nt="1") is not a title
					if (titles && "1".equals(e.getAttribute("nt"))) {
						continue;
					}
					if (ids.add((titles ? "t" : "u") + e.getAttribute("id"))) {
						found.add(e);
					}
				}
			}
		}
		return found;
	}

	private static boolean matches(Element e, String words) {
		String name = e.getAttribute("name").toLowerCase(Locale.ROOT);
		for (String w : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (!w.isEmpty() && !name.contains(w)) {
				return false;
			}
		}
		return !words.trim().isEmpty();
	}

	private void search(Req r) throws IOException {
		String words = r.params.getOrDefault("w", "");
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<subs>\n");
		for (Element e : catalogue(true)) {
			if (matches(e, words)) {
				out.append(serialize(e)).append('\n');
			}
		}
		if (!"0".equals(r.params.get("ugc"))) {
			for (Element e : catalogue(false)) {
				if (matches(e, words)) {
					out.append(serialize(e)).append('\n');
				}
			}
		}
		out.append("</subs>\n");
		sendText(r, 200, "text/xml; charset=utf-8", out.toString());
	}

	/** Plain text "name,count,name,count..." of the catalogue names holding the typed text. */
	private void suggest(Req r) throws IOException {
		String words = r.params.getOrDefault("wd", "");
		int max = 10;
		StringBuilder out = new StringBuilder();
		int n = 0;
		List<Element> all = new ArrayList<Element>(catalogue(true));
		all.addAll(catalogue(false));
		for (Element e : all) {
			if (n < max && matches(e, words)) {
				if (out.length() > 0) {
					out.append(',');
				}
				out.append(e.getAttribute("name").replace(",", " ")).append(',').append(1);
				n++;
			}
		}
		sendText(r, 200, "text/plain; charset=utf-8", out.toString());
	}

	// ------------------------------------------------------------------ baseline

	/** Play addresses for video_id from tables/media.txt ("vid url..."), or error 12 (no media). */
	private void baseline(Req r) throws IOException {
		List<String> urls = mediaUrls(r.params.getOrDefault("video_id", ""));
		String body;
		if (urls.isEmpty()) {
			body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><code>12</code></error>\n";
		} else {
			String list = xml(String.join(";", urls));
			body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Urls>\n<Url type=\"3\" url=\"" + list + "\"/>\n<Url type=\"0\" url=\""
					+ list + "\"/>\n</Urls>\n";
		}
		sendText(r, 200, "text/xml; charset=utf-8", body);
	}

	/** The play addresses tables/media.txt gives a video id ("vid url..."). */
	private List<String> mediaUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		for (String[] row : table("media.txt")) {
			if (row.length >= 2 && row[0].equals(vid)) {
				urls.addAll(Arrays.asList(row).subList(1, row.length));
			}
		}
		return urls;
	}

	// ------------------------------------------------------------------ streaming engine files

	/**
	 * The files the streaming engine fetches for a catalogue episode, by its fid (the address's fid=, or the name of
	 * /<f0>/<f0f1>/<fid>/<fid>.bip): the .pfv is the media of the episode's video (tables/media.txt), the .bip is
	 * computed from that file: "bip <fid> <size> <crc32>".
	 */
	private void engineFile(Req r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		String fid = name.endsWith(".bip") ? name.substring(0, name.length() - 4) : r.params.getOrDefault("fid", "");
		java.util.regex.Pattern episode = java.util.regex.Pattern.compile("fid=" + java.util.regex.Pattern.quote(fid) + "\"[^>]*\\svid=\"([^\"]+)\"");
		List<String> urls = new ArrayList<String>();
		File[] hosts = dataDir.listFiles(File::isDirectory);
		for (File h : hosts == null ? new File[0] : hosts) {
			File[] details = new File(h, "mobile/newipadc/detail").listFiles();
			for (int i = 0; details != null && i < details.length && urls.isEmpty(); i++) {
				java.util.regex.Matcher m = episode.matcher(new String(Files.readAllBytes(details[i].toPath()), StandardCharsets.UTF_8));
				if (m.find()) {
					urls = mediaUrls(m.group(1));
				}
			}
		}
		java.net.URI u = urls.isEmpty() ? null : java.net.URI.create(urls.get(0));
		File media = u == null ? null : fileFor(new File(dataDir, u.getHost()), u.getPath());
		if (media == null) {
			sendText(r, 404, "text/plain", "not found: " + r.host + r.path);
		} else if (name.endsWith(".bip")) {
			byte[] data = Files.readAllBytes(media.toPath());
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(data);
			sendText(r, 200, "application/octet-stream", "bip " + fid + " " + data.length + " " + Long.toHexString(crc.getValue()) + "\n");
		} else {
			sendFile(r, media);
		}
	}

	// ------------------------------------------------------------------ passport

	private void passport(Req r) throws IOException {
		String action = r.path.substring(r.path.lastIndexOf('/') + 1);
		String name = r.params.getOrDefault("account", "").trim();
		String password = r.params.getOrDefault("passwd", "");
		if (action.equals("logout.action")) {
			record(r);
			String cookie = r.params.get("authcookie");
			if (cookie != null) {
				sessions.remove(cookie);
			}
			sendJson(r, "{\"code\":\"A00000\",\"msg\":\"ok\"}");
			return;
		}
		Account a;
		if (action.equals("register.action")) {
			if (name.length() < 2 || !name.contains("@")) {
				sendJson(r, error("P00102", "bad e-mail"));
				return;
			}
			if (password.length() < 6 || password.length() > 20) {
				sendJson(r, error("P00104", "bad password"));
				return;
			}
			a = new Account(newUid(), name, password);
			if (accounts.putIfAbsent(name, a) != null) {
				sendJson(r, error("P00105", "name taken"));
				return;
			}
		} else if (action.equals("login.action")) {
			a = accounts.get(name);
			if (a == null) {
				sendJson(r, error("P00108", "no such user"));
				return;
			}
			if (!a.password.equals(password)) {
				sendJson(r, error("P00117", "wrong password"));
				return;
			}
		} else {
			sendText(r, 404, "text/plain", "no such action");
			return;
		}
		String cookie = hex(16);
		// Accounts, login cookies, channels, uploads and comments live only in this object's maps
		// and never expire. Each login adds one more cookie for the account, and stop() followed
		// by start() begins again from the tables alone. A real passport service keeps its
		// accounts across restarts.
		sessions.put(cookie, a);
		// accounts hold no VIP entitlement: no VIP type, no days left, no ad skipping
		sendJson(r, "{\"code\":\"A00000\",\"msg\":\"ok\",\"data\":{\"authcookie\":\"" + json(cookie) + "\",\"userinfo\":{\"uid\":\""
				+ json(a.uid) + "\",\"user_name\":\"" + json(a.name) + "\",\"email\":\"" + json(a.name) + "\",\"nickname\":\""
				+ json(a.name.split("@")[0]) + "\",\"icon\":\"\"},\"pps_vip_info\":{\"vip_type\":\"0\",\"pps_level\":\"1\","
				+ "\"vip_remain_day\":\"0\",\"skip_ad\":\"0\"},\"qiyi_vip_info\":{\"surplus\":\"0\",\"vipType\":\"0\","
				+ "\"status\":\"0\",\"payType\":\"0\"}}}");
	}

	private static String error(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"msg\":\"" + json(msg) + "\"}";
	}

	// ------------------------------------------------------------------ VIP packages and pay

	/** tables/vip-packages.txt: "months price originPrice" (prices in fen). */
	private void packages(Req r) throws IOException {
		StringBuilder months = new StringBuilder();
		for (String[] row : table("vip-packages.txt")) {
			if (row.length >= 3) {
				if (months.length() > 0) {
					months.append(',');
				}
				months.append("{\"amount\":").append(Integer.parseInt(row[0])).append(",\"price\":")
						.append(Integer.parseInt(row[1])).append(",\"originPrice\":").append(Integer.parseInt(row[2])).append('}');
			}
		}
		sendJson(r, "{\"code\":\"A00000\",\"msg\":\"ok\",\"data\":{\"selectMonths\":[" + months + "]}}");
	}

	/** An order for "amount" months by a logged-in user (cookie P00001); its price from the package table. */
	private void payOrder(Req r) throws IOException {
		Account a = sessions.get(r.params.getOrDefault("P00001", ""));
		if (a == null) {
			sendJson(r, error("Q00301", "login first"));
			return;
		}
		String amount = r.params.getOrDefault("amount", "");
		String price = null;
		for (String[] row : table("vip-packages.txt")) {
			if (row.length >= 3 && row[0].equals(amount)) {
				price = String.format(Locale.ROOT, "%d.%02d", Integer.parseInt(row[1]) / 100, Integer.parseInt(row[1]) % 100);
			}
		}
		if (price == null) {
			sendJson(r, error("Q00302", "no such package"));
			return;
		}
		String order = "T" + System.currentTimeMillis() + hex(2);
		orders.put(order, a.uid);
		String content = "partner=\"stand-in\"&seller=\"stand-in\"&out_trade_no=\"" + order + "\"&subject=\"VIP " + amount
				+ " month(s)\"&body=\"VIP for " + json(a.name) + "\"&total_fee=\"" + price + "\"";
		sendJson(r, "{\"code\":\"A00000\",\"message\":\"ok\",\"data\":{\"content\":\"" + json(content) + "\",\"orderCode\":\""
				+ order + "\"}}");
	}

	/** The payment of an order is never confirmed: status 0 (unpaid), always. */
	private void payConfirm(Req r) throws IOException {
		sendJson(r, "{\"code\":\"A00000\",\"message\":\"unpaid\",\"data\":{\"status\":0}}");
	}

	// ------------------------------------------------------------------ ad mixer

	/**
	 * The slots of tables/mixer-slots.json, with this answer's event id and time filled in
	 * (${videoEventId}, ${serverTime}); an empty body (no ads) when the table is missing or blank.
	 */
	private void mixer(Req r) throws IOException {
		File f = new File(tablesDir, "mixer-slots.json");
		String slots = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "";
		slots = slots.replace("${videoEventId}", hex(8)).replace("${serverTime}", Long.toString(System.currentTimeMillis() / 1000));
		sendText(r, 200, "application/json; charset=utf-8", slots);
	}

	// ------------------------------------------------------------------ push messages

	/** The data file of the push messages with ${serverTime} (seconds) filled in: messages sent now. */
	private void pushMessages(Req r) throws IOException {
		File f = fileFor(new File(dataDir, r.host), r.path);
		if (f == null) {
			serveFile(r);
			return;
		}
		String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		sendText(r, 200, "text/xml; charset=utf-8", body.replace("${serverTime}", Long.toString(System.currentTimeMillis() / 1000)));
	}

	// ------------------------------------------------------------------ datacenter

	private void datacenter(Req r) throws IOException {
		String block = r.params.getOrDefault("block", "");
		String uid = r.params.getOrDefault("user_id", "");
		switch (block) {
		case "getClass": {
			// the upload's class list starts with an "all" entry (the IPD's has none)
			StringBuilder data = new StringBuilder(r.host.equals("api.videoapp.example") ? "{\"class_id\":\"0\",\"class_name\":\"全部\"}" : "");
			for (String[] row : table("ugc-classes.txt")) {
				if (row.length >= 2) {
					if (data.length() > 0) {
						data.append(',');
					}
					data.append("{\"class_id\":\"").append(json(row[0])).append("\",\"class_name\":\"").append(json(row[1])).append("\"}");
				}
			}
			sendJson(r, "{\"retcode\":\"200\",\"time\":{\"expires_time\":\"3600\"},\"data\":[" + data + "]}");
			return;
		}
		case "getUserChannel": {
			List<Map<String, String>> channels = userChannels.getOrDefault(uid, Collections.<Map<String, String>>emptyList());
			StringBuilder datas = new StringBuilder();
			for (Map<String, String> c : channels) {
				if (datas.length() > 0) {
					datas.append(',');
				}
				StringBuilder videos = new StringBuilder();
				int count = 0;
				for (Map<String, String> v : userVideos.getOrDefault(uid, Collections.<Map<String, String>>emptyList())) {
					if (c.get("channel_id").equals(v.get("channel_id"))) {
						if (videos.length() > 0) {
							videos.append(',');
						}
						videos.append(object(v, "upload_id", "video_time", "url_key", "file_title", "file_content", "img",
								"addtime", "play_num", "play_url", "file_tag"));
						count++;
					}
				}
				Map<String, String> shown = new LinkedHashMap<String, String>(c);
				shown.put("video_num", Integer.toString(count));
				datas.append(object(shown, "channel_id", "channel_name", "channel_face", "channel_domain", "channel_point",
						"video_num", "subscribed_num", "user_id", "play_num").replaceFirst("\\}$", ",\"video_datas\":[" + videos + "]}"));
			}
			// Every list here, and in ipd, goes out as a single page with total_page "1". No page
			// or size parameter is read, so a client asking for a later page gets the same items
			// again.
			sendJson(r, "{\"retcode\":\"200\",\"data\":{\"page\":{\"total_page\":\"1\"},\"datas\":[" + datas + "]}}");
			return;
		}
		case "getUserVideoList": {
			StringBuilder datas = new StringBuilder();
			for (Map<String, String> v : userVideos.getOrDefault(uid, Collections.<Map<String, String>>emptyList())) {
				if (datas.length() > 0) {
					datas.append(',');
				}
				datas.append(object(v, "upload_id", "video_id", "url_key", "file_title", "file_content", "file_tag", "img",
						"addtime", "video_time", "play_num", "channel_id", "channel_name", "class_id", "class_name", "is_verify",
						"verify_name"));
			}
			sendJson(r, "{\"retcode\":\"200\",\"data\":{\"page\":{\"total_page\":\"1\"},\"datas\":[" + datas + "]}}");
			return;
		}
		case "addChannel": {
			String name = r.params.getOrDefault("channel_name", "").trim();
			if (uid.isEmpty() || name.isEmpty()) {
				sendJson(r, "{\"retcode\":\"400\",\"msg\":\"user and name needed\"}");
				return;
			}
			Map<String, String> c = channel(uid, Long.toString(100000 + random.nextInt(900000)), name,
					r.params.getOrDefault("channel_intro", ""), r.params.getOrDefault("class_id", ""));
			userChannels.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(c);
			sendJson(r, "{\"retcode\":\"200\",\"data\":{\"channel_id\":\"" + c.get("channel_id") + "\"}}");
			return;
		}
		case "addVideo": {
			// a finished upload enters the user's list (file_title, channel_id, class_id, video_time)
			String title = r.params.getOrDefault("file_title", "").trim();
			if (uid.isEmpty() || title.isEmpty()) {
				sendJson(r, "{\"retcode\":\"400\",\"msg\":\"user and title needed\"}");
				return;
			}
			String id = addVideo(uid, title, r.params);
			sendJson(r, "{\"retcode\":\"200\",\"data\":{\"upload_id\":\"" + id + "\"}}");
			return;
		}
		case "delVideo": {
			String uploadId = r.params.getOrDefault("upload_id", "");
			List<Map<String, String>> videos = userVideos.getOrDefault(uid, Collections.<Map<String, String>>emptyList());
			boolean removed = videos.removeIf(v -> v.get("upload_id").equals(uploadId));
			sendJson(r, removed ? "{\"retcode\":\"200\"}" : "{\"retcode\":\"404\",\"msg\":\"no such video\"}");
			return;
		}
		default:
			if (!ipd(r, block, uid)) {
				sendJson(r, "{\"retcode\":\"400\",\"msg\":\"unknown block\"}");
			}
		}
	}

	// ------------------------------------------------------------------ datacenter: IPD user channels

	/** Subscribed channel ids per user id (newest first), and comments posted per upload id (newest first). */
	private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, List<String>> comments = new ConcurrentHashMap<String, List<String>>();

	/**
	 * The IPD blocks: subscriptions and comments are kept per user (a passport account's uid); the rest comes from
	 * data/<host>/mobile/datacenter/<block>-<class_id|channel_id|upload_id|user_id>.json, else <block>.json.
	 */
	private boolean ipd(Req r, String block, String uid) throws IOException {
		File dir = new File(dataDir, r.host + "/mobile/datacenter");
		String channel = r.params.getOrDefault("channel_id", "");
		String upload = r.params.getOrDefault("upload_id", "");
		Account user = null;
		for (Account a : accounts.values()) {
			if (a.uid.equals(uid)) {
				user = a;
			}
		}
		List<String> mine = user == null ? Collections.<String>emptyList()
				: subscriptions.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<String>());
		switch (block) {
		case "addSubscribe":
		case "delSubscribe":
		case "addComment": {
			String text = r.params.getOrDefault("cmt_text", "").trim();
			boolean known = block.equals("addComment") ? !upload.isEmpty() && !text.isEmpty()
					: new File(dir, "getChannelDetail-" + channel + ".json").isFile();
			if (user == null || !known) {
				sendJson(r, "{\"retcode\":\"400\",\"msg\":\"" + (user == null ? "login needed" : "unknown item") + "\"}");
			} else if (block.equals("addComment")) {
				comments.computeIfAbsent(upload, k -> new CopyOnWriteArrayList<String>()).add(0, "{\"user_id\":\"" + json(uid)
						+ "\",\"nick_name\":\"" + json(user.name) + "\",\"cmt_text\":\"" + json(text) + "\",\"cmt_id\":\"" + hex(6) + "\",\"addtime\":\""
						+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()) + "\",\"upload_id\":\"" + json(upload) + "\",\"user_face\":\"\"}");
				sendJson(r, "{\"retcode\":\"200\"}");
			} else {
				mine.remove(channel);
				if (block.equals("addSubscribe")) {
					mine.add(0, channel);
				}
				sendJson(r, "{\"retcode\":\"200\"}");
			}
			return true;
		}
		case "getComment":
		case "searchChannel":
		case "getSubscribeChannel":
		case "getSubscribeVideo": {
			// the channels whose name or videos hold the keywords; the subscribed channels as the class lists show
			// them, or the videos of their detail pages
			List<String> items = new ArrayList<String>();
			String words = r.params.getOrDefault("keywords", "").trim();
			if (block.equals("searchChannel") && !words.isEmpty()) {
				for (String c : datas(new File(dir, "getClassChannel.json"))) {
					if (c.contains(words)) {
						items.add(c);
					}
				}
			}
			if (block.equals("getComment")) {
				// those posted here, then those the channel pages show under the video
				items.addAll(comments.getOrDefault(upload, Collections.<String>emptyList()));
				File[] pages = dir.listFiles((d, n) -> n.startsWith("getChannelDetail-"));
				for (File page : pages == null ? new File[0] : pages) {
					for (String v : datas(page)) {
						if (v.contains("\"upload_id\": \"" + upload + "\"")) {
							items.addAll(array(v, "cmt"));
						}
					}
				}
			}
			for (String id : block.equals("searchChannel") || block.equals("getComment") ? Collections.<String>emptyList() : mine) {
				if (block.equals("getSubscribeChannel")) {
					for (String c : datas(new File(dir, "getClassChannel.json"))) {
						if (c.contains("\"channel_id\": \"" + id + "\"")) {
							items.add(c);
						}
					}
				} else {
					items.addAll(datas(new File(dir, "getChannelDetail-" + id + ".json")));
				}
			}
			sendJson(r, "{\"retcode\":\"200\",\"data\":{\"page\":{\"total_page\":\"1\",\"total\":\"" + items.size()
					+ "\"},\"datas\":[" + String.join(",", items) + "]}}");
			return true;
		}
		default:
			String key = r.params.getOrDefault("class_id", !channel.isEmpty() ? channel : !upload.isEmpty() ? upload : uid);
			File f = new File(dir, block + "-" + key + ".json");
			if (!f.isFile()) {
				f = new File(dir, block + ".json");
			}
			if (!f.isFile() || block.contains("/") || key.contains("/")) {
				return false;
			}
			String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (block.equals("getChannelDetail")) {
				body = body.replace("\"is_follow\": false", "\"is_follow\": " + mine.contains(channel));
			}
			sendJson(r, body);
			return true;
		}
	}

	/** The objects of the "datas" array of a data file (none when the file is missing). */
	private static List<String> datas(File f) throws IOException {
		if (!f.isFile()) {
			return new ArrayList<String>();
		}
		return array(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), "datas");
	}

	/** The objects of the first array named so in this JSON text. */
	private static List<String> array(String s, String name) {
		List<String> out = new ArrayList<String>();
		int i = s.indexOf("\"" + name + "\"");
		i = i < 0 ? -1 : s.indexOf('[', i);
		if (i < 0) {
			return out;
		}
		int depth = 0;
		int start = -1;
		boolean quoted = false;
		for (i = i + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{' || c == '[') {
				if (depth++ == 0) {
					start = i;
				}
			} else if (c == '}' || c == ']') {
				if (depth == 0) {
					break;
				}
				if (--depth == 0) {
					out.add(s.substring(start, i + 1));
				}
			}
		}
		return out;
	}

	/** A finished upload enters the user's list; its upload id (also its video id). */
	private String addVideo(String uid, String title, Map<String, String> params) {
		Map<String, String> v = new LinkedHashMap<String, String>();
		String id = Long.toString(1000000 + random.nextInt(9000000));
		v.put("upload_id", id);
		v.put("video_id", id);
		v.put("url_key", id);
		v.put("file_title", title);
		v.put("file_content", params.getOrDefault("file_content", ""));
		v.put("file_tag", params.getOrDefault("file_tag", ""));
		v.put("img", "");
		v.put("addtime", Long.toString(System.currentTimeMillis() / 1000));
		v.put("video_time", params.getOrDefault("video_time", "0"));
		v.put("play_num", "0");
		v.put("play_url", "");
		String channelId = params.getOrDefault("channel_id", "");
		v.put("channel_id", channelId);
		String channelName = "";
		for (Map<String, String> c : userChannels.getOrDefault(uid, Collections.<Map<String, String>>emptyList())) {
			if (c.get("channel_id").equals(channelId)) {
				channelName = c.get("channel_name");
			}
		}
		v.put("channel_name", channelName);
		String classId = params.getOrDefault("class_id", "");
		v.put("class_id", classId);
		String className = "";
		for (String[] row : table("ugc-classes.txt")) {
			if (row.length >= 2 && row[0].equals(classId)) {
				className = row[1];
			}
		}
		v.put("class_name", className);
		v.put("is_verify", "0");
		v.put("verify_name", "");
		userVideos.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(v);
		return id;
	}

	/** A channel of the user's as the datacenter lists it. */
	private static Map<String, String> channel(String uid, String id, String name, String intro, String classId) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("channel_id", id);
		c.put("channel_name", name);
		c.put("channel_intro", intro);
		c.put("class_id", classId);
		c.put("channel_face", "");
		c.put("channel_domain", "");
		c.put("channel_point", "0");
		c.put("subscribed_num", "0");
		c.put("user_id", uid);
		c.put("play_num", "0");
		return c;
	}

	/**
	 * The upload engine's POST (upload.videoapp.example/ugc/upload?name=&channel_id=&class_id=&file_tag=
	 * &file_content=, the video as the body): the video enters the list of the channel's owner.
	 */
	private void ugcUpload(Req r) throws IOException {
		String channelId = r.params.getOrDefault("channel_id", "");
		String owner = null;
		for (Map.Entry<String, List<Map<String, String>>> e : userChannels.entrySet()) {
			for (Map<String, String> c : e.getValue()) {
				if (c.get("channel_id").equals(channelId)) {
					owner = e.getKey();
				}
			}
		}
		String title = r.params.getOrDefault("name", "").trim();
		if (owner == null || title.isEmpty() || r.body.length == 0) {
			sendText(r, 400, "application/json; charset=utf-8", "{\"retcode\":\"400\",\"msg\":\"channel, name and video needed\"}");
			return;
		}
		String id = addVideo(owner, title, r.params);
		sendJson(r, "{\"retcode\":\"200\",\"data\":{\"upload_id\":\"" + id + "\"}}");
	}

	/** The upload video types, GBK XML from tables/ugc-classes.txt. */
	private void sortList(Req r) throws IOException {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<sort_list>\n");
		for (String[] row : table("ugc-classes.txt")) {
			if (row.length >= 2) {
				out.append("<sort sort_id=\"").append(xml(row[0])).append("\" sort_name=\"").append(xml(row[1])).append("\"/>\n");
			}
		}
		out.append("</sort_list>\n");
		send(r.ex, 200, "text/xml; charset=GBK", out.toString().getBytes("GBK"));
	}

	private static String object(Map<String, String> m, String... keys) {
		StringBuilder b = new StringBuilder("{");
		for (String k : keys) {
			if (b.length() > 1) {
				b.append(',');
			}
			String v = m.get(k);
			b.append('"').append(k).append("\":\"").append(json(v == null ? "" : v)).append('"');
		}
		return b.append('}').toString();
	}

	// ------------------------------------------------------------------ OAuth 1.0 (weibo hosts)

	/** request_token, the authorisation page (a redirect to the callback) and access_token. */
	private boolean oauth(Req r) throws IOException {
		String step = r.path.substring(r.path.lastIndexOf('/') + 1);
		switch (step) {
		case "request_token": {
			// Only the presence of oauth_signature and oauth_consumer_key is checked here. The
			// HMAC-SHA1 signature is never recomputed or compared, so any value passes. An OAuth
			// 1.0 provider instead rebuilds the signature from its own copy of the consumer secret
			// and rejects a mismatch.
			if (!r.params.containsKey("oauth_signature") || !r.params.containsKey("oauth_consumer_key")) {
				sendText(r, 401, "text/plain", "unsigned request");
				return true;
			}
			String token = hex(12);
			String secret = hex(12);
			String callback = r.params.getOrDefault("oauth_callback", "");
			oauthTokens.put(token, new String[] { secret, callback, null });
			sendText(r, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			return true;
		}
		case "authenticate":
		case "authorize": {
			String token = r.params.getOrDefault("oauth_token", "");
			String[] t = oauthTokens.get(token);
			if (t == null) {
				sendText(r, 401, "text/plain", "unknown token");
				return true;
			}
			// The verifier is issued on the first visit, with no sign-in or consent page in
			// between. A real authorisation page asks the user to sign in and grant access before
			// it redirects. Each later visit with the same token replaces the verifier, so
			// access_token accepts only the newest one.
			t[2] = hex(6);
			String callback = t[1];
			String location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2];
			r.ex.getResponseHeaders().set("Location", location);
			sendText(r, 302, "text/html; charset=utf-8", "<html><body><a href=\"" + xml(location) + "\">continue</a></body></html>");
			return true;
		}
		case "access_token": {
			String token = r.params.getOrDefault("oauth_token", "");
			String[] t = oauthTokens.get(token);
			if (t == null || t[2] == null || !t[2].equals(r.params.get("oauth_verifier"))) {
				sendText(r, 401, "text/plain", "token not authorised");
				return true;
			}
			oauthTokens.remove(token);
			// Each exchange invents a fresh token pair and a random user_id that belongs to no
			// passport account. Authorising twice therefore gives a different user_id each time,
			// whereas a provider answers with the id of the account that granted access.
			sendText(r, 200, "text/plain", "oauth_token=" + hex(12) + "&oauth_token_secret=" + hex(12) + "&user_id=" + newUid());
			return true;
		}
		default:
			return false;
		}
	}

	// ------------------------------------------------------------------ helpers

	private List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		File f = new File(tablesDir, name);
		if (!f.isFile()) {
			return rows;
		}
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\\s+"));
				}
			}
		} catch (IOException e) {
			// an unreadable table counts as empty
		}
		return rows;
	}

	private static Document parseXml(File f) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			return dbf.newDocumentBuilder().parse(f);
		} catch (Exception e) {
			return null;
		}
	}

	private static String serialize(Node n) {
		if (n.getNodeType() == Node.TEXT_NODE) {
			return xml(n.getNodeValue());
		}
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return "";
		}
		StringBuilder b = new StringBuilder("<").append(n.getNodeName());
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			b.append(' ').append(a.getNodeName()).append("=\"").append(xml(a.getNodeValue())).append('"');
		}
		NodeList kids = n.getChildNodes();
		if (kids.getLength() == 0) {
			return b.append("/>").toString();
		}
		b.append('>');
		for (int i = 0; i < kids.getLength(); i++) {
			b.append(serialize(kids.item(i)));
		}
		return b.append("</").append(n.getNodeName()).append('>').toString();
	}

	private String newUid() {
		return Long.toString(10000000L + (random.nextLong() & 0x7fffffffL) % 90000000L);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq >= 0 ? pair.substring(0, eq) : pair;
			String v = eq >= 0 ? pair.substring(eq + 1) : "";
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	private void sendJson(Req r, String body) throws IOException {
		sendText(r, 200, "application/json; charset=utf-8", body);
	}

	private void sendText(Req r, int status, String type, String body) throws IOException {
		send(r.ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
