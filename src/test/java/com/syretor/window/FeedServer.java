/*
 * The constructor starts an HttpServer on a free loopback port and sets the JVM-wide
 * http.proxyHost and http.proxyPort to it. From then on, every plain-http request lands in the one
 * handler, whatever host it names. stop() must run after each test to clear those properties
 * again. The feed body is read on each request, so a test can swap it between loads that run on
 * the app's worker thread.
 */
package com.syretor.window;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/**
 * The JVM's http proxy for a test, on loopback: the app's own feed addresses reach it. A path
 * ending in .png gets PICTURE, any other gets the feed body, or 404 while that is null.
 */
class FeedServer {
	/**
	 * The host never has to resolve, since the request goes to the proxy; the .png ending is what
	 * makes the handler answer with PICTURE.
	 */
	static final String PICTURE_URL = "http://img.example/news/photo.png";
	static final String LINK1 = "http://www.yjc.ir/fa/news/1";
	/**
	 * The first item has author, pubDate and content:encoded with one picture; the second has only
	 * title, link and description, which covers both the content path and the empty-tag fallback.
	 */
	static final String FEED = "<?xml version=\"1.0\"?>\n"
			+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
			+ "<item><title>First</title><link>" + LINK1 + "</link><author>Reporter</author>"
			+ "<pubDate>Mon, 01 Dec 2025 10:00:00 GMT</pubDate><description>One</description>"
			+ "<content:encoded><![CDATA[<p>Text</p><img src=\"" + PICTURE_URL + "\">]]></content:encoded></item>"
			+ "<item><title>Second</title><link>http://www.yjc.ir/fa/news/2</link>"
			+ "<description>Two</description></item>"
			+ "</channel></rss>";
	/**
	 * A 4 by 4 PNG; JobsTest checks that width on the row icon to tell the downloaded picture from
	 * anything else.
	 */
	static final byte[] PICTURE = picture();

	/**
	 * Volatile because the server's handler thread reads it while the test thread writes it.
	 */
	volatile String feed = FEED;
	private final HttpServer server;

	FeedServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The .png test comes first, so pictures are still served while feed is null.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? PICTURE
					: feed == null ? null : feed.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange there is no body, which the 404 case needs.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			// Closing the response stream completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static byte[] picture() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
