/*
 * Runs the mod through whole server lifecycles in a temporary game directory and checks the
 * results from outside. It looks at the files and config on disk, the packets each joined player
 * received, and the web panel over real HTTP. Each test opens a ModHarness in try-with-resources,
 * so the server is stopped and the directory deleted even when an assertion fails. The panel is
 * reached only through WebServer.url(), which becomes null once the panel stops. The login and
 * post helpers send the session token as a bearer header.
 */
package dev.ixbetor.npc;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.web.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class LifecycleTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Sends the text as a POST body. A non-null token goes in an Authorization bearer header,
     * which WebServer reads before any cookie, so no cookie handling is needed here.
     */
    private static HttpResponse<String> post(String url, String body, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("Authorization", "Bearer " + token);
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The session token, or null when the panel refuses the password. */
    private static String login(String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        HttpResponse<String> response = post(WebServer.url() + "api/login", body.toString(), null);
        // Pulls the token out of the reply's JSON text with a pattern instead of parsing it. A
        // non-200 reply, or one with no token field, gives null, which the tests treat as a
        // refused login.
        Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(response.body());
        return response.statusCode() == 200 && token.find() ? token.group(1) : null;
    }

    @Test
    void startLoadsFilesAndStopDespawnsAndClosesPanel() throws Exception {
        try (ModHarness h = new ModHarness()) {
            // Only web.port is written below and no password is set, so the boot has to generate a
            // password and fill in the remaining keys, as the toml check after the restart shows.
            Path config = h.dir.resolve("config/yurussnpc-common.toml");
            Path root = h.dir.resolve("config/yurussnpc");
            Files.writeString(root.resolve("npcs/guard.json"), "{\"id\":\"guard\",\"type\":\"player\","
                    + "\"skin\":{\"username\":\"Steve\"},\"displayName\":\"Guard\",\"x\":3,\"y\":64,\"z\":0}");
            // A cached skin for Steve whose fetchedAt is the current time. The check on alice's
            // packets below expects its texture value "cached-texture", which shows the skin came
            // from this file.
            Files.writeString(root.resolve("skins/steve.json"), "{\"username\":\"Steve\",\"uuid\":\"u\","
                    + "\"value\":\"cached-texture\",\"signature\":\"sig\",\"fetchedAt\":" + System.currentTimeMillis() + "}");
            Files.writeString(config, "web.port = " + h.port + "\n");

            // The generated password appears only in the log, so stderr is captured while the
            // server boots. The finally restores the old stream even if booting throws, so later
            // test output is not lost.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            try {
                // Stops the server and boots it again on the same directory, so the mod reads the
                // NPC, skin and config files written above during its start.
                h.restart();
            } finally {
                System.setErr(err);
            }

            String toml = Files.readString(config);
            // The config file is rewritten with defaults for the keys it lacked, while the port
            // written by the test is kept.
            assertTrue(toml.contains("password = \"\"") && toml.contains("visibilityDistance = 64")
                    && toml.contains("commandPermissionLevel = 2") && toml.contains("port = " + h.port), toml);
            assertEquals("cached-texture", NpcService.skins().cached("steve").value);
            assertNotNull(NpcService.get("guard"));
            assertEquals("http://127.0.0.1:" + h.port + "/", WebServer.url());
            assertEquals(200, HTTP.send(HttpRequest.newBuilder(URI.create(WebServer.url())).build(),
                    HttpResponse.BodyHandlers.ofString()).statusCode());
            // \S+ takes the password up to the first whitespace in the captured log text.
            Matcher password = Pattern.compile("Web panel password: (\\S+)").matcher(log.toString(StandardCharsets.UTF_8));
            assertTrue(password.find(), log.toString(StandardCharsets.UTF_8));
            assertNotNull(login(password.group(1)));

            ServerPlayer alice = h.join("alice", 0);
            ServerPlayer bob = h.join("bob", 0);
            h.tick(10);
            assertTrue(ModHarness.lines(alice).contains("cached-texture"), ModHarness.lines(alice));
            // The entity id of the NPC's body as first spawned for alice. After the stop, the
            // removal packets sent to both players must name this id.
            int body = ModHarness.packets(alice, ClientboundAddPlayerPacket.class).get(0).getEntityId();
            ModHarness.clear(alice);
            ModHarness.clear(bob);

            // Stopping the server has to despawn the NPC for every viewer and also shut the panel
            // down.
            StandInServer.stop(h.server);
            for (ServerPlayer viewer : List.of(alice, bob)) {
                assertTrue(ModHarness.packets(viewer, ClientboundRemoveEntitiesPacket.class).stream()
                        .anyMatch(p -> Arrays.stream(p.getEntityIds()).anyMatch(id -> id == body)), ModHarness.lines(viewer));
            }
            assertNull(WebServer.url());
            // A refused connection on the freed port proves the listener is really closed, not
            // just the URL cleared.
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", h.port).close());
        }
    }

    @Test
    void reloadRereadsFilesAndRestartsPanel() throws Exception {
        try (ModHarness h = new ModHarness()) {
            assertEquals(1, h.console("/npc create guard mob minecraft:villager \"Guard\" 1 64 0"));
            Path npcs = h.dir.resolve("config/yurussnpc/npcs");
            // The file is changed on disk while the mod is running: x becomes 5.0, and a second
            // NPC file holding only a few fields is added next to it.
            JsonObject guard = JsonParser.parseString(Files.readString(npcs.resolve("guard.json"))).getAsJsonObject();
            guard.addProperty("x", 5.0);
            Files.writeString(npcs.resolve("guard.json"), guard.toString());
            Files.writeString(npcs.resolve("added.json"), "{\"id\":\"added\",\"type\":\"mob\",\"x\":2,\"y\":64}");
            // The token is taken before the reload so that the check after the reload can show
            // whether it survived.
            String token = login(ModHarness.PASSWORD);

            assertEquals(1, h.console("/npc reload"));
            assertEquals(5.0, NpcService.get("guard").data().x);
            assertNotNull(NpcService.get("added"));
            // The old token gets 401 because the panel restart during reload clears every session.
            // The login that follows shows the panel is serving again.
            assertEquals(401, post(WebServer.url() + "api/logout", "", token).statusCode());
            assertNotNull(login(ModHarness.PASSWORD));
        }
    }

    @Test
    void configValuesTakeEffect() throws Exception {
        // Each string becomes one TOML line after web.port and web.password, so table headers and
        // keys can be mixed freely.
        try (ModHarness h = new ModHarness("[defaults]", "interactionRadius = 7.5", "nameplateHeight = 3.0",
                "[performance]", "visibilityDistance = 20", "proximityCheckInterval = 0",
                "[general]", "commandPermissionLevel = 3")) {
            assertEquals("http://127.0.0.1:" + h.port + "/", WebServer.url());
            assertNull(login("wrong"));
            assertNotNull(login(ModHarness.PASSWORD));
            String toml = Files.readString(h.dir.resolve("config/yurussnpc-common.toml"));
            // The configured proximityCheckInterval = 0 is not kept; the rewritten file holds 10.
            assertTrue(toml.contains("proximityCheckInterval = 10"), toml);

            ServerPlayer helper = h.join("helper", 2);
            ServerPlayer op = h.join("op", 3);
            // With commandPermissionLevel = 3, a level-2 player gets result 0 and no NPC is
            // created, while a level-3 player's identical command succeeds.
            assertEquals(0, h.run(helper, "/npc create a mob minecraft:villager \"A\" 0 64 0"));
            assertNull(NpcService.get("a"));
            assertEquals(1, h.run(op, "/npc create a mob minecraft:villager \"A\" 0 64 0"));
            NpcData a = NpcService.get("a").data();
            // The new NPC takes interactionRadius 7.5 and nameplate height 3.0 from the [defaults]
            // table, not from the command.
            assertEquals(7.5, a.interactionRadius);
            assertEquals(3.0, a.nameplate.height);

            helper.m_8999_(h.server.overworld(), 30, 64, 0, 0, 0);
            h.tick(10);
            // After the call above, op gets the NPC's spawn packets and helper gets none, which is
            // the effect of visibilityDistance = 20.
            assertFalse(ModHarness.packets(op, ClientboundAddEntityPacket.class).isEmpty(), ModHarness.lines(op));
            assertTrue(ModHarness.packets(helper, ClientboundAddEntityPacket.class).isEmpty(), ModHarness.lines(helper));

        }
    }
}
