/*
 * Tests Data's parsing and fallbacks. The helper calls Data's private prepare method by reflection
 * with a JSON reply and records the instance passed to the finish listener. The JSON shows the
 * reply shape: a Question, animation names and an Answers object whose entries are arrays of text,
 * action code, action value and param. One test instead runs a local HTTP server that returns
 * HTML, to show how a reply that is not JSON is handled.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private final Data data = new Data(RuntimeEnvironment.getApplication());
	private Data finished;

	private void prepare(String json) throws Exception {
		data.setOnGetData(new Data.OnFinishListener() {
			public void onFinish(Data data) {
				finished = data;
			}
		});
		// Looked up by name and parameter type; renaming prepare or changing its parameter makes
		// this throw NoSuchMethodException.
		Method prepare = Data.class.getDeclaredMethod("prepare", String.class);
		prepare.setAccessible(true);
		prepare.invoke(data, json);
	}

	@Test
	public void readsTheQuestionAnimationsAndEachAnswersActionValueAndParam() throws Exception {
		prepare("{\"Question\": \"Q\", \"AnimationTalk\": \"a7\", \"AnimationWait\": \"a13\", \"AnimationSpecial\": \"s1\","
				+ " \"Answers\": {\"Answer1\": [\"Plain\", 0, \"\", \"&q=1\"], \"Answer2\": [\"Web\", 1, \"http://x/\", \"&q=2\"]}}");
		// Asserted right after the invoke, so the listener is called during prepare with the same
		// Data instance.
		assertSame(data, finished);
		assertEquals("Q", data.getQuestion());
		assertEquals("a7", data.getAnimationTalk());
		assertEquals("a13", data.getAnimationWait());
		assertEquals("s1", data.getAnimationSpecial());
		assertEquals(2, data.getAnswersText().size());
		assertEquals("Web", data.getAnswersText().get(1));
		// Answers are indexed from 0 in their JSON order, so index 1 is "Answer2", whose action
		// code 1 reads back as ACTION_WEB_BROWSER.
		assertEquals(Data.ACTION_WEB_BROWSER, data.getAnswersAction(1));
		assertEquals("http://x/", data.getAnswersActionValue(1));
		assertEquals("&q=2", data.getAnswersParam(1));
		assertEquals("&q=1", data.getAnswersParam(0));
	}

	@Test
	public void anAnswerThatIsNotJsonIsTakenAsNoConnection() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>Server error</html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		// Requests that follow the JVM's standard proxy properties reach this server, so every bot
		// request gets the HTML page.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		data.setOnGetData(data -> finished = data);
		data.getNewData("&q=fine");
		// The request finishes off the test thread; waitFor idles the main looper until the
		// listener has run.
		BotTest.waitFor(() -> finished != null);
		server.stop(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bot_no_conn), data.getQuestion());
		// The failed request's param becomes answer 0's param, so a retry asks again for the same
		// step.
		assertEquals("&q=fine", data.getAnswersParam(0));
	}

	@Test
	public void emptyAnimationNamesTakeTheDefaultsAndOldAnswersGo() throws Exception {
		prepare("{\"Question\": \"Q\", \"AnimationSpecial\": \"s1\", \"Answers\": {\"Answer1\": [\"A\", 0, \"\", \"&q=1\"]}}");
		// The second reply replaces the first. Empty animation names fall back to "a1" for talk
		// and "a0" for wait, a missing special name becomes "", and a missing Answers object
		// clears the earlier list.
		prepare("{\"Question\": \"R\", \"AnimationTalk\": \"\", \"AnimationWait\": \"\"}");
		assertEquals("a1", data.getAnimationTalk());
		assertEquals("a0", data.getAnimationWait());
		assertEquals("", data.getAnimationSpecial());
		assertEquals(0, data.getAnswersText().size());
		// Reading the param of an answer that does not exist gives "" rather than an exception.
		assertEquals("", data.getAnswersParam(0));
	}

}
