/*
 * End-to-end tests of the web panel's HTTP API, sent through java.net.http to a ModHarness whose
 * server thread is kept ticking. Panel boots the harness, joins operator alice and starts the
 * ticker; send, call, ok and error build requests and unpack the JSON envelope of success, data
 * and error, and login stores the bearer token later calls attach. onServer runs work on the
 * server thread for checks of game state. The tests cover sessions, NPC create, read, update,
 * clone and delete with validation, round trips through generated commands, per-NPC actions, skin
 * lookup, the admin page and unknown routes.
 */
package dev.ixbetor.npc.web;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ixbetor.npc.ModHarness;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import standin.StandInServer;

class WebApiTest {

    /**
     * One client serves all tests; sessions travel only in the headers each request sets.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * A player NPC setting every field the command generator writes, with escaped quotes in the
     * display name, a negative fractional z, a custom pose, and two dialogs that link to each
     * other or end with an empty next dialog.
     */
    private static final String GUARD = """
            {"id":"guard","type":"player","skin":{"username":"Notch"},"displayName":"&6Guard \\"Bob\\"",
             "world":"minecraft:the_nether","x":10.5,"y":70,"z":-3.25,"yaw":90,"pitch":10,
             "pose":"custom","customPose":{"headRotX":15,"rightArmRotZ":-30.5},
             "idleAnimation":"breathing","interactAnimation":"wave",
             "lookAtPlayer":true,"lookDistance":12,"lookHeadOnly":false,"interactionRadius":6,
             "settings":{"glowing":true,"glowColor":"gold","invulnerable":false,"noAi":false,"gravity":true,
                         "silent":false,"collidable":true,"enabled":false},
             "nameplate":{"visible":false,"height":2.5,"scale":1.5,"viewRange":0.5,"backgroundColor":-2130771968,
                          "textShadow":true,"seeThrough":true,"text":"&bShop"},
             "equipment":{"mainhand":"minecraft:diamond_sword","head":"minecraft:iron_helmet"},
             "messages":[{"trigger":"click","mode":"chat","durationMs":3000,"text":"Hello &aworld"}],
             "actions":[{"trigger":"first_visit","type":"command","value":"say hi","cooldownSeconds":30}],
             "dialogs":[{"id":"intro","text":"Welcome","options":[{"label":"Bye","nextDialog":"bye"}]},
                        {"id":"bye","text":"Farewell","options":[{"label":"Back","nextDialog":""}]}],
             "startDialog":"intro"}""";

    /** The booted mod with a running server thread and the panel's session, if logged in. */
    private static final class Panel implements AutoCloseable {
        final ModHarness h;
        final ServerPlayer alice;
        final Thread ticker;
        /**
         * Bearer token from login, null until then; send attaches it only when no explicit headers
         * are passed.
         */
        String token;

        Panel(String... config) {
            h = new ModHarness(config);
            alice = h.join("alice", 4);
            // The ticker keeps the server processing queued tasks, which onServer waits on;
            // without it those calls would time out.
            ticker = StandInServer.startTicking(h.server);
        }

        HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + h.port + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(body));
            // Explicit headers replace the stored token entirely, which lets a test try a cookie
            // or a specific bearer.
            if (headers.length > 0) b.headers(headers);
            else if (token != null) b.header("Authorization", "Bearer " + token);
            return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
        }

        /** Sends and checks the status; returns the reply's JSON envelope. */
        JsonObject call(int status, String method, String path, String body, String... headers) throws Exception {
            HttpResponse<String> res = send(method, path, body, headers);
            // Puts the method, path and body text in the failure message so a wrong status shows
            // the server's error.
            assertEquals(status, res.statusCode(), method + " " + path + ": " + res.body());
            JsonObject json = JsonParser.parseString(res.body()).getAsJsonObject();
            // The envelope's success flag must be true exactly when the status is 200.
            assertEquals(status == 200, json.get("success").getAsBoolean());
            return json;
        }

        /**
         * Returns only the data object of a successful reply.
         */
        JsonObject ok(String method, String path, String body) throws Exception {
            return call(200, method, path, body).getAsJsonObject("data");
        }

        /**
         * Returns the error string of a failed reply that has the given status.
         */
        String error(int status, String method, String path, String body) throws Exception {
            return call(status, method, path, body).get("error").getAsString();
        }

        void login() throws Exception {
            // Logs in with the harness password and keeps the returned token for later requests.
            token = ok("POST", "/api/login", "{\"password\":\"" + ModHarness.PASSWORD + "\"}").get("token").getAsString();
        }

        <T> T onServer(Callable<T> task) throws Exception {
            CompletableFuture<T> f = new CompletableFuture<>();
            // Queues the task on the server and waits up to ten seconds, passing back its value or
            // its failure, so game state is read and changed on the server thread while HTTP runs
            // on the test thread.
            h.server.execute(() -> {
                try {
                    f.complete(task.call());
                } catch (Throwable t) {
                    f.completeExceptionally(t);
                }
            });
            return f.get(10, TimeUnit.SECONDS);
        }

        @Override
        public void close() throws Exception {
            // The ticker is stopped and joined before the harness closes, so no tick runs against
            // a closed server.
            ticker.interrupt();
            ticker.join();
            h.close();
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        // Object elements are reduced to their id field and plain elements to their string, so NPC
        // lists and meta lists compare as plain id lists.
        array.forEach(e -> out.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString()));
        return out;
    }

    private static List<String> webLines(ModHarness h, ServerPlayer player) {
        // Clears chat first so only the reply to /npc web is returned.
        ModHarness.clear(player);
        assertEquals(1, h.run(player, "/npc web"));
        return ModHarness.chat(player);
    }

    /**
     * /npc web shows the panel address with the harness port, or says the panel is not running
     * when web.enabled is false.
     */
    @Test
    void webCommandShowsAddressOrNotRunning() throws Exception {
        try (ModHarness h = new ModHarness()) {
            assertTrue(webLines(h, h.join("alice", 4)).contains("Web panel: http://127.0.0.1:" + h.port + "/"));
        }
        try (ModHarness h = new ModHarness("web.enabled = false")) {
            assertTrue(webLines(h, h.join("alice", 4)).contains("The web panel is not running."));
        }
    }

    @Test
    void nonLoopbackHostIsRefusedUnlessAllowed() throws Exception {
        // A wildcard host keeps the panel from starting, so even a loopback connection is refused;
        // localhost is accepted and appears in the address.
        try (ModHarness h = new ModHarness("web.host = \"0.0.0.0\"")) {
            assertTrue(webLines(h, h.join("alice", 4)).contains("The web panel is not running."));
            HttpRequest get = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + h.port + "/")).build();
            assertThrows(ConnectException.class, () -> HTTP.send(get, HttpResponse.BodyHandlers.ofString()));
        }
        try (ModHarness h = new ModHarness("web.host = \"localhost\"")) {
            assertTrue(webLines(h, h.join("alice", 4)).contains("Web panel: http://localhost:" + h.port + "/"));
        }
    }

    @Test
    void loginLogoutStatusAndMeta() throws Exception {
        try (Panel p = new Panel()) {
            // Anonymous status works but omits stats, and meta needs a session.
            assertEquals("Invalid password", p.error(401, "POST", "/api/login", "{\"password\":\"nope\"}"));
            JsonObject anonymous = p.ok("GET", "/api/status", null);
            assertFalse(anonymous.get("authenticated").getAsBoolean());
            assertFalse(anonymous.has("stats"));
            assertEquals(401, p.send("GET", "/api/meta", null).statusCode());

            HttpResponse<String> login = p.send("POST", "/api/login", "{\"password\":\"" + ModHarness.PASSWORD + "\"}");
            assertEquals(200, login.statusCode());
            String token = JsonParser.parseString(login.body()).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString();
            // Login also sets a ynpc_token cookie carrying the same token, so both the bearer
            // header and the cookie are checked below.
            assertTrue(login.headers().firstValue("Set-Cookie").orElse("").startsWith("ynpc_token=" + token + ";"));

            JsonObject status = p.call(200, "GET", "/api/status", null, "Authorization", "Bearer " + token)
                    .getAsJsonObject("data");
            assertTrue(status.get("authenticated").getAsBoolean());
            // No NPCs exist yet and alice is the one online player.
            assertEquals(0, status.getAsJsonObject("stats").get("npcCount").getAsInt());
            assertEquals(1, status.getAsJsonObject("stats").get("onlinePlayers").getAsInt());

            JsonObject meta = p.call(200, "GET", "/api/meta", null, "Cookie", "ynpc_token=" + token)
                    .getAsJsonObject("data");
            assertTrue(strings(meta.getAsJsonArray("modes")).containsAll(List.of("chat", "bubble", "actionbar", "title")));
            assertTrue(strings(meta.getAsJsonArray("triggers")).containsAll(List.of("click", "first_visit", "leave")));
            // types is compared exactly and in order; the world list holds the three vanilla
            // dimensions, and minecraft:player is kept out of the entity types.
            assertEquals(List.of("player", "mob"), strings(meta.getAsJsonArray("types")));
            assertTrue(strings(meta.getAsJsonArray("poses")).containsAll(List.of("standing", "crossed_arms", "custom")));
            assertTrue(strings(meta.getAsJsonArray("animations")).containsAll(List.of("wave", "shake_head")));
            assertEquals(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"),
                    strings(meta.getAsJsonArray("worlds")));
            List<String> entityTypes = strings(meta.getAsJsonArray("entityTypes"));
            assertTrue(entityTypes.contains("minecraft:villager"));
            assertFalse(entityTypes.contains("minecraft:player"));

            // Logout through the cookie ends the session for the bearer form too: meta returns 401
            // and status reports unauthenticated.
            p.call(200, "POST", "/api/logout", null, "Cookie", "ynpc_token=" + token);
            assertEquals(401, p.send("GET", "/api/meta", null, "Authorization", "Bearer " + token).statusCode());
            assertFalse(p.call(200, "GET", "/api/status", null, "Authorization", "Bearer " + token)
                    .getAsJsonObject("data").get("authenticated").getAsBoolean());
        }
    }

    @Test
    void npcCrudWithValidationErrors() throws Exception {
        try (Panel p = new Panel()) {
            String body = "{\"id\":\"guard\",\"type\":\"mob\",\"entityType\":\"minecraft:villager\",\"displayName\":\"Guard\","
                    + "\"world\":\"minecraft:overworld\",\"x\":3,\"y\":64,\"z\":0}";
            // Writes need a session, so this POST is refused before login.
            assertEquals(401, p.send("POST", "/api/npcs", body).statusCode());
            p.login();

            JsonObject created = p.ok("POST", "/api/npcs", body);
            assertEquals("mob", created.get("type").getAsString());
            assertEquals(List.of("guard"), strings(p.ok("GET", "/api/npcs", null).getAsJsonArray("npcs")));
            JsonObject got = p.ok("GET", "/api/npcs/guard", null);
            assertEquals("Guard", got.get("displayName").getAsString());
            assertTrue(got.get("spawned").getAsBoolean());

            // PUT replaces the fields from the body but keeps the uuid assigned at creation.
            p.ok("PUT", "/api/npcs/guard", body.replace("\"Guard\"", "\"Captain\"").replace("\"x\":3", "\"x\":7"));
            JsonObject updated = p.ok("GET", "/api/npcs/guard", null);
            assertEquals("Captain", updated.get("displayName").getAsString());
            assertEquals(7, updated.get("x").getAsDouble());
            assertEquals(created.get("uuid"), updated.get("uuid"));

            // Clone copies the updated NPC, display name included, under the new id.
            assertEquals("guard2", p.ok("POST", "/api/npcs/guard/clone", "{\"newId\":\"guard2\"}").get("id").getAsString());
            assertEquals("Captain", p.ok("GET", "/api/npcs/guard2", null).get("displayName").getAsString());

            // Each of these is a 400 with a message: an id with a space, an empty id, a duplicate
            // id, and an unknown world on create or update.
            assertTrue(p.error(400, "POST", "/api/npcs", body.replace("\"guard\"", "\"Bad Id\"")).contains("Invalid NPC id"));
            assertTrue(p.error(400, "POST", "/api/npcs", body.replace("\"guard\"", "\"\"")).contains("Invalid NPC id"));
            assertTrue(p.error(400, "POST", "/api/npcs", body).contains("already exists"));
            assertTrue(p.error(400, "POST", "/api/npcs", body.replace("guard", "moon").replace("overworld", "moon"))
                    .contains("Unknown world 'minecraft:moon'"));
            assertTrue(p.error(400, "PUT", "/api/npcs/guard", body.replace("overworld", "moon")).contains("Unknown world"));
            // The refused PUT left the stored NPC unchanged.
            assertEquals("Captain", p.ok("GET", "/api/npcs/guard", null).get("displayName").getAsString());
            assertTrue(p.error(400, "POST", "/api/npcs/guard/clone", "{\"newId\":\"guard2\"}").contains("already exists"));
            // Reading an unknown id is a 400, not a 404.
            assertTrue(p.error(400, "GET", "/api/npcs/ghost", null).contains("No NPC with id 'ghost'"));

            p.ok("DELETE", "/api/npcs/guard2", null);
            // A second delete of the same id fails.
            assertTrue(p.error(400, "DELETE", "/api/npcs/guard2", null).contains("No NPC"));
            assertEquals(List.of("guard"), strings(p.ok("GET", "/api/npcs", null).getAsJsonArray("npcs")));
        }
    }

    /** The fields the command generator writes. */
    private static final String[] GENERATED = {"type", "skin.username", "displayName", "world", "x", "y", "z", "yaw",
        "pitch", "pose", "customPose", "idleAnimation", "interactAnimation", "lookAtPlayer", "lookDistance",
        "lookHeadOnly", "interactionRadius", "settings.glowing", "settings.glowColor", "settings.invulnerable",
        "settings.noAi", "settings.gravity", "settings.silent", "settings.collidable", "settings.enabled",
        "nameplate.visible", "nameplate.height", "nameplate.scale", "nameplate.viewRange", "nameplate.backgroundColor",
        "nameplate.textShadow", "nameplate.seeThrough", "nameplate.text", "equipment", "startDialog"};

    /**
     * Follows a dotted path such as "settings.glowing" through nested objects; a missing last part
     * gives null, which prints as "null" in the view.
     */
    private static JsonElement field(JsonObject npc, String path) {
        JsonElement e = npc;
        for (String part : path.split("\\.")) e = e.getAsJsonObject().get(part);
        return e;
    }

    /**
     * Builds one line per generated field and per message, action and dialog, ignoring fields the
     * commands do not set, so the original and the recreated NPC compare as text.
     */
    private static String generatedView(JsonObject npc) {
        StringBuilder out = new StringBuilder();
        for (String path : GENERATED) out.append(path).append('=').append(field(npc, path)).append('\n');
        npc.getAsJsonArray("messages").forEach(e -> {
            JsonObject m = e.getAsJsonObject();
            out.append("message ").append(m.get("trigger")).append(m.get("mode")).append(m.get("durationMs"))
                    .append(m.get("text")).append('\n');
        });
        npc.getAsJsonArray("actions").forEach(e -> {
            JsonObject a = e.getAsJsonObject();
            out.append("action ").append(a.get("trigger")).append(a.get("type")).append(a.get("value"))
                    .append(a.get("cooldownSeconds")).append('\n');
        });
        npc.getAsJsonArray("dialogs").forEach(e -> {
            JsonObject d = e.getAsJsonObject();
            out.append("dialog ").append(d.get("id")).append(d.get("text"));
            d.getAsJsonArray("options").forEach(o -> out.append(" [").append(o.getAsJsonObject().get("label"))
                    .append("->").append(o.getAsJsonObject().get("nextDialog")).append(']'));
            out.append('\n');
        });
        return out.toString();
    }

    /**
     * Each NPC is created, its stored commands are checked against those generated from the raw
     * JSON, the NPC is deleted, and the commands are replayed by alice. "plain" has an empty
     * display name and no world, so defaults are covered too. Checks are collected and run with
     * assertAll so both NPCs report even if the first fails.
     */
    @Test
    void generatedCommandsRecreateTheNpc() throws Exception {
        try (Panel p = new Panel()) {
            p.login();
            String plain = "{\"id\":\"plain\",\"type\":\"mob\",\"entityType\":\"minecraft:zombie\",\"displayName\":\"\","
                    + "\"x\":1.25,\"y\":64,\"z\":2}";
            List<Executable> checks = new ArrayList<>();
            for (String json : List.of(GUARD, plain)) {
                String id = JsonParser.parseString(json).getAsJsonObject().get("id").getAsString();
                JsonObject original = p.ok("POST", "/api/npcs", json);
                JsonArray commands = p.ok("GET", "/api/npcs/" + id + "/commands", null).getAsJsonArray("commands");
                // Commands generated from the body without storing it must match those for the
                // stored NPC.
                assertEquals(commands, p.ok("POST", "/api/commands/generate", json).getAsJsonArray("commands"));

                p.ok("DELETE", "/api/npcs/" + id, null);
                List<String> failed = new ArrayList<>();
                for (String command : strings(commands)) {
                    // Each command runs on the server thread; a result other than 1 is recorded
                    // with alice's chat as the reason.
                    p.onServer(() -> {
                        ModHarness.clear(p.alice);
                        if (p.h.run(p.alice, command) != 1) failed.add(command + " -> " + ModHarness.chat(p.alice));
                        return null;
                    });
                }
                JsonObject recreated = p.ok("GET", "/api/npcs/" + id, null);
                checks.add(() -> assertEquals(List.of(), failed));
                checks.add(() -> assertEquals(generatedView(original), generatedView(recreated), String.join("\n", strings(commands))));
            }
            assertAll(checks);
        }
    }

    @Test
    void animationMessageTeleportAndSkins() throws Exception {
        try (Panel p = new Panel()) {
            p.login();
            p.ok("POST", "/api/npcs", "{\"id\":\"guard\",\"skin\":{\"username\":\"Notch\"},\"displayName\":\"Guard\","
                    + "\"world\":\"minecraft:the_nether\",\"x\":5,\"y\":70,\"z\":-2,\"yaw\":45}");

            p.ok("POST", "/api/npcs/guard/animation", "{\"animation\":\"wave\",\"durationMs\":1000}");
            // An unknown animation name is a 400 whose message names it.
            assertTrue(p.error(400, "POST", "/api/npcs/guard/animation", "{\"animation\":\"moonwalk\"}").contains("moonwalk"));

            // The test message reaches alice's chat with colour codes removed; a player who is not
            // online is refused.
            p.ok("POST", "/api/npcs/guard/test-message", "{\"player\":\"alice\",\"mode\":\"chat\",\"text\":\"Hello &aworld\"}");
            assertTrue(p.onServer(() -> ModHarness.chat(p.alice)).contains("Hello world"));
            assertTrue(p.error(400, "POST", "/api/npcs/guard/test-message", "{\"player\":\"bob\",\"text\":\"x\"}")
                    .contains("'bob' is not online"));

            // Teleport moves alice to the NPC's world and coordinates, read back on the server
            // thread.
            p.ok("POST", "/api/npcs/guard/teleport", "{\"player\":\"alice\"}");
            assertEquals("minecraft:the_nether 5.0 70.0 -2.0", p.onServer(() ->
                    p.alice.m_284548_().m_46472_().m_135782_() + " " + p.alice.m_20182_().f_82479_ + " "
                            + p.alice.m_20182_().f_82480_ + " " + p.alice.m_20182_().f_82481_));

            int before = ModHarness.MOJANG.requests();
            // The skin refresh reply does not wait for the lookup, so the test polls the MOJANG
            // request count for up to ten seconds.
            p.ok("POST", "/api/npcs/guard/refresh-skin", null);
            long deadline = System.currentTimeMillis() + 10_000;
            while (ModHarness.MOJANG.requests() == before && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertTrue(ModHarness.MOJANG.requests() > before);

            JsonObject notch = p.ok("GET", "/api/skins/Notch", null);
            // The uuid is 36 characters, the dashed form; an invalid name is a 400, and an unknown
            // one is an error that names it.
            assertEquals(36, notch.get("uuid").getAsString().length());
            assertTrue(notch.get("hasTexture").getAsBoolean());
            assertTrue(notch.get("skinUrl").getAsString().startsWith("http"), notch.toString());
            assertEquals(400, p.send("GET", "/api/skins/bad%20name!", null).statusCode());
            HttpResponse<String> unknown = p.send("GET", "/api/skins/NoSuchPlayer42", null);
            assertNotEquals(200, unknown.statusCode());
            assertTrue(unknown.body().contains("NoSuchPlayer42"), unknown.body());
        }
    }

    /**
     * The page is served as HTML without login and must contain every listed element id.
     */
    @Test
    void servesTheAdminPage() throws Exception {
        try (Panel p = new Panel()) {
            HttpResponse<String> page = p.send("GET", "/", null);
            assertEquals(200, page.statusCode());
            assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
            for (String element : List.of("loginBox", "password", "login", "panel", "logout", "refresh", "status",
                    "newId", "animation", "animDuration", "player", "mode", "msgText", "msgDuration", "npcs", "current",
                    "editor", "save", "create", "generate", "template", "skinName", "skinLookup", "output")) {
                assertTrue(page.body().contains("id=\"" + element + "\""), element);
            }
        }
    }

    /**
     * Unknown API routes answer 401 until logged in, so the session check comes before routing;
     * afterwards they are 404 naming the path or action. /admin, outside the API, is also 404.
     */
    @Test
    void unknownRoutesAre404() throws Exception {
        try (Panel p = new Panel()) {
            assertEquals(401, p.send("GET", "/api/nothing", null).statusCode());
            p.login();
            p.ok("POST", "/api/npcs", "{\"id\":\"guard\",\"displayName\":\"Guard\",\"x\":1,\"y\":64,\"z\":1}");
            assertTrue(p.error(404, "GET", "/api/nothing", null).contains("/api/nothing"));
            assertTrue(p.error(404, "POST", "/api/npcs/guard/dance", null).contains("dance"));
            assertEquals(404, p.send("GET", "/admin", null).statusCode());
        }
    }
}
