package dev.ixbetor.npc.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Embedded admin web panel: the JDK's HTTP server on {@code web.host}:{@code web.port}.
 * {@code /api/} goes to {@link ApiHandler}; {@code /} serves the single-page panel from the
 * classpath. Sessions are random tokens kept in memory, so a restart logs everyone out.
 */
public final class WebServer {

    /** Name of the session cookie; ApiHandler sets it on login. */
    private static final String COOKIE = "ynpc_token";
    private static final String PAGE = "/web/index.html";
    /** A few handler threads, so a slow API call does not hold up the others. */
    private static final int THREADS = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Token -> expiry time in epoch millis. */
    private static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile String password;
    private static volatile String url;

    private WebServer() {}

    // --------------------------------------------------------------- lifecycle

    /** Binds the panel. Refusals and bind failures are logged, never thrown. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        final String host = ModConfig.webHost();
        final int port = ModConfig.webPort();
        try {
            // A name is resolved here, so "localhost" counts as loopback and "0.0.0.0" does not.
            if (!InetAddress.getByName(host).isLoopbackAddress() && !ModConfig.webAllowRemote()) {
                IxbetorNPC.logger().error("[ixbetorNPC] Web panel not started: '{}' is not a loopback address."
                        + " Set web.allowRemote = true to allow it.", host);
                return;
            }
        } catch (IOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Web panel not started: cannot resolve host '{}'", host, e);
            return;
        }

        final AtomicInteger counter = new AtomicInteger();
        final ExecutorService pool = Executors.newFixedThreadPool(THREADS, task -> {
            final Thread thread = new Thread(task, "ixbetorNPC-web-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        try {
            final HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
            http.createContext("/api/", new ApiHandler());
            http.createContext("/", WebServer::servePage);
            http.setExecutor(pool);
            http.start();
            server = http;
            executor = pool;
        } catch (IOException | RuntimeException e) {
            pool.shutdownNow();
            IxbetorNPC.logger().error("[ixbetorNPC] Web panel could not bind {}:{}", host, port, e);
            return;
        }

        final String configured = ModConfig.webPassword();
        if (configured == null || configured.isEmpty()) {
            // A fresh one on every start; it is only ever shown in the log.
            password = randomToken(12);
            IxbetorNPC.logger().info("[ixbetorNPC] Web panel password: {}", password);
        } else {
            password = configured;
        }
        // IPv6 literals need brackets inside a URL.
        url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port + "/";
        IxbetorNPC.logger().info("[ixbetorNPC] Web panel running at {}", url);
    }

    /** Stops the panel and drops every session. Does nothing when it is not running. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        password = null;
        url = null;
        SESSIONS.clear();
        IxbetorNPC.logger().info("[ixbetorNPC] Web panel stopped");
    }

    /** Stops the panel and starts it again with the current config, if it is still enabled. */
    public static synchronized void restart() {
        stop();
        if (ModConfig.webEnabled()) {
            start();
        }
    }

    /** @return "http://host:port/" while running, null otherwise. */
    public static String url() {
        return url;
    }

    // --------------------------------------------------------------- auth

    /** Constant-time password check. A failed attempt is logged with the caller's address. */
    public static boolean checkPassword(final String attempt, final String remoteAddress) {
        final String expected = password;
        // Both sides are hashed first, so the comparison time does not depend on the lengths.
        final boolean ok = expected != null && attempt != null
                && MessageDigest.isEqual(sha256(attempt), sha256(expected));
        if (!ok) {
            IxbetorNPC.logger().warn("[ixbetorNPC] Failed web panel login from {}", remoteAddress);
        }
        return ok;
    }

    /** @return a new session token, valid for {@code web.sessionHours}. */
    public static String createSession() {
        final long now = System.currentTimeMillis();
        // Expired sessions are swept here, so the map cannot grow without bound.
        SESSIONS.values().removeIf(expiry -> expiry <= now);
        final String token = randomToken(32);
        SESSIONS.put(token, now + ModConfig.webSessionHours() * 3_600_000L);
        return token;
    }

    /** True if the request carries a live session token (cookie or bearer header). */
    public static boolean isAuthorised(final HttpExchange exchange) {
        final String token = token(exchange);
        if (token == null) {
            return false;
        }
        final Long expiry = SESSIONS.get(token);
        if (expiry == null) {
            return false;
        }
        if (expiry <= System.currentTimeMillis()) {
            SESSIONS.remove(token);
            return false;
        }
        return true;
    }

    /** Ends the request's session and tells the browser to drop the cookie. */
    public static void invalidate(final HttpExchange exchange) {
        final String token = token(exchange);
        if (token != null) {
            SESSIONS.remove(token);
        }
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; HttpOnly; SameSite=Strict");
    }

    /** The bearer header wins over the cookie when both are sent. */
    private static String token(final HttpExchange exchange) {
        final String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            final String bearer = auth.substring(7).trim();
            if (!bearer.isEmpty()) {
                return bearer;
            }
        }
        final List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (final String header : cookies) {
                for (final String part : header.split(";")) {
                    final String cookie = part.trim();
                    if (cookie.startsWith(COOKIE + "=") && cookie.length() > COOKIE.length() + 1) {
                        return cookie.substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        return null;
    }

    // --------------------------------------------------------------- exchange helpers

    public static String remoteAddress(final HttpExchange exchange) {
        final InetSocketAddress remote = exchange.getRemoteAddress();
        if (remote == null) {
            return "unknown";
        }
        return remote.getAddress() != null ? remote.getAddress().getHostAddress() : remote.getHostString();
    }

    /** @return the request body as UTF-8 text ("" when there is none). */
    public static String readBody(final HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sends the reply and always closes the exchange. 204, 304 and empty bodies go without one. */
    public static void respond(final HttpExchange exchange, final int status, final String contentType,
                               final byte[] body) throws IOException {
        try {
            final boolean empty = body == null || body.length == 0 || status == 204 || status == 304;
            if (!empty && contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            // -1 tells the JDK server that no body follows.
            exchange.sendResponseHeaders(status, empty ? -1 : body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Serves the panel page for "/" (and "/index.html"); any other path is a 404. */
    private static void servePage(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if (!path.equals("/") && !path.equals("/index.html")) {
            respond(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = WebServer.class.getResourceAsStream(PAGE)) {
            if (in == null) {
                respond(exchange, 404, "text/plain; charset=utf-8", "Panel page missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            respond(exchange, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    // --------------------------------------------------------------- helpers

    private static String randomToken(final int bytes) {
        final byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer);
    }

    private static byte[] sha256(final String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
