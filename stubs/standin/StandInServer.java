/*
 * STAND-IN, not the app's real server: a small HTTPS replacement for the data and login server,
 * which can't be had here. It runs in-process for the tests and the start, on
 * https://localhost:18443/, and computes every answer from the request and stubs/currencies.csv
 * (id;name;rate for 1 EUR;dateTime), unless a test sets a broken reply for a path. The login is a
 * plain stand-in for the sign-in service: any request gets a fresh random key, there are no
 * accounts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	public static final int PORT = 18443;
	private static final String DATA = "stubs/currencies.csv";
	private static final String ASSETS = "src/main/assets/";
	private static final String KEYSTORE = "target/stub-server.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** The UserToken header of the last request, as the app sent it. */
	public static volatile String lastUserToken;

	/** The Payload header of the last request, as the app sent it. */
	public static volatile String lastPayload;

	/**
	 * A reply that a test sets for a path, to play a server that sends a broken one; it is sent in
	 * place of the computed reply, and null answers 500 with no content.
	 */
	public static final Map<String, String> replies = java.util.Collections.synchronizedMap(new java.util.HashMap<>());

	/** Each request as "path Cache-Control", in order. */
	public static final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	private static HttpsServer server;

	/** Starts the server unless it runs already. Paths are relative to the project folder. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/currencies", exchange -> {
			StringBuilder xml = new StringBuilder("<Currencies>");
			for (String[] c : readData().values())
				xml.append("<Item value=\"").append(c[0]).append("\" description=\"").append(c[1]).append("\"/>");
			send(exchange, xml.append("</Currencies>").toString());
		});
		server.createContext("/quotes", exchange -> send(exchange, quotes(query(exchange, "pairs="))));
		server.createContext("/quote", exchange -> send(exchange, quotes(query(exchange, "currencies=").replace("+", ""))));
		server.createContext("/login", exchange ->
				send(exchange, "<Login><Security Key=\"" + UUID.randomUUID() + "\"/></Login>"));
		server.createContext("/terms", exchange -> {
			String page = query(exchange, "lang=").equals("1") ? "tou_de.html" : "tou.html";
			send(exchange, "text/html", Files.readAllBytes(Paths.get(ASSETS + page)));
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** One Symbol and Quote for each six-letter pair of known ids; last is rate(to) / rate(from). */
	private static String quotes(String pairs) throws IOException {
		Map<String, String[]> data = readData();
		StringBuilder xml = new StringBuilder("<Quotes>");
		for (String pair : pairs.split("\\+")) {
			if (pair.length() != 6)
				continue;
			String[] from = data.get(pair.substring(0, 3));
			String[] to = data.get(pair.substring(3));
			if (from == null || to == null)
				continue;
			double last = Double.parseDouble(to[2]) / Double.parseDouble(from[2]);
			xml.append("<Symbol currencyFrom=\"").append(from[0]).append("\" currencyTo=\"").append(to[0]).append("\"/>");
			xml.append("<Quote last=\"").append(last).append("\" dateTime=\"").append(to[3]).append("\"/>");
		}
		return xml.append("</Quotes>").toString();
	}

	/** The raw query's value after the given name; the raw form keeps the '+' separators. */
	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		return query != null && query.startsWith(name) ? query.substring(name.length()) : "";
	}

	private static Map<String, String[]> readData() throws IOException {
		Map<String, String[]> data = new LinkedHashMap<>();
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			String[] fields = line.split(";");
			if (fields.length == 4)
				data.put(fields[0], fields);
		}
		return data;
	}

	private static void send(HttpExchange exchange, String xml) throws IOException {
		send(exchange, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		lastUserToken = exchange.getRequestHeaders().getFirst("UserToken");
		lastPayload = exchange.getRequestHeaders().getFirst("Payload");
		String path = exchange.getRequestURI().getPath();
		requests.add(path + " " + exchange.getRequestHeaders().getFirst("Cache-Control"));
		if (replies.containsKey(path)) {
			if (replies.get(path) == null) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			body = replies.get(path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
