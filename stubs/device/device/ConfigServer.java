/*
 * Stand-in for the config server that serves the master file, the house file and the house ad
 * images: a small file server on this machine, at the port the app's master_file string names,
 * serving the files in stubs/server. Files are read at each request, so editing them shows at the
 * next fetch.
 */
package device;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
	HttpServer server;
	/** The paths asked for, oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** How long each answer waits, in milliseconds, as on a slow network. */
	public volatile long delay;

	/** Serves folder at the host and port of url; the server keeps running until stop. */
	public ConfigServer(String url, final File folder) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			requests.add(exchange.getRequestURI().getPath());
			try {
				Thread.sleep(delay);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			System.out.println("ConfigServer: " + exchange.getRequestURI() + (found ? "" : " (not found)"));
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
