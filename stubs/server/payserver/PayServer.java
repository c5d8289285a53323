package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the pay backend (pay.example) and the config server, on loopback only:
 * the config endpoint serves config.json; the two sign endpoints sign what they are sent
 * (MD5 over the sorted pairs and this server's key); report.do records each pay report (POST)
 * and lists them (GET). Start: java stubs/server/payserver/PayServer.java [port] [config.json]
 */
public class PayServer {
	static final String KEY = "replacement-merchant-key";
	public static final List<String> reports = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18181;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/config.json"));
		System.out.println("server: listening on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port, Path config) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pay/changeRecharge", ex -> reply(ex, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)));
		server.createContext("/PayServer/NowWXpay/ipaynowSignService.do", ex -> {
			Map<String, String> order = pairs(pairs(body(ex)).getOrDefault("paydata", ""));
			reply(ex, sign(order, "plugin_sign", "&mhtSignType=MD5&mhtSignature=", "appId", "mhtOrderNo", "mhtOrderName", "mhtOrderAmt"));
		});
		server.createContext("/PayServer/alipay/signService.do", ex ->
			reply(ex, sign(pairs(body(ex)), "orderInfo", "&sign_type=MD5&sign=", "out_trade_no", "subject", "total_amount")));
		server.createContext("/PayServer/report.do", ex -> {
			synchronized (reports) {
				if ("POST".equals(ex.getRequestMethod()))
					reports.add(new TreeMap<>(pairs(body(ex))).toString());
				reply(ex, String.join("\n", reports));
			}
		});
		server.start();
		return server;
	}

	/** The signed pairs under name, or an error naming the first missing field. */
	static String sign(Map<String, String> fields, String name, String signPrefix, String... required) {
		for (String field : required) {
			if (fields.getOrDefault(field, "").isEmpty())
				return "{\"error\":\"missing " + field + "\"}";
		}
		StringBuilder sorted = new StringBuilder();
		for (Map.Entry<String, String> pair : new TreeMap<>(fields).entrySet())
			sorted.append(sorted.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
		String signed = sorted + signPrefix + md5(sorted + "&key=" + KEY);
		return "{\"" + name + "\":\"" + signed.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> pairs(String form) {
		Map<String, String> pairs = new TreeMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				pairs.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return pairs;
	}

	static String body(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("server: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body);
		return body;
	}

	static void reply(HttpExchange ex, String text) throws IOException {
		if ("GET".equals(ex.getRequestMethod()))
			body(ex);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
