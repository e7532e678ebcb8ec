// Stand-in for the Beldelin platform server, on loopback: own-account login, the check of a
// channel's third-party login, and orders. Each request is JSON; each answer is
// {"code", "message", "data"}, code 0 for success.
package com.beldelin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinServer implements HttpHandler {

	private static HttpServer server;

	/** Signed-in users: token to user id. */
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();

	/** Serves at the port of the given address, once per process. */
	public static synchronized void start(String address) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					URI.create(address).getPort()), 0);
			server.createContext("/", new BeldelinServer());
			server.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			answer = answer(exchange.getRequestURI().getPath(), request);
		} catch (JSONException e) {
			answer = refuse(400, "bad request: " + e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JSONObject answer(String path, JSONObject request) throws JSONException {
		if (path.equals("/login")) {
			String user = request.optString("user");
			if (user.isEmpty() || request.optString("password").isEmpty()) {
				return refuse(1, "用户名和密码不能为空");
			}
			return signIn(user);
		}
		if (path.equals("/thirdPartyLogin")) {
			JSONObject params = new JSONObject(request.getString("params"));
			if (params.optString("uid").isEmpty() || params.optString("token").isEmpty()) {
				return refuse(2, "第三方登录验证失败");
			}
			return signIn(request.getString("channel") + "_" + params.getString("uid"));
		}
		if (path.equals("/order")) {
			if (!users.containsKey(request.optString("token"))) {
				return refuse(3, "用户未登录");
			}
			return success(new JSONObject().put("order_id", UUID.randomUUID().toString().replace("-", "")));
		}
		return refuse(404, "no such call: " + path);
	}

	private JSONObject signIn(String userId) throws JSONException {
		String token = UUID.randomUUID().toString();
		users.put(token, userId);
		return success(new JSONObject().put("user_id", userId).put("token", token));
	}

	private static JSONObject success(JSONObject data) {
		return new JSONObject(Map.of("code", 0, "message", "success", "data", data.toString()));
	}

	private static JSONObject refuse(int code, String message) {
		return new JSONObject(Map.of("code", code, "message", message));
	}
}
