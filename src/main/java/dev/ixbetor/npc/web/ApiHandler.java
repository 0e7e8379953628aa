/*
 * Serves a JSON HTTP API for an admin interface. handle routes each request by path and method,
 * checks the session for everything except preflight, login and status, and passes the request to
 * one endpoint method per route. Endpoints that read or change NPCs, worlds or players run that
 * work through ServerThreadExecutor and wait up to SERVER_TIMEOUT_MS; request parsing and
 * validation happen first on the HTTP thread. Replies go through ok and error, which wrap the data
 * in a success envelope. Any exception that escapes an endpoint lands in handle's catch: a
 * ValidationException anywhere in its cause chain becomes 400, and anything else is logged and
 * becomes 500.
 */
package dev.ixbetor.npc.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.entity.NpcTeams;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcSettings;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.action.ActionType;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.message.MessageMode;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.service.MessageDispatcher;
import dev.ixbetor.npc.service.NpcRuntime;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.service.NpcValidator;
import dev.ixbetor.npc.service.ValidationException;
import dev.ixbetor.npc.skin.SkinData;
import dev.ixbetor.npc.skin.SkinService;
import dev.ixbetor.npc.util.Json;
import dev.ixbetor.npc.util.ServerThreadExecutor;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

/**
 * JSON API consumed by the admin UI. Work that touches Minecraft state is run on the game thread.
 * Failures are reported as JSON: {@link ValidationException} becomes a 400, everything else a 500.
 */
final class ApiHandler implements HttpHandler {

    /** How long a request waits on the game thread before giving up. */
    private static final long SERVER_TIMEOUT_MS = 5_000L;

    /**
     * Dispatches on exact path matches, except for the skins and npcs prefixes, which carry a
     * URL-decoded name or id after the prefix. Route order matters: OPTIONS, login and status are
     * answered before the session check, so they work without a token, and every route after that
     * check gets 401 when unauthorised.
     */
    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String method = exchange.getRequestMethod();
        // One try covers every endpoint, so exceptions from parsing, validation or game-thread
        // waits all become a JSON error reply instead of escaping handle.
        try {
            // CORS preflight.
            if ("OPTIONS".equalsIgnoreCase(method)) {
                WebServer.respond(exchange, 204, "text/plain", new byte[0]);
                return;
            }

            // --- Unauthenticated endpoints ---------------------------------------------------
            if (path.equals("/api/login") && "POST".equalsIgnoreCase(method)) {
                this.handleLogin(exchange);
                return;
            }
            if (path.equals("/api/status") && "GET".equalsIgnoreCase(method)) {
                this.handleStatus(exchange);
                return;
            }

            // --- Everything below requires a session ------------------------------------------
            if (!WebServer.isAuthorised(exchange)) {
                this.error(exchange, 401, "Not authenticated");
                return;
            }

            // Logout matches on the path alone, so any method invalidates the session and gets an
            // empty success object.
            if (path.equals("/api/logout")) {
                WebServer.invalidate(exchange);
                this.ok(exchange, new JsonObject());
                return;
            }
            if (path.equals("/api/meta") && "GET".equalsIgnoreCase(method)) {
                this.handleMeta(exchange);
                return;
            }
            if (path.equals("/api/commands/generate") && "POST".equalsIgnoreCase(method)) {
                this.handleGenerate(exchange);
                return;
            }
            if (path.startsWith("/api/skins/") && "GET".equalsIgnoreCase(method)) {
                this.handleSkin(exchange, decode(path.substring("/api/skins/".length())));
                return;
            }
            // "/api/npcs" by itself lists NPCs on GET and creates one on POST; other methods get
            // 405 rather than falling through to 404.
            if (path.equals("/api/npcs")) {
                if ("GET".equalsIgnoreCase(method)) {
                    this.handleListNpcs(exchange);
                } else if ("POST".equalsIgnoreCase(method)) {
                    this.handleCreateNpc(exchange);
                } else {
                    this.error(exchange, 405, "Method not allowed");
                }
                return;
            }
            if (path.startsWith("/api/npcs/")) {
                // Splits the remainder at its first slash: "guard%20one/clone" gives the decoded
                // id "guard one" and sub "clone", while "guard" alone gives sub "" and the CRUD
                // branch. The sub part is not decoded, and "a/b/c" yields sub "b/c", which reaches
                // the unknown-action 404.
                final String rest = path.substring("/api/npcs/".length());
                final int slash = rest.indexOf('/');
                final String id = decode(slash < 0 ? rest : rest.substring(0, slash));
                final String sub = slash < 0 ? "" : rest.substring(slash + 1);
                this.handleNpcRoute(exchange, method, id, sub);
                return;
            }
            this.error(exchange, 404, "Unknown endpoint " + path);
        } catch (Exception e) {
            final ValidationException v = findValidation(e);
            if (v != null) {
                this.error(exchange, 400, v.getMessage());
            } else {
                // Only non-validation failures are logged, with the method and path; the client
                // receives the deepest cause's message from unwrap.
                IxbetorNPC.logger().error("[ixbetorNPC] Web API error on {} {}", method, path, e);
                this.error(exchange, 500, unwrap(e));
            }
        }
    }

    /** Walks the cause chain looking for a {@link ValidationException}. */
    private static ValidationException findValidation(final Throwable throwable) {
        // Follows getCause until it runs out, so a ValidationException wrapped inside other
        // exceptions still maps to 400. A throwable whose cause is itself ends the walk instead of
        // looping.
        Throwable t = throwable;
        while (t != null) {
            if (t instanceof ValidationException v) {
                return v;
            }
            t = t.getCause() == t ? null : t.getCause();
        }
        return null;
    }

    // --- Endpoint handlers --------------------------------------------------------------------

    private void handleLogin(final HttpExchange exchange) throws IOException {
        final JsonObject body = this.parseBody(exchange);
        // A missing password field, or one that is an object or array, is checked as the empty
        // string.
        final String password = string(body, "password", "");
        // The caller's remote address is passed to WebServer.checkPassword along with the
        // password; a failed check returns 401 and creates no session.
        if (!WebServer.checkPassword(password, WebServer.remoteAddress(exchange))) {
            this.error(exchange, 401, "Invalid password");
            return;
        }
        final String token = WebServer.createSession();
        final JsonObject data = new JsonObject();
        data.addProperty("token", token);
        // The token is returned both as an HttpOnly cookie and in the body.
        exchange.getResponseHeaders().add("Set-Cookie",
                "ynpc_token=" + token + "; Path=/; HttpOnly; SameSite=Strict");
        this.ok(exchange, data);
    }

    private void handleStatus(final HttpExchange exchange) throws IOException {
        final JsonObject data = new JsonObject();
        // "authenticated", "serverReady" and "webUrl" are always present, so the UI can call this
        // before login; "stats" is added only when the caller is authorised and the service is
        // ready.
        data.addProperty("authenticated", WebServer.isAuthorised(exchange));
        data.addProperty("serverReady", NpcService.isReady());
        data.addProperty("webUrl", WebServer.url());
        if (WebServer.isAuthorised(exchange) && NpcService.isReady()) {
            // Stats are built on the game thread. If that takes longer than SERVER_TIMEOUT_MS (5
            // seconds), completeOnTimeout supplies an empty object and join returns it, so a slow
            // game thread gives empty stats rather than an error.
            final JsonObject stats = ServerThreadExecutor.submit(ApiHandler::buildStats)
                    .completeOnTimeout(new JsonObject(), SERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .join();
            data.add("stats", stats);
        }
        this.ok(exchange, data);
    }

    /** Must run on the game thread. */
    private static JsonObject buildStats() {
        // Reads the counts, the skin cache size, a value from NpcService.server() and the
        // per-world totals, then the entries from NpcService.recent(5), each reduced to id,
        // display name, type id and creation time.
        final JsonObject stats = new JsonObject();
        stats.addProperty("npcCount", NpcService.count());
        stats.addProperty("activeCount", NpcService.activeCount());
        stats.addProperty("skinCacheSize", NpcService.skins().cache().size());
        stats.addProperty("onlinePlayers", NpcService.server().m_7416_());
        final JsonArray worlds = new JsonArray();
        // Each world summary entry becomes {"world": name, "count": n}, in the order the summary
        // map iterates.
        NpcService.worldSummary().forEach((world, count) -> {
            final JsonObject entry = new JsonObject();
            entry.addProperty("world", world);
            entry.addProperty("count", count);
            worlds.add(entry);
        });
        stats.add("worlds", worlds);
        final JsonArray recent = new JsonArray();
        for (final NpcData data : NpcService.recent(5)) {
            final JsonObject entry = new JsonObject();
            entry.addProperty("id", data.id);
            entry.addProperty("displayName", data.displayName);
            entry.addProperty("type", data.type.id());
            entry.addProperty("createdAt", data.createdAt);
            recent.add(entry);
        }
        stats.add("recent", recent);
        return stats;
    }

    private void handleMeta(final HttpExchange exchange) throws IOException {
        // The static option lists come from enums and config and are built on the HTTP thread;
        // only the list of loaded worlds needs the game thread.
        final JsonObject data = new JsonObject();
        data.add("poses", poseMeta());
        data.add("animations", enumArray(AnimationType.values()));
        data.add("idleAnimations", idleAnimationArray());
        data.add("triggers", enumArray(MessageTrigger.values()));
        data.add("modes", enumArray(MessageMode.values()));
        data.add("actionTypes", enumArray(ActionType.values()));
        data.add("types", enumArray(NpcType.values()));
        data.add("glowColors", stringArray(NpcTeams.colorNames()));
        data.add("flags", stringArray(List.of(NpcSettings.flagNames())));
        data.addProperty("defaultInteractionRadius", ModConfig.defaultInteractionRadius());
        data.addProperty("defaultMessageDuration", ModConfig.defaultMessageDurationMs());

        // Loaded worlds are read on the game thread; entity types come from the built-in registry.
        JsonArray worlds = new JsonArray();
        final JsonArray entityTypes = new JsonArray();
        // When NpcService is not ready, no task is submitted and "worlds" stays empty.
        if (NpcService.isReady()) {
            // The task fills its own array, so a late task never touches the reply. On timeout,
            // "worlds" is sent empty.
            worlds = ServerThreadExecutor.submit(() -> {
                final JsonArray list = new JsonArray();
                for (final ServerLevel level : NpcService.server().m_129785_()) {
                    list.add(NpcValidator.levelId(level));
                }
                return list;
            }).completeOnTimeout(new JsonArray(), SERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS).join();
        }
        // Takes the entity type keys from the registry, drops the one whose value is
        // EntityType.f_20532_, turns the rest into strings and sorts them alphabetically before
        // adding them.
        BuiltInRegistries.f_256780_.m_6566_().stream()
                .filter(key -> BuiltInRegistries.f_256780_.m_7745_(key) != EntityType.f_20532_)
                .map(Object::toString)
                .sorted()
                .forEach(entityTypes::add);
        data.add("worlds", worlds);
        data.add("entityTypes", entityTypes);

        this.ok(exchange, data);
    }

    private void handleGenerate(final HttpExchange exchange) throws IOException {
        // Commands are generated from the posted NPC as readNpc parsed and normalised it, so an
        // invalid id gets 400 here too; no game-thread task is used.
        final NpcData data = this.readNpc(exchange);
        final JsonObject response = new JsonObject();
        final JsonArray commands = new JsonArray();
        CommandGenerator.generate(data).forEach(commands::add);
        response.add("commands", commands);
        this.ok(exchange, response);
    }

    private void handleSkin(final HttpExchange exchange, final String username) throws Exception {
        // The username is checked before readiness, so a bad name gets 400 even while the server
        // is down; for example "/api/skins/Foo%5Fbar" arrives here as "Foo_bar".
        if (!SkinService.isValidUsername(username)) {
            this.error(exchange, 400, "Invalid Minecraft username");
            return;
        }
        if (!NpcService.isReady()) {
            this.error(exchange, 503, "Server is not running");
            return;
        }
        // Blocks the HTTP thread for up to 15 seconds waiting for the skin. A timeout or a failed
        // lookup throws out to handle, where a ValidationException cause gives 400 and anything
        // else gives 500.
        final SkinData skin = NpcService.skins().resolve(username, false).get(15, TimeUnit.SECONDS);
        final JsonObject data = new JsonObject();
        data.addProperty("username", skin.username);
        data.addProperty("uuid", skin.uuid);
        data.addProperty("hasTexture", skin.hasTexture());
        data.addProperty("fetchedAt", skin.fetchedAt);
        // skinUrl yields "" when there is no texture or its payload cannot be read.
        data.addProperty("skinUrl", skinUrl(skin));
        this.ok(exchange, data);
    }

    private void handleListNpcs(final HttpExchange exchange) throws Exception {
        // The list is built entirely inside the game-thread task and handed back through await, so
        // the HTTP thread never reads NPC runtimes directly.
        final JsonArray npcs = ServerThreadExecutor.await(() -> {
            final JsonArray result = new JsonArray();
            for (final NpcRuntime runtime : NpcService.all()) {
                result.add(describe(runtime));
            }
            return result;
        }, SERVER_TIMEOUT_MS);
        final JsonObject data = new JsonObject();
        data.add("npcs", npcs);
        this.ok(exchange, data);
    }

    private void handleCreateNpc(final HttpExchange exchange) throws Exception {
        // Parsing and id validation happen here on the HTTP thread; only NpcService.create and
        // describe run on the game thread, and the reply is the created NPC as describe renders
        // it.
        final NpcData data = this.readNpc(exchange);
        final JsonObject created = ServerThreadExecutor.await(() -> describe(NpcService.create(data)), SERVER_TIMEOUT_MS);
        this.ok(exchange, created);
    }

    private void handleNpcRoute(final HttpExchange exchange, final String method, final String id, final String sub) throws Exception {
        if (sub.isEmpty()) {
            // Method names are upper-cased with Locale.ROOT, so "get" and "GET" match alike
            // whatever the default locale is.
            switch (method.toUpperCase(Locale.ROOT)) {
                case "GET" -> {
                    final JsonObject data = ServerThreadExecutor.await(
                            () -> describe(NpcService.require(id)), SERVER_TIMEOUT_MS);
                    this.ok(exchange, data);
                }
                case "PUT" -> {
                    final NpcData update = this.readNpc(exchange);
                    final JsonObject data = ServerThreadExecutor.await(
                            () -> describe(NpcService.update(id, update)), SERVER_TIMEOUT_MS);
                    this.ok(exchange, data);
                }
                case "DELETE" -> {
                    // The task's return value is not read; a completed delete answers with an
                    // empty object.
                    ServerThreadExecutor.await(() -> {
                        NpcService.delete(id);
                        return true;
                    }, SERVER_TIMEOUT_MS);
                    this.ok(exchange, new JsonObject());
                }
                default -> this.error(exchange, 405, "Method not allowed");
            }
            return;
        }

        // /api/npcs/{id}/{action}
        final JsonObject body = "POST".equalsIgnoreCase(method) ? this.parseBody(exchange) : new JsonObject();
        switch (sub) {
            case "clone" -> {
                // A missing newId is passed to NpcService.clone as "".
                final String newId = string(body, "newId", "");
                final JsonObject data = ServerThreadExecutor.await(
                        () -> describe(NpcService.clone(id, newId)), SERVER_TIMEOUT_MS);
                this.ok(exchange, data);
            }
            case "commands" -> {
                // The commands array is filled inside the game-thread task and read only after
                // await returns.
                final JsonArray commands = new JsonArray();
                ServerThreadExecutor.await(() -> {
                    CommandGenerator.generate(NpcService.require(id).data()).forEach(commands::add);
                    return true;
                }, SERVER_TIMEOUT_MS);
                final JsonObject data = new JsonObject();
                data.add("commands", commands);
                this.ok(exchange, data);
            }
            case "animation" -> {
                final String animation = string(body, "animation", "");
                // A missing, non-numeric or non-positive durationMs becomes null for
                // playAnimation: 0 or "abc" pass null, and 1500 passes 1500.
                final int durationMs = number(body, "durationMs", 0);
                ServerThreadExecutor.await(() -> {
                    final NpcRuntime runtime = NpcService.require(id);
                    // The animation is looked up inside the task, so an unknown id is thrown as a
                    // ValidationException and reaches the client as 400.
                    final AnimationType type = AnimationType.byId(animation);
                    if (type == null) {
                        throw new ValidationException("Unknown animation '" + animation + "'");
                    }
                    runtime.playAnimation(type, durationMs > 0 ? durationMs : null, false);
                    return true;
                }, SERVER_TIMEOUT_MS);
                this.ok(exchange, new JsonObject());
            }
            case "test-message" -> {
                final String playerName = string(body, "player", "");
                final String text = string(body, "text", "");
                final String modeId = string(body, "mode", "chat");
                // Without a "mode" field the message uses the mode whose id is "chat"; without
                // durationMs it uses ModConfig.defaultMessageDurationMs().
                final int durationMs = number(body, "durationMs", ModConfig.defaultMessageDurationMs());
                ServerThreadExecutor.await(() -> {
                    final NpcRuntime runtime = NpcService.require(id);
                    final ServerPlayer player = NpcService.server().m_6846_().m_11255_(playerName);
                    // A null result from the name lookup is reported as 400 with a "not online"
                    // message, before the mode is checked.
                    if (player == null) {
                        throw new ValidationException("Player '" + playerName + "' is not online");
                    }
                    final MessageMode mode = MessageMode.byId(modeId);
                    if (mode == null) {
                        throw new ValidationException("Unknown message mode '" + modeId + "'");
                    }
                    MessageDispatcher.say(runtime, player, mode, text, durationMs);
                    return true;
                }, SERVER_TIMEOUT_MS);
                this.ok(exchange, new JsonObject());
            }
            case "teleport" -> {
                final String playerName = string(body, "player", "");
                ServerThreadExecutor.await(() -> {
                    final NpcRuntime runtime = NpcService.require(id);
                    final ServerPlayer player = NpcService.server().m_6846_().m_11255_(playerName);
                    if (player == null) {
                        throw new ValidationException("Player '" + playerName + "' is not online");
                    }
                    final NpcData data = runtime.data();
                    // The NPC's stored world id must resolve to a loaded level before the player
                    // is moved to the NPC's stored position, yaw and pitch.
                    final ServerLevel level = NpcValidator.resolveLevel(data.world, NpcService.server());
                    if (level == null) {
                        throw new ValidationException("World '" + data.world + "' is not loaded");
                    }
                    player.m_8999_(level, data.x, data.y, data.z, data.yaw, data.pitch);
                    return true;
                }, SERVER_TIMEOUT_MS);
                this.ok(exchange, new JsonObject());
            }
            case "refresh-skin" -> {
                ServerThreadExecutor.await(() -> {
                    NpcService.refreshSkinAsync(NpcService.require(id), true);
                    return true;
                }, SERVER_TIMEOUT_MS);
                this.ok(exchange, new JsonObject());
            }
            default -> this.error(exchange, 404, "Unknown action '" + sub + "'");
        }
    }

    // --- Response helpers ---------------------------------------------------------------------

    /** @return the runtime serialized for the UI, including live state. Must run on the game thread. */
    private static JsonObject describe(final NpcRuntime runtime) {
        // Serialises the stored data with Json.COMPACT, then adds the live fields. addProperty
        // replaces any key with the same name, so "spawned", "viewers" and "poseVanillaSupported"
        // always reflect the runtime.
        final JsonObject json = Json.COMPACT.toJsonTree(runtime.data()).getAsJsonObject();
        json.addProperty("spawned", runtime.isSpawned());
        // "viewers" holds the size of runtime.viewers(), not the viewers themselves.
        json.addProperty("viewers", runtime.viewers().size());
        json.addProperty("poseVanillaSupported", runtime.data().pose.vanillaSupported());
        return json;
    }

    private NpcData readNpc(final HttpExchange exchange) throws IOException {
        final JsonObject body = this.parseBody(exchange);
        // The null check turns a null result from deserialisation into a 400 instead of a failure
        // further on.
        final NpcData data = Json.COMPACT.fromJson(body, NpcData.class);
        if (data == null) {
            throw new ValidationException("Request body must be an NPC object");
        }
        // Reject client-supplied ids that normalisation would change.
        final String supplied = data.id == null ? "" : data.id.trim();
        if (!supplied.isEmpty() && !supplied.equals(NpcData.normaliseId(supplied))) {
            throw new ValidationException("Invalid NPC id '" + supplied
                    + "'. Use 1-32 characters from a-z, 0-9, '_' and '-'.");
        }
        return data.normalise();
    }

    private JsonObject parseBody(final HttpExchange exchange) throws IOException {
        final String body = WebServer.readBody(exchange);
        // An empty or blank body counts as {}, so every field read falls back to its default.
        if (body.isBlank()) {
            return new JsonObject();
        }
        // Malformed JSON makes JsonParser throw a non-validation exception, which handle reports
        // as 500; valid JSON that is not an object, such as [1,2], gets 400.
        final JsonElement element = JsonParser.parseString(body);
        if (!element.isJsonObject()) {
            throw new ValidationException("Request body must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static String string(final JsonObject object, final String key, final String fallback) {
        final JsonElement element = object.get(key);
        // Any JSON primitive is read as text, so 5 gives "5" and true gives "true"; a missing key,
        // null, an object or an array gives the fallback.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : fallback;
    }

    private static int number(final JsonObject object, final String key, final int fallback) {
        final JsonElement element = object.get(key);
        try {
            // Conversion failures also return the fallback: "42" gives 42, while "abc" or true
            // make getAsInt throw and return fallback.
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static JsonArray enumArray(final Enum<?>[] values) {
        final JsonArray array = new JsonArray();
        for (final Enum<?> value : values) {
            // Sends the constant name lower-cased with Locale.ROOT, so a constant FOO_BAR goes out
            // as "foo_bar" whatever the server's locale is.
            array.add(value.name().toLowerCase(Locale.ROOT));
        }
        return array;
    }

    /** NONE plus every idle-capable animation. */
    private static JsonArray idleAnimationArray() {
        final JsonArray array = new JsonArray();
        for (final AnimationType type : AnimationType.values()) {
            // Uses id() rather than the enum name, and includes NONE even if it is not
            // idle-capable, so the list always offers a no-animation choice.
            if (type == AnimationType.NONE || type.idleCapable()) {
                array.add(type.id());
            }
        }
        return array;
    }

    private static JsonArray stringArray(final List<String> values) {
        final JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static JsonArray poseMeta() {
        final JsonArray array = new JsonArray();
        for (final NpcPose pose : NpcPose.values()) {
            final JsonObject entry = new JsonObject();
            entry.addProperty("id", pose.id());
            entry.addProperty("vanillaSupported", pose.vanillaSupported());
            entry.addProperty("fallback", pose.vanillaFallback().id());
            entry.addProperty("rendering", pose.rendering().name().toLowerCase(Locale.ROOT));
            array.add(entry);
        }
        return array;
    }

    /** Extracts the skin URL from the base64 JSON texture payload. */
    private static String skinUrl(final SkinData skin) {
        // Without a texture, no decoding is attempted.
        if (!skin.hasTexture()) {
            return "";
        }
        try {
            // The value is base64 text holding JSON, and the URL sits at textures.SKIN.url. Any
            // decode or parse failure, including "textures" not being an object, is caught and
            // gives "".
            final String json = new String(Base64.getDecoder().decode(skin.value), StandardCharsets.UTF_8);
            final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            final JsonObject textures = root.getAsJsonObject("textures");
            if (textures == null) {
                return "";
            }
            final JsonObject skinTexture = textures.getAsJsonObject("SKIN");
            return skinTexture == null ? "" : string(skinTexture, "url", "");
        } catch (Exception e) {
            return "";
        }
    }

    private static String decode(final String value) {
        // URLDecoder also turns '+' into a space, so "/api/npcs/a+b" addresses the id "a b".
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String unwrap(final Throwable throwable) {
        Throwable t = throwable;
        // Descends to the deepest cause: a RuntimeException wrapping IllegalStateException("x")
        // yields "x", and the same with a null message yields "IllegalStateException". The
        // self-cause check stops at a throwable that names itself.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }

    private void ok(final HttpExchange exchange, final JsonObject data) throws IOException {
        // Successful replies are always status 200 with {"success": true, "data": ...}, serialised
        // by Json.COMPACT and encoded as UTF-8.
        final JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.add("data", data);
        WebServer.respond(exchange, 200, "application/json; charset=utf-8",
                Json.COMPACT.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void error(final HttpExchange exchange, final int status, final String message) throws IOException {
        final JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        // A null message is sent as "Unknown error", so the "error" field is always a string.
        envelope.addProperty("error", message == null ? "Unknown error" : message);
        WebServer.respond(exchange, status, "application/json; charset=utf-8",
                Json.COMPACT.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }
}
