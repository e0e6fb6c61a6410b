// Stands in for the two remote-access servers that RemoteServerConnector calls over HTTP: the remote
// server and the bridge (GET /remote/mockservices/start-session and /stop-session). Listens on the
// loopback address (127.0.0.1) only and answers from what it is sent; it is not the platform's software.
package com.lanrinor.stubs.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A remote server (or, with {@code bridge} set, a bridge) that keeps the sessions it started in memory.
 * <ul>
 * <li>start-session with session-id, token, server-id and user-name (a bridge also needs host and did)
 * answers {@code result=success}; a bridge adds one separator and its IP: {@code result=success:<ip>}.
 * Repeating a start for the same session and user is answered the same way.</li>
 * <li>stop-session with the session-id of a started session and the token answers {@code result=success}
 * and forgets the session.</li>
 * <li>Anything else is refused: {@code result=failure:<reason>} (HTTP 200), an unknown path gives 404 and
 * a method other than GET 405. With a token given, requests carrying another token are refused.</li>
 * </ul>
 */
public class RemoteAccessServerStandIn {
    public static final String START_PATH = "/remote/mockservices/start-session";
    public static final String STOP_PATH = "/remote/mockservices/stop-session";

    private static final Log logger = LogFactory.getLog(RemoteAccessServerStandIn.class);

    private final int requestedPort;
    private final String token;
    private final boolean bridge;
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();
    private HttpServer server;

    /**
     * @param port   the port to listen on (0: any free port, see getPort())
     * @param token  the token requests must carry, or null to accept any token
     * @param bridge true to act as a bridge, false as a remote server
     */
    public RemoteAccessServerStandIn(int port, String token, boolean bridge) {
        this.requestedPort = port;
        this.token = token;
        this.bridge = bridge;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("Already started on port " + getPort());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        logger.info((bridge ? "Bridge" : "Remote server") + " stand-in listening on " + server.getAddress());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port it listens on (the chosen one when started with port 0). */
    public synchronized int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** The sessions started and not stopped: session-id to the parameters of its start request. */
    public Map<String, Map<String, String>> getSessions() {
        return Collections.unmodifiableMap(new HashMap<String, Map<String, String>>(sessions));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!START_PATH.equals(path) && !STOP_PATH.equals(path)) {
                reply(exchange, 404, "unknown path " + path);
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "only GET is served");
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String answer = START_PATH.equals(path) ? start(query, exchange) : stop(query);
            logger.info(path + " " + query.get("session-id") + " => " + answer);
            reply(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private String start(Map<String, String> query, HttpExchange exchange) {
        String[] required = bridge ? new String[] { "session-id", "token", "server-id", "user-name", "host", "did" }
                : new String[] { "session-id", "token", "server-id", "user-name" };
        String refusal = check(query, required);
        if (refusal != null) {
            return refusal;
        }
        Map<String, String> earlier = sessions.putIfAbsent(query.get("session-id"), query);
        if (earlier != null && !earlier.get("user-name").equals(query.get("user-name"))) {
            return "result=failure:session " + query.get("session-id") + " belongs to another user";
        }
        if (bridge) {
            return "result=success:" + exchange.getLocalAddress().getAddress().getHostAddress();
        }
        return "result=success";
    }

    private String stop(Map<String, String> query) {
        String refusal = check(query, new String[] { "session-id", "token" });
        if (refusal != null) {
            return refusal;
        }
        if (sessions.remove(query.get("session-id")) == null) {
            return "result=failure:unknown session " + query.get("session-id");
        }
        return "result=success";
    }

    private String check(Map<String, String> query, String[] required) {
        for (String name : required) {
            if (!query.containsKey(name)) {
                return "result=failure:missing " + name;
            }
        }
        if (token != null && !token.equals(query.get("token"))) {
            return "result=failure:unknown token";
        }
        return null;
    }

    /** The query's parameters; empty values and the text "null" (how the caller sends Java nulls) are left out. */
    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            if (value.length() > 0 && !"null".equals(value)) {
                query.put(name, value);
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Usage: {@code server|bridge <port> [token]}; runs until the JVM is stopped. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2 || !("server".equals(args[0]) || "bridge".equals(args[0]))) {
            System.err.println("usage: RemoteAccessServerStandIn server|bridge <port> [token]");
            System.exit(2);
        }
        final RemoteAccessServerStandIn standIn = new RemoteAccessServerStandIn(Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : null, "bridge".equals(args[0]));
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println(args[0] + " stand-in listening on 127.0.0.1:" + standIn.getPort());
    }
}
