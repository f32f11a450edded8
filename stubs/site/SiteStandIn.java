/*
 * Stand-in for the site, which can't be had here: an HTTPS server on 127.0.0.1:443 that answers
 * the sign-in (user/login) and the session check (misc/get_user_data) at the site's own name.
 * JVM settings point that name at this machine (jdk.net.hosts.file) and trust its certificate
 * (javax.net.ssl.trustStore, which is also the key store it serves with); pom.xml makes both.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteStandIn {
	private final Map<String, String> accounts;
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private SiteStandIn(Map<String, String> accounts) {
		this.accounts = accounts;
	}

	/** Runs the stand-in: java site.SiteStandIn login password [login password ...] */
	public static void main(String[] args) throws Exception {
		Map<String, String> accounts = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			accounts.put(args[i], args[i + 1]);
		}
		SiteStandIn site = new SiteStandIn(accounts);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/user/login", site::login);
		server.createContext("/misc/get_user_data", site::userData);
		server.start();
		System.out.println("serving");
	}

	/**
	 * Starts the stand-in once for this JVM, in a process of its own as the site is: in this one
	 * Robolectric's Conscrypt provider breaks the JDK's own TLS server.
	 */
	public static synchronized void serve(String... loginsAndPasswords) throws Exception {
		if (System.getProperty("site.serving") != null) {
			return;
		}
		List<String> command = new ArrayList<>(List.of(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
				SiteStandIn.class.getName()));
		command.addAll(Arrays.asList(loginsAndPasswords));
		Process site = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
		String first = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		if (!"serving".equals(first)) {
			throw new IllegalStateException("the site's stand-in did not start");
		}
		System.setProperty("site.serving", "127.0.0.1:443");
	}

	/** A form post of login and password; on a match it sets a fresh session cookie. */
	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String login = form.get("login");
		String password = form.get("password");
		if ("POST".equals(exchange.getRequestMethod()) && password != null && password.equals(accounts.get(login))) {
			String id = UUID.randomUUID().toString();
			sessions.put(id, login);
			exchange.getResponseHeaders().add("Set-Cookie", "sessid=" + id + "; Path=/");
			answer(exchange, 200, "{\"login\":\"" + login + "\"}");
		} else {
			answer(exchange, 403, "{\"error\":\"wrong login or password\"}");
		}
	}

	/** The user's data for a live session; any other request is refused. */
	private void userData(HttpExchange exchange) throws IOException {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				String login = cookie.startsWith("sessid=") ? sessions.get(cookie.substring(7)) : null;
				if (login != null) {
					answer(exchange, 200, "{\"login\":\"" + login + "\"}");
					return;
				}
			}
		}
		answer(exchange, 403, "{\"error\":\"no session\"}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
