// Stand-in for the app's update server (http://www.updates.example/android/...), which can't be had here.
// The app reaches it through the JVM's http proxy setting (http.proxyHost/http.proxyPort), so each
// request line carries the absolute URL; the server goes by its path and query.
// Its folder holds versions.txt (lines "package versionCode") and the files under /android/app/.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

	/** java -cp target/classes updateserver.UpdateServer PORT FOLDER */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on 127.0.0.1:" + args[0] + ", data in " + args[1]);
	}

	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// GET and POST are answered alike
		server.createContext("/android/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			if (path.equals("/android/index.php")) {
				Integer code = newestVersion(dir, exchange.getRequestURI().getQuery());
				if (code != null)
					body = ("{\"versionCode\":" + code + "}").getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/android/app/")) {
				File file = new File(dir, path.substring("/android/app/".length()));
				if (file.isFile())
					body = Files.readAllBytes(file.toPath());
			}
			answer(exchange, body);
		});
		server.start();
		return server;
	}

	/** the highest version code that versions.txt holds for the query's package, or null */
	private static Integer newestVersion(File dir, String query) throws IOException {
		if (query == null || !query.startsWith("package="))
			return null;
		String pkg = query.substring("package=".length());
		Integer newest = null;
		for (String line : Files.readAllLines(new File(dir, "versions.txt").toPath())) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2 && parts[0].equals(pkg)) {
				int code = Integer.parseInt(parts[1]);
				if (newest == null || code > newest)
					newest = code;
			}
		}
		return newest;
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
