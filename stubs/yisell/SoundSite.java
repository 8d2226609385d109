/*
 * Stand-in for the sound site http://www.yisell.com, which cannot be reached here: a local HTTP server,
 * reached as the JVM's HTTP proxy (http.proxyHost, http.proxyPort). Its page has one <audio> element
 * for each sound file in the folder that it is given, and it serves those files.
 * Start: java -cp target/classes yisell.SoundSite PORT FOLDER
 */
package yisell;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SoundSite {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String name = new File(exchange.getRequestURI().getPath()).getName();
			File file = new File(folder, name);
			byte[] body;
			if (name.isEmpty()) {
				StringBuilder page = new StringBuilder("<html><body>");
				for (String sound : folder.list((dir, n) -> n.matches(".*\\.(wav|mp3)"))) {
					page.append("<audio controls src=\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
							.append('/').append(sound).append("\"></audio>");
				}
				body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
