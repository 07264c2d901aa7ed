/*
 * Starts the JDK's built-in HttpServer on a free loopback port before each test and stops it
 * after. Its /eco handler answers with the method, query, Cookie header and body length joined by
 * |, then a second line, so HTTPRequestSender results compare as strings. The POST test also
 * answers once from a raw ServerSocket on a background thread, which lets it send two Set-Cookie
 * headers.
 */
package s.f.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HTTPRequestSenderTest {

	private HttpServer server;
	private String base;

	/** Responde con m&eacute;todo, consulta, cookie y bytes del cuerpo. */
	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/eco", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				int body = IOUtils.toByteArray(exchange.getRequestBody()).length;
				String answer = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getQuery() + "|"
						+ exchange.getRequestHeaders().getFirst("Cookie") + "|" + body + "\nfin";
				// ISO-8859-1 gives one byte per character, so Content-Length matches what is
				// written.
				byte[] bytes = answer.getBytes("ISO-8859-1");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/eco";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getJoinsTheLinesOfTheAnswer() {
		// GET drops line breaks, joining 0 and fin; an empty query is sent as none, and a non-HTTP
		// URL returns null.
		assertEquals("GET|folio=7|s=x|0fin", HTTPRequestSender.sendGetRequest(base, "folio=7", "s=x").toString());
		assertEquals("GET|null|null|0fin", HTTPRequestSender.sendGetRequest(base, "").toString());
		assertNull(HTTPRequestSender.sendGetRequest("ftp://127.0.0.1/eco", null));
	}

	@Test
	public void postSendsTheBodyAndKeepsTheNewCookies() throws Exception {
		StringBuffer cookies = new StringBuffer("s=x");
		StringWriter out = new StringWriter();
		HTTPRequestSender.sendPostRequest(new StringReader("serie=A&a\u00f1o=2012"), new URL(base), cookies, null, null, out);
		// The 16-character body arrives as 16 bytes, and POST keeps the line break that GET drops.
		assertEquals("POST|null|s=x|16\nfin", out.toString());
		assertEquals("s=x", cookies.toString());

		// HttpServer escribe "Set-cookie"; un servidor que escribe "Set-Cookie" cambia las cookies
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket client = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
					int length = 0;
					// Reads headers up to the blank line, then skips the body; with ISO-8859-1,
					// skipping length characters skips length bytes.
					for (String line = in.readLine(); line.length() > 0; line = in.readLine()) {
						if (line.toLowerCase().startsWith("content-length:")) {
							length = Integer.parseInt(line.substring(15).trim());
						}
					}
					in.skip(length);
					// Content-Length and Connection: close let the client read exactly ok and
					// finish.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: a=1\r\nSet-Cookie: b=2\r\n"
							+ "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes("ISO-8859-1"));
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		out = new StringWriter();
		HTTPRequestSender.sendPostRequest(new StringReader("x"), new URL("http://127.0.0.1:" + socket.getLocalPort() + "/"), cookies, "text/plain", "UTF-8", out);
		// The single connection was already served, so only the listener is left to close.
		socket.close();
		assertEquals("ok", out.toString());
		// el JDK entrega los encabezados repetidos en orden inverso
		assertEquals("b=2; a=1", cookies.toString());
	}
}
