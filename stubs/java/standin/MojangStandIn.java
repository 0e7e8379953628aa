// Stand-in for Mojang's profile and session services (the real ones can't be reached here): the two endpoints SkinService calls, on loopback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers, for the names listed in a data file (one a line, {@code #} starts a comment):
 * <ul>
 *   <li>{@code GET /users/profiles/minecraft/<name>}: {@code {"id": <32 hex>, "name": ...}},</li>
 *   <li>{@code GET /session/minecraft/profile/<id>?unsigned=false}: the profile with a
 *       {@code textures} property and its signature.</li>
 * </ul>
 * Every answer is made from the name alone: the uuid is the offline-mode uuid of the name, the
 * skin url ends in the SHA-256 of the lower-case name, and the "signature" is a SHA-256 of the
 * value (no real key). Unknown names and ids answer 404.
 */
public final class MojangStandIn {

    /** A fixed texture timestamp, so the same name always gets the same value. */
    private static final long TIMESTAMP = 1_700_000_000_000L;

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /** lower-case name -> name as listed. */
    private final Map<String, String> byName = new HashMap<>();
    /** 32-hex id -> name as listed. */
    private final Map<String, String> byId = new HashMap<>();

    private MojangStandIn(Path namesFile) throws IOException {
        for (String line : Files.readAllLines(namesFile, StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String name = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (!name.isEmpty()) {
                byName.put(name.toLowerCase(Locale.ROOT), name);
                byId.put(id(name), name);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/users/profiles/minecraft/", this::profile);
        server.createContext("/session/minecraft/profile/", this::session);
    }

    public static MojangStandIn start(Path namesFile) throws IOException {
        MojangStandIn standIn = new MojangStandIn(namesFile);
        standIn.server.start();
        return standIn;
    }

    /** e.g. {@code http://127.0.0.1:PORT}; serves as both the api and the session base address. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests have been answered, whatever the status. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void profile(HttpExchange exchange) throws IOException {
        String name = byName.get(last(exchange).toLowerCase(Locale.ROOT));
        if (!"GET".equals(exchange.getRequestMethod()) || name == null) {
            notFound(exchange);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", id(name));
        json.addProperty("name", name);
        reply(exchange, 200, json);
    }

    private void session(HttpExchange exchange) throws IOException {
        String name = byId.get(last(exchange).toLowerCase(Locale.ROOT).replace("-", ""));
        if (!"GET".equals(exchange.getRequestMethod()) || name == null) {
            notFound(exchange);
            return;
        }
        JsonObject skin = new JsonObject();
        skin.addProperty("url", "http://textures.minecraft.net/texture/" + sha256Hex(name.toLowerCase(Locale.ROOT)));
        JsonObject textures = new JsonObject();
        textures.add("SKIN", skin);
        JsonObject payload = new JsonObject();
        payload.addProperty("timestamp", TIMESTAMP);
        payload.addProperty("profileId", id(name));
        payload.addProperty("profileName", name);
        payload.add("textures", textures);
        String value = Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));

        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", value);
        // As at Mojang, the signature only comes with unsigned=false.
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.contains("unsigned=false")) {
            property.addProperty("signature", Base64.getEncoder().encodeToString(sha256(value)));
        }
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject json = new JsonObject();
        json.addProperty("id", id(name));
        json.addProperty("name", name);
        json.add("properties", properties);
        reply(exchange, 200, json);
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void notFound(HttpExchange exchange) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("path", exchange.getRequestURI().getPath());
        json.addProperty("errorMessage", "Couldn't find any profile with that name or id");
        reply(exchange, 404, json);
    }

    private void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        requests.incrementAndGet();
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The offline-mode uuid of the name, without dashes. */
    private static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static String sha256Hex(String text) {
        return HexFormat.of().formatHex(sha256(text));
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
