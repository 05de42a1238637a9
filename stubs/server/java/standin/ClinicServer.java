// Stand-in for the app's clinic server (not the real server), for tests and the start: a small
// HTTP server on loopback answering act_login.php and data.php from SQLite data loaded from
// stubs/server/clinic.sql, and standing in for the two outside hosts that the app calls, the
// dog-tag registry (dogid/register.php) and the Vademecum picture host (vademecum/images/).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.sqlite.Collation;
import org.sqlite.Function;

public class ClinicServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Connection db;
	/** The save state of the last visit save, server-wide: the final reply, whether it was shown. */
	private String saveState;
	private boolean progressShown;
	private long savedAt;

	private ClinicServer(HttpServer http, ExecutorService pool, Connection db) {
		this.http = http;
		this.pool = pool;
		this.db = db;
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with fresh data from the data file. */
	public static ClinicServer start(int port) throws Exception {
		Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
		Function.create(db, "today", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				result(LocalDate.now().toString());
			}
		});
		// has(search, field...): true when search is empty or some field contains it, ignoring case
		Function.create(db, "has", new Function() {
			@Override
			protected void xFunc() throws SQLException {
				String s = value_text(0);
				boolean found = s == null || s.trim().isEmpty();
				for (int i = 1; i < args() && !found; i++) {
					String v = value_text(i);
					found = v != null && v.toLowerCase().contains(s.trim().toLowerCase());
				}
				result(found ? 1 : 0);
			}
		});
		Collator pl = Collator.getInstance(new Locale("pl", "PL"));
		Collation.create(db, "PL", new Collation() {
			@Override
			protected int xCompare(String a, String b) {
				return pl.compare(a, b);
			}
		});
		String script = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/server/clinic.sql"))),
				StandardCharsets.UTF_8);
		try (Statement st = db.createStatement()) {
			for (String sql : script.split(";[ \t\r]*(\n|$)"))
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty())
					try {
						st.execute(sql);
					} catch (SQLException e) {
						throw new SQLException(e.getMessage() + " in: " + sql.trim(), e);
					}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		ClinicServer s = new ClinicServer(http, pool, db);
		http.createContext("/", s::handle);
		http.setExecutor(pool);
		http.start();
		return s;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try {
			db.close();
		} catch (SQLException e) {
			// already closed
		}
	}

	/** The data, for tests to read what the app stored (tables DOGID and LOGIN_LOG record the outside calls). */
	public Connection db() {
		return db;
	}

	public static void main(String[] args) throws Exception {
		ClinicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.base());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			boolean registry = path.endsWith("/dogid/register.php");
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			String reply = null;
			boolean picture = false;
			synchronized (db) {
				if (path.equals("/data.php"))
					reply = data(p);
				else if (path.equals("/act_login.php"))
					reply = "login".equals(p.get("method")) ? Api.js(Api.action(db, Api.A.get("login"), p)) : "[false]";
				else if (registry) {
					p.put("_body", new String(body, StandardCharsets.ISO_8859_1));
					reply = Api.action(db, Api.A.get("dogid"), p).values().iterator().next();
					type = "text/html; charset=iso-8859-1";
				} else if (path.startsWith("/vademecum/images/") && !Api.rows(db, "SELECT 1 FROM VADEMECUM WHERE PICTURE=:f AND :f<>''",
						Map.of("f", path.substring(18))).isEmpty()) {
					picture = true;
					type = "image/png";
				}
			}
			if (reply == null && !picture) {
				reply = "{\"error\":" + Api.js("not served: " + ex.getRequestURI()) + "}";
				status = 404;
			}
			out = picture ? png(path) : reply.getBytes(type.endsWith("iso-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"error\":" + Api.js(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** data.php: a GET method from the table, an action, or the save state. */
	private String data(Map<String, String> p) throws SQLException {
		String m = String.valueOf(p.get("method"));
		if (m.equals("postaction"))
			m = String.valueOf(p.get("action"));
		else if (p.containsKey("sSearch") && Api.Q.containsKey(m + "+search"))
			m += "+search";
		if (Api.Q.containsKey(m))
			return Api.query(db, Api.Q.get(m), p);
		if (m.equals("getStateVisit")) {
			if (saveState == null)
				return "[]";
			if (!progressShown) {
				progressShown = true;
				return "[50,\"F\",\"F\",\"\",0,\"\"]";
			}
			String s = saveState;
			saveState = null;
			return s;
		}
		if (m.equals("deleteStateVisit")) {
			// kept when it is a result not yet read that was just saved (the offline queue saves first)
			if (saveState != null && System.currentTimeMillis() - savedAt > 10000)
				saveState = null;
			return "[true]";
		}
		String[] a = Api.A.get(m);
		boolean post = "postaction".equals(p.get("method"));
		if (a == null || (post ? "PS" : "GO").indexOf(a[0]) < 0)
			return post ? "[false," + Api.js("Nieznana akcja: " + p.getOrDefault("action", "")) + "]" : null;
		try {
			Map<String, String> r = Api.action(db, a, p);
			String first = r.isEmpty() ? "" : r.values().iterator().next();
			if (a[0].equals("S"))
				saved("[100,\"T\",\"T\",\"\",0," + Api.js(first) + "]");
			return a[0].equals("O") ? Api.js(r) : a[0].equals("S") ? "[true]" : "[true," + Api.js(first) + "]";
		} catch (Api.Refused e) {
			if (a[0].equals("S"))
				saved("[100,\"F\",\"T\"," + Api.js(e.getMessage()) + "," + e.code + ",\"\"]");
			return a[0].equals("O") ? "{\"IsOK\":\"false\",\"ErrorStr\":" + Api.js(e.getMessage()) + "}"
					: "[false," + Api.js(e.getMessage()) + "]";
		} catch (SQLException e) {
			if (a[0].equals("S"))
				saved("[100,\"F\",\"T\"," + Api.js("Błąd serwera: " + e.getMessage()) + ",99,\"\"]");
			throw e;
		}
	}

	private void saved(String state) {
		saveState = state;
		progressShown = false;
		savedAt = System.currentTimeMillis();
	}

	/** A form or query string in UTF-8: the last of a repeated name wins, a bare name is empty, Y-M-D dates get zero-padded. */
	static Map<String, String> form(String s) {
		Map<String, String> p = new LinkedHashMap<>();
		if (s == null)
			return p;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (v.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
				v = String.format("%s-%02d-%02d", v.substring(0, 4), Integer.parseInt(v.split("-")[1]), Integer.parseInt(v.split("-")[2]));
			p.remove(k);
			p.put(k, v);
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A small PNG picture, 150 x 100: a pale capsule on a background coloured after the file name. */
	static byte[] png(String name) throws IOException {
		int w = 150, h = 100, hc = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				double dx = Math.max(Math.abs(x - 75) - 35, 0), dy = y - 50;
				boolean in = dx * dx + dy * dy < 22 * 22, half = in && x < 75;
				raw.write(in ? (half ? 250 : 200) : 60 + (hc & 127));
				raw.write(in ? (half ? 250 : 60) : 60 + (hc >> 7 & 127));
				raw.write(in ? (half ? 250 : 60) : 60 + (hc >> 14 & 127));
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(o);
		d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
