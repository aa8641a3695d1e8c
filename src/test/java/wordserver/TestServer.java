package wordserver;

import java.io.IOException;

/**
 * The one stand-in word server of a test run. It lives outside Robolectric's sandbox, so every
 * test class shares it.
 */
public class TestServer {
	private static WordServer server;

	public static synchronized WordService get() throws IOException {
		if (server == null)
			server = WordServer.start(null);
		return server.service();
	}
}
