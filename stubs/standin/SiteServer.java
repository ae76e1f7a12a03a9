/*
 * Stand-in for the ringtone sites, the upload server and the update server, which can't be had
 * here: one small HTTP server (JDK only) for 127.0.0.1. Its pages are made from a catalog text
 * file (category, id, title, seconds, tab-separated); a track is silent MPEG-1 Layer III frames
 * of its length. Every path answers GET and POST alike:
 *   /s/                             home page, linking the categories
 *   /s/list/CATEGORY[/N]            page N (from 1) of a category, 5 songs a page
 *   /song/ID                        a song's page with its file link
 *   /s/mp3/ID.mp3                   the file, honouring "Range: bytes=a-b"
 *   /s/search/START/WORDS           titles holding all the words, 5 from the 1-based START
 *   /s/judgevisa.xml                the newest version of the app
 *   /s//total_wallpaper/index1.html the more-apps page
 *   /tourUpload/upload?id=ID        multipart upload: each file is kept as UPLOADS/ID/NAME
 * Run: java -cp target/classes standin.SiteServer [port [catalog [uploads folder]]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SiteServer implements HttpHandler {
	/** 144 bytes: MPEG-1 Layer III, 32 kbps, 32 kHz, mono, 1152 samples = 36 ms. */
	static final int FRAME_LENGTH = 144;
	static final int PAGE_SIZE = 5;

	private final HttpServer server;
	private final File uploads;
	/** category, id, title, seconds, in catalog order */
	private final List<String[]> tracks = new ArrayList<String[]>();
	private final Map<String, Integer> delays = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Boolean> down = new ConcurrentHashMap<String, Boolean>();
	private volatile String version = "1.0";

	public SiteServer(int port, File catalog, File uploads) throws IOException {
		this.uploads = uploads;
		for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				tracks.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File catalog = new File(args.length > 1 ? args[1] : "stubs/catalog.txt");
		File uploads = new File(args.length > 2 ? args[2] : "target/uploads");
		new SiteServer(port, catalog, uploads);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The version that /s/judgevisa.xml gives. */
	public void setVersion(String version) {
		this.version = version;
	}

	/** Every answer to this host name comes millis late. */
	public void setDelay(String host, int millis) {
		delays.put(host, millis);
	}

	/** This host name answers 503 to everything. */
	public void setDown(String host, boolean isDown) {
		down.put(host, isDown);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			String name = host == null ? "" : host.replaceAll(":\\d+$", "");
			Integer delay = delays.get(name);
			if (delay != null) {
				Thread.sleep(delay);
			}
			if (Boolean.TRUE.equals(down.get(name))) {
				send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			String[] seg = path.substring(1).split("/");
			if (path.equals("/s/") || path.equals("/s")) {
				page(ex, home());
			} else if (path.startsWith("/s/list/") && seg.length >= 3) {
				int page = seg.length > 3 ? Integer.parseInt(seg[3]) : 1;
				List<String[]> songs = new ArrayList<String[]>();
				for (String[] t : tracks) {
					if (t[0].equals(seg[2])) {
						songs.add(t);
					}
				}
				if (songs.isEmpty()) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					page(ex, songLines(songs, (page - 1) * PAGE_SIZE));
				}
			} else if (path.startsWith("/song/") && track(seg[1]) != null) {
				String[] t = track(seg[1]);
				page(ex, "<h1>" + t[2] + "</h1>\n<a class=\"down\" href=\"http://" + host + "/s/mp3/" + t[1]
						+ ".mp3\">" + t[2] + "</a>\n");
			} else if (path.startsWith("/s/mp3/") && track(seg[2].replace(".mp3", "")) != null) {
				mp3(ex, track(seg[2].replace(".mp3", "")));
			} else if (path.startsWith("/s/search/") && seg.length >= 3) {
				String[] words = seg.length > 3 ? URLDecoder.decode(seg[3], "UTF-8").trim().toLowerCase().split("\\s+")
						: new String[0];
				List<String[]> found = new ArrayList<String[]>();
				for (String[] t : tracks) {
					boolean all = words.length > 0;
					for (String w : words) {
						all &= t[2].toLowerCase().contains(w);
					}
					if (all) {
						found.add(t);
					}
				}
				page(ex, songLines(found, Integer.parseInt(seg[2]) - 1));
			} else if (path.equals("/s/judgevisa.xml")) {
				send(ex, 200, "text/plain", version.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/s/total_wallpaper/index1.html")) {
				page(ex, "<h1>More apps</h1>\n<button onclick=\"Android.JSOnClose()\">Close</button>\n");
			} else if (path.equals("/tourUpload/upload")) {
				upload(ex);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private String[] track(String id) {
		for (String[] t : tracks) {
			if (t[1].equals(id)) {
				return t;
			}
		}
		return null;
	}

	private String home() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String[] t : tracks) {
			counts.put(t[0], counts.containsKey(t[0]) ? counts.get(t[0]) + 1 : 1);
		}
		StringBuilder sb = new StringBuilder("<h1>Ringtones</h1>\n<p>Free ringtones to play, download and"
				+ " set on your phone, in " + counts.size() + " categories.</p>\n");
		for (Map.Entry<String, Integer> c : counts.entrySet()) {
			sb.append("<a class=\"cat\" href=\"/s/list/").append(c.getKey()).append("\">").append(c.getKey())
					.append("</a> (").append(c.getValue()).append(")\n");
		}
		return sb.toString();
	}

	private static String songLines(List<String[]> songs, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, from); i < songs.size() && i < from + PAGE_SIZE; i++) {
			sb.append("<a class=\"song\" href=\"/song/").append(songs.get(i)[1]).append("\">")
					.append(songs.get(i)[2]).append("</a>\n");
		}
		return sb.toString();
	}

	/** Silent frames for the track's seconds. */
	static byte[] mp3Bytes(int seconds) {
		byte[] data = new byte[seconds * 32000 / 1152 * FRAME_LENGTH];
		for (int pos = 0; pos < data.length; pos += FRAME_LENGTH) {
			data[pos] = (byte) 0xFF;
			data[pos + 1] = (byte) 0xFB;
			data[pos + 2] = (byte) 0x18;
			data[pos + 3] = (byte) 0xC0;
		}
		return data;
	}

	private void mp3(HttpExchange ex, String[] t) throws IOException {
		byte[] data = mp3Bytes(Integer.parseInt(t[3]));
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] ab = range.substring(6).split("-", 2);
			int a = Integer.parseInt(ab[0]);
			int b = ab[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1]), data.length - 1);
			byte[] part = new byte[Math.max(0, b - a + 1)];
			System.arraycopy(data, a, part, 0, part.length);
			ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + data.length);
			send(ex, 206, "audio/mpeg", part);
		} else {
			send(ex, 200, "audio/mpeg", data);
		}
	}

	private void upload(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "none";
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		File folder = new File(uploads, id);
		folder.mkdirs();
		if (type != null && type.contains("boundary=")) {
			// the boundary runs to the next parameter, if any
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim())
					.getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, boundary, start + boundary.length);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int f = head.indexOf("filename=\"");
				if (f >= 0) {
					String file = new File(head.substring(f + 10, head.indexOf('"', f + 10))).getName();
					OutputStream out = new FileOutputStream(new File(folder, file));
					// the part's data ends with the CRLF before the next boundary
					out.write(body, headEnd + 4, next - 2 - (headEnd + 4));
					out.close();
				}
				start = next;
			}
		}
		page(ex, "ok");
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	private static void page(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8",
				("<html><body>\n" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		readAll(ex.getRequestBody());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
