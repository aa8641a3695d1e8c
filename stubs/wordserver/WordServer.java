// Stands in for the app's word server: MatchWordService over Hessian at
// http://localhost:9003/hessian/matchWordService, the unit zips and word mp3s under
// /dispatch/download (port 9003, and the www.wordsite.example zip path on port 80), and a plain
// ad page at /ad. Start: java wordserver.WordServer [data file], default stubs/wordserver/words.txt.
package wordserver;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.cysavik.wordserver.dto.WordDTO;
import com.cysavik.wordserver.service.MatchWordService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WordServer {
	public static final String DEFAULT_DATA = "stubs/wordserver/words.txt";
	public static final int PORT = 9003, ZIP_PORT = 80;
	/** Common.MP3NAMESLIST.get(0): every mp3 a word has. */
	static final String[] MP3NAMES = { "w.mp3", "s.mp3" };
	static final byte[] MP3 = silentMp3(8);

	private final WordService service;
	private final HttpServer server;
	private HttpServer zipServer;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private WordServer(WordService service) throws IOException {
		this.service = service;
		HessianSkeleton skeleton = new HessianSkeleton(service, MatchWordService.class);
		// the DTOs a call brings (syncProgresses' list) are read as the server's own classes,
		// whatever class loader the thread that started the server had
		SerializerFactory dtos = new SerializerFactory(WordServer.class.getClassLoader());
		server = HttpServer.create(new InetSocketAddress(PORT), 0);
		server.createContext("/hessian/matchWordService", ex -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				skeleton.invoke(ex.getRequestBody(), out, dtos);
			} catch (Exception e) {
				send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "x-application/hessian", out.toByteArray());
		});
		server.createContext("/dispatch/download/", ex -> sendRange(ex, download(ex, false)));
		server.createContext("/ad", ex -> send(ex, 200, "text/html; charset=utf-8",
				"<html><body>广告位：这里是一条广告</body></html>".getBytes(StandardCharsets.UTF_8)));
		server.setExecutor(pool);
		try {
			zipServer = HttpServer.create(new InetSocketAddress(ZIP_PORT), 0);
			zipServer.createContext("/dispatch/download/", ex -> sendRange(ex, download(ex, true)));
			zipServer.setExecutor(pool);
		} catch (IOException e) {
			System.err.println("wordserver: port " + ZIP_PORT + " not bound (" + e + "), serving on " + PORT + " only");
			zipServer = null;
		}
	}

	/** Loads the data file (null: the default one) and starts serving. */
	public static WordServer start(String dataFile) throws IOException {
		WordServer ws = new WordServer(new WordService(Path.of(dataFile == null ? DEFAULT_DATA : dataFile)));
		ws.server.start();
		if (ws.zipServer != null)
			ws.zipServer.start();
		return ws;
	}

	public void stop() {
		server.stop(0);
		if (zipServer != null)
			zipServer.stop(0);
		pool.shutdownNow();
	}

	/** The service and the state it keeps. */
	public WordService service() {
		return service;
	}

	public boolean servesPort80() {
		return zipServer != null;
	}

	public static void main(String[] args) throws Exception {
		WordServer ws = start(args.length > 0 ? args[0] : null);
		System.out.println("wordserver: http://localhost:" + PORT + "/hessian/matchWordService"
				+ (ws.servesPort80() ? ", zips on port " + ZIP_PORT : ""));
		Thread.currentThread().join();
	}

	private static final Pattern ZIP = Pattern.compile("/dispatch/download/([^/]+)/(\\d+)\\.zip");
	private static final Pattern UNIT = Pattern.compile("/dispatch/download/([^/]+)/unit/(\\d+)");
	private static final Pattern WORD = Pattern.compile("/dispatch/download/([^/]+)/word/(\\d+)/([ws])");

	/** The file a download path names, or null when there is none (404). */
	private byte[] download(HttpExchange ex, boolean zipSite) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m = (zipSite ? ZIP : UNIT).matcher(path);
		synchronized (service) {
			if (m.matches()) {
				WordService.Unit u = service.units.get(Long.valueOf(m.group(2)));
				return u == null || !u.course.getLanguage().equals(m.group(1)) ? null : unitZip(u);
			}
			m = WORD.matcher(path);
			if (!zipSite && m.matches()) {
				WordService.Unit u = service.unitOfWord.get(Long.valueOf(m.group(2)));
				return u == null || !u.course.getLanguage().equals(m.group(1)) ? null : MP3;
			}
		}
		return null;
	}

	/** One mp3 per name for each word of the unit, named wordid+name, at the zip's root. */
	private static byte[] unitZip(WordService.Unit u) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (WordDTO w : u.words)
				for (String name : MP3NAMES) {
					ZipEntry e = new ZipEntry(w.getWordid() + name);
					e.setTime(u.dto.getPublishedTime().getTime());	// same bytes every time, so a resume fits
					zip.putNextEntry(e);
					zip.write(MP3);
					zip.closeEntry();
				}
		}
		return bytes.toByteArray();
	}

	/** Sends body (404 when null), from the offset of a "Range: bytes=N-" header with 206. */
	private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d{1,18})-").matcher(range.trim());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m == null || !m.matches()) {
			send(ex, 200, type(ex), body);
			return;
		}
		long from = Long.parseLong(m.group(1));
		if (from >= body.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		byte[] part = new byte[body.length - (int) from];
		System.arraycopy(body, (int) from, part, 0, part.length);
		send(ex, 206, type(ex), part);
	}

	private static String type(HttpExchange ex) {
		return ex.getRequestURI().getPath().contains("/word/") ? "audio/mpeg" : "application/zip";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head)
				out.write(body);
		}
	}

	/** n silent MPEG-1 Layer III frames: 32 kbit/s, 44.1 kHz, mono, 104 bytes each, no audio data. */
	static byte[] silentMp3(int n) {
		byte[] b = new byte[104 * n];
		for (int i = 0; i < n; i++) {
			b[i * 104] = (byte) 0xFF;
			b[i * 104 + 1] = (byte) 0xFB;
			b[i * 104 + 2] = (byte) 0x10;
			b[i * 104 + 3] = (byte) 0xC4;
		}
		return b;
	}
}
