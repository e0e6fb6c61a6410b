/*
 * Starts two JDK HttpServer instances on the loopback address for each test: one used as the
 * target, one as the proxy. Each echoes its name and the request body, so a reply such as
 * "proxy:data" shows which route a request took. Before each test the private static PROXY_NAME
 * and PROXY_PORT of ServletUtils are pointed at the proxy by reflection. The old values are put
 * back after the test so other tests see the original settings.
 */
package com.lanrinor.common.remote;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ServletUtils' GET and POST, directly and through a proxy, against small HTTP servers on 127.0.0.1. */
public class ServletUtilsTest {
	private HttpServer target;
	private HttpServer proxy;
	/**
	 * Values the two fields held before the test; stopServers writes them back.
	 */
	private Object proxyName;
	private Object proxyPort;

	/** A server on 127.0.0.1 that answers every request with its name, a colon and the request body. */
	private static HttpServer start(final String name) throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buffer = new byte[256];
				// read returns -1 at end of stream, which ends the loop. A read of 0 also stops
				// it, though a zero-length read is unlikely with this buffer.
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
			}
			byte[] answer = (name + ":" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
			// The exact byte count is given, so the reply is sent with a Content-Length header
			// rather than chunked.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	/**
	 * Reads and replaces a private static field of ServletUtils, returning the previous value so
	 * the caller can restore it.
	 */
	private static Object setting(String name, Object value) throws Exception {
		Field field = ServletUtils.class.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	/** A loopback address where nothing listens. */
	private static String unreachable() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	@Before
	public void startServers() throws Exception {
		target = start("direct");
		proxy = start("proxy");
		proxyName = setting("PROXY_NAME", "127.0.0.1");
		// Uses the port the proxy actually bound, since it was started on port 0.
		proxyPort = setting("PROXY_PORT", proxy.getAddress().getPort());
	}

	@After
	public void stopServers() throws Exception {
		target.stop(0);
		proxy.stop(0);
		setting("PROXY_NAME", proxyName);
		setting("PROXY_PORT", proxyPort);
	}

	@Test
	public void postGoesThroughTheProxyWhenTheTargetCannotBeReached() throws Exception {
		// The direct connect is refused, so the body "data" goes to the proxy server and comes
		// back as "proxy:data".
		assertEquals("proxy:data", ServletUtils.postServlet(unreachable(), "/remote", "?a=1", "data"));
	}

	@Test
	public void getGoesDirectAgainWhenTheProxyThatLastWorkedFails() throws Exception {
		// The target cannot be reached: the GET goes through the proxy, which is then tried first.
		assertEquals("proxy:", ServletUtils.getServlet(unreachable(), "/remote", Collections.emptyMap()));
		// With the proxy stopped, the next GET is expected to fall back to a direct connection and
		// get "direct:" from the target.
		proxy.stop(0);
		assertEquals("direct:", ServletUtils.getServlet("http://127.0.0.1:" + target.getAddress().getPort(), "/remote", Collections.emptyMap()));
	}
}
