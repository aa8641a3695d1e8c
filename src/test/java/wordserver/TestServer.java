/*
 * Starts the WordServer lazily on the first get() and reuses it afterwards. The synchronized
 * methods make that start happen once and keep device numbers, which start at 1, unique across
 * threads.
 */
package wordserver;

import java.io.IOException;

/**
 * The one stand-in word server of a test run. It lives outside Robolectric's sandbox, so every
 * test class shares it.
 */
public class TestServer {
	private static WordServer server;
	private static int devices = 0;

	public static synchronized WordService get() throws IOException {
		if (server == null)
			server = WordServer.start(null);
		return server.service();
	}

	/** A number for a new test device, unique in the run. */
	public static synchronized int nextDevice() {
		return ++devices;
	}
}
