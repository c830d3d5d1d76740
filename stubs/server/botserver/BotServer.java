/*
 * Stand-in for the bot servers (bot.example and service.example), which cannot be had here. It
 * answers the app's three calls from the dialogue file stubs/dialogue.json:
 *   v3_createuser.pl   a new id, unique for each call, as the whole body; the user is remembered
 *   v3_gettext.pl      the question stored under the param that the app appends to its own
 *                      values (appvers, userid, usertime, userwidget); an unknown param starts over
 *   v3_bot_actions.pl  {"Actions": ...} from the same file
 * start() points Java's http.proxyHost/http.proxyPort at it, so the app's own URLs reach it.
 */
package botserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BotServer {

	private static final List<String> APP_VALUES = Arrays.asList("appvers", "userid", "usertime",
			"userwidget");

	private final JSONObject dialogue;
	private final HttpServer server;
	/** id to the query it was created with */
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** every query received, in order */
	public final List<String> queries = new CopyOnWriteArrayList<String>();

	public BotServer(String dialogueFile) throws IOException, JSONException {
		dialogue = new JSONObject(new String(Files.readAllBytes(Paths.get(dialogueFile)),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/android/bot/", this::answer);
	}

	public void start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		queries.add(path + "?" + query);
		String body;
		try {
			if (path.endsWith("/v3_createuser.pl")) {
				body = UUID.randomUUID().toString();
				users.put(body, query);
			} else if (path.endsWith("/v3_gettext.pl")) {
				JSONObject questions = dialogue.getJSONObject("Questions");
				JSONObject question = questions.optJSONObject(appendedParam(query));
				body = (question == null ? questions.getJSONObject("") : question).toString();
			} else if (path.endsWith("/v3_bot_actions.pl")) {
				body = new JSONObject().put("Actions", dialogue.getJSONObject("Actions")).toString();
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
		} catch (JSONException err) {
			exchange.sendResponseHeaders(500, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The query without the app's own values, e.g. "&q=fine"; "" when nothing is appended. */
	private static String appendedParam(String query) {
		StringBuilder param = new StringBuilder();
		for (String pair : query.split("&")) {
			if (!APP_VALUES.contains(pair.split("=")[0])) {
				param.append('&').append(pair);
			}
		}
		return param.toString();
	}

}
