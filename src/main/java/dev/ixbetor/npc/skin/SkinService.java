package dev.ixbetor.npc.skin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.service.ValidationException;
import dev.ixbetor.npc.storage.NpcStorage;
import dev.ixbetor.npc.util.Json;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Resolves Minecraft usernames to signed skin textures through Mojang's public endpoints, with a
 * memory cache and (when {@code skin.cacheEnabled}) a disk cache of one
 * {@code <lower-case name>.json} per name.
 *
 * <p>Lookups run on a small daemon pool, never on the server thread. The two base addresses can
 * be pointed elsewhere with the system properties {@value #API_PROPERTY} and
 * {@value #SESSION_PROPERTY}, read at each request.
 */
public final class SkinService {

    public static final String API_PROPERTY = "yurussnpc.mojang.api";
    public static final String SESSION_PROPERTY = "yurussnpc.mojang.session";
    private static final String DEFAULT_API = "https://api.mojang.com";
    private static final String DEFAULT_SESSION = "https://sessionserver.mojang.com";

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    private static final AtomicInteger THREADS = new AtomicInteger();

    private final Path skinDir;
    /** Keyed by lower-case username. */
    private final Map<String, SkinData> cache = new ConcurrentHashMap<>();
    /** Lookups under way, keyed like the cache, so concurrent callers share one request. */
    private final Map<String, CompletableFuture<SkinData>> pending = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "ixbetorNPC-skins-" + THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private HttpClient client;
    private int clientTimeoutMs;

    public SkinService(Path skinDir) {
        this.skinDir = skinDir;
    }

    /** 1-16 characters of a-z, A-Z, 0-9 and '_'. Null is not valid. */
    public static boolean isValidUsername(String name) {
        return name != null && USERNAME.matcher(name).matches();
    }

    /**
     * Replaces the memory cache with the disk cache. With the disk cache off, memory just starts
     * empty. Unreadable files are logged and skipped.
     */
    public void load() {
        cache.clear();
        if (!ModConfig.skinCacheEnabled() || !Files.isDirectory(skinDir)) {
            return;
        }
        try (Stream<Path> files = Files.list(skinDir)) {
            files.filter(p -> p.getFileName().toString().endsWith(".json")).forEach(this::readCacheFile);
        } catch (IOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not list the skin cache {}", skinDir, e);
        }
        IxbetorNPC.logger().info("[ixbetorNPC] Loaded {} cached skin(s)", cache.size());
    }

    /** Stops the lookup threads; lookups still running are abandoned. */
    public void shutdown() {
        executor.shutdownNow();
    }

    /** The cached skin for {@code name}, fresh or stale, or null. Case-insensitive. */
    public SkinData cached(String name) {
        return name == null ? null : cache.get(key(name));
    }

    /** Live view of the memory cache, keyed by lower-case username. */
    public Map<String, SkinData> cache() {
        return cache;
    }

    /**
     * Resolves {@code name} to a skin.
     * <ul>
     *   <li>A fresh cached entry answers at once unless {@code force}.</li>
     *   <li>With online lookup off, any cached entry answers (stale or forced); without one the
     *       future fails.</li>
     *   <li>Otherwise Mojang is asked on a lookup thread, and the result is cached.</li>
     * </ul>
     * An invalid or unknown name fails the future with a {@link ValidationException}; network and
     * HTTP errors fail it with the IOException.
     */
    public CompletableFuture<SkinData> resolve(String name, boolean force) {
        if (!isValidUsername(name)) {
            return CompletableFuture.failedFuture(new ValidationException("Invalid Minecraft username '" + name + "'."));
        }
        String key = key(name);
        SkinData known = cache.get(key);
        if (known != null && !force && isFresh(known)) {
            return CompletableFuture.completedFuture(known);
        }
        if (!ModConfig.skinAllowOnlineLookup()) {
            return known != null
                    ? CompletableFuture.completedFuture(known)
                    : CompletableFuture.failedFuture(new ValidationException("No cached skin for '" + name
                            + "' and online skin lookup is disabled."));
        }
        // A forced refresh joins a lookup already under way: that one is just as fresh.
        CompletableFuture<SkinData> future = new CompletableFuture<>();
        CompletableFuture<SkinData> running = pending.putIfAbsent(key, future);
        if (running != null) {
            return running;
        }
        try {
            executor.execute(() -> {
                // Removed before completing, so a caller reacting to the result can start a new lookup.
                try {
                    SkinData skin = fetch(name);
                    pending.remove(key, future);
                    future.complete(skin);
                } catch (Exception e) {
                    pending.remove(key, future);
                    // Logged here because callers such as NpcService's refresh do not report it.
                    IxbetorNPC.logger().warn("[ixbetorNPC] Skin lookup for '{}' failed: {}", name,
                            e instanceof ValidationException ? e.getMessage() : e.toString());
                    future.completeExceptionally(e);
                }
            });
        } catch (RejectedExecutionException e) {
            // Only after shutdown().
            pending.remove(key, future);
            future.completeExceptionally(e);
        }
        return future;
    }

    private boolean isFresh(SkinData skin) {
        long maxAge = ModConfig.skinCacheHours() * 3_600_000L;
        return System.currentTimeMillis() - skin.fetchedAt < maxAge;
    }

    /** Profile by name, then the signed session profile. Runs on a lookup thread. */
    private SkinData fetch(String name) throws IOException, InterruptedException {
        String api = baseUrl(API_PROPERTY, DEFAULT_API);
        HttpResponse<String> profile = get(api + "/users/profiles/minecraft/" + name);
        if (profile.statusCode() == 204 || profile.statusCode() == 404) {
            throw new ValidationException("Unknown Minecraft username '" + name + "'.");
        }
        JsonObject idJson = body(profile, "profile lookup for '" + name + "'");
        String id = idJson.has("id") ? idJson.get("id").getAsString() : "";
        if (id.isEmpty()) {
            throw new ValidationException("Unknown Minecraft username '" + name + "'.");
        }

        String session = baseUrl(SESSION_PROPERTY, DEFAULT_SESSION);
        HttpResponse<String> signed = get(session + "/session/minecraft/profile/" + id + "?unsigned=false");
        if (signed.statusCode() == 204 || signed.statusCode() == 404) {
            throw new ValidationException("Unknown Minecraft username '" + name + "'.");
        }
        JsonObject sessionJson = body(signed, "session profile of '" + name + "'");

        String value = "";
        String signature = "";
        JsonArray properties = sessionJson.has("properties") ? sessionJson.getAsJsonArray("properties") : new JsonArray();
        for (JsonElement element : properties) {
            JsonObject property = element.getAsJsonObject();
            if ("textures".equals(string(property, "name"))) {
                value = string(property, "value");
                signature = string(property, "signature");
            }
        }
        // Mojang's spelling of the name wins over the caller's ("notch" becomes "Notch").
        String canonical = string(sessionJson, "name");
        if (canonical.isEmpty()) {
            canonical = idJson.has("name") ? idJson.get("name").getAsString() : name;
        }
        SkinData skin = new SkinData(canonical, dashed(id), value, signature, System.currentTimeMillis());
        cache.put(key(name), skin);
        writeCacheFile(skin, key(name));
        return skin;
    }

    private HttpResponse<String> get(String url) throws IOException, InterruptedException {
        int timeoutMs = Math.max(1, ModConfig.skinRequestTimeoutMs());
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(timeoutMs))
                .header("Accept", "application/json")
                .GET()
                .build();
        return client(timeoutMs).send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** One client, rebuilt when the configured timeout changes (its connect timeout is fixed). */
    private synchronized HttpClient client(int timeoutMs) {
        if (client == null || clientTimeoutMs != timeoutMs) {
            client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .connectTimeout(Duration.ofMillis(timeoutMs))
                    .build();
            clientTimeoutMs = timeoutMs;
        }
        return client;
    }

    private static JsonObject body(HttpResponse<String> response, String what) throws IOException {
        if (response.statusCode() != 200) {
            throw new IOException("Mojang " + what + " answered HTTP " + response.statusCode());
        }
        try {
            return JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (Exception e) {
            throw new IOException("Mojang " + what + " answered something that is not a JSON object", e);
        }
    }

    private static String baseUrl(String property, String fallback) {
        String url = System.getProperty(property, fallback).trim();
        // A trailing slash is dropped so the paths join cleanly.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String string(JsonObject object, String member) {
        JsonElement element = object.get(member);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /** 32 hex digits in the 8-4-4-4-12 form; anything else is kept as given. */
    private static String dashed(String id) {
        if (id.length() != 32) {
            return id;
        }
        return id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-"
                + id.substring(16, 20) + "-" + id.substring(20);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    // --------------------------------------------------------------- disk cache

    private void readCacheFile(Path file) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            String username = string(json, "username");
            if (!isValidUsername(username)) {
                throw new IOException("no valid username");
            }
            long fetchedAt = json.has("fetchedAt") ? json.get("fetchedAt").getAsLong() : 0L;
            cache.put(key(username), new SkinData(username, string(json, "uuid"), string(json, "value"),
                    string(json, "signature"), fetchedAt));
        } catch (Exception e) {
            IxbetorNPC.logger().warn("[ixbetorNPC] Skipping unreadable skin cache file {}: {}", file.getFileName(), e.getMessage());
        }
    }

    /** Does nothing with the disk cache off; a failed write is logged, the memory entry stays. */
    private void writeCacheFile(SkinData skin, String key) {
        if (!ModConfig.skinCacheEnabled()) {
            return;
        }
        Path file = skinDir.resolve(key + ".json");
        try {
            NpcStorage.write(file, Json.PRETTY.toJson(skin));
        } catch (UncheckedIOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not write the skin cache file {}", file, e);
        }
    }
}
