/*
 * Exercises SkinService against the harness's MOJANG endpoint, counting its requests to tell when
 * a lookup goes out and when it is answered from memory or from JSON files in the temp directory.
 * resolve returns a CompletableFuture; get waits up to ten seconds, and assertFailsNaming unwraps
 * the ExecutionException to check for a ValidationException. Config strings passed to ModHarness
 * switch online lookup or the disk cache off.
 */
package dev.ixbetor.npc.skin;

import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;
import dev.ixbetor.npc.service.ValidationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinServiceTest {

    @TempDir
    Path dir;

    private static SkinData get(CompletableFuture<SkinData> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * The failure must be a ValidationException whose message quotes the rejected name, e.g. 'bad
     * name'.
     */
    private static void assertFailsNaming(CompletableFuture<SkinData> future, String name) {
        ExecutionException e = assertThrows(ExecutionException.class, () -> get(future));
        assertInstanceOf(ValidationException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("'" + name + "'"), e.getCause().getMessage());
    }

    /**
     * Writes a cache entry in the on-disk format with value "old", so a cached answer can be told
     * from a fresh one; fetchedAt 0 makes it as old as possible.
     */
    private static void writeCache(Path file, String name, long fetchedAt) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"username\":\"" + name + "\",\"uuid\":\"u\",\"value\":\"old\",\"signature\":\"s\","
                + "\"fetchedAt\":" + fetchedAt + "}");
    }

    @Test
    void looksUpCachesAndReloadsFromDisk() throws Exception {
        try (ModHarness h = new ModHarness()) {
            SkinService skins = new SkinService(dir);
            int requests = ModHarness.MOJANG.requests();
            // An invalid name fails before any request, while an unknown but valid one fails only
            // after reaching MOJANG.
            assertFailsNaming(skins.resolve("bad name", false), "bad name");
            assertEquals(requests, ModHarness.MOJANG.requests());
            assertFailsNaming(skins.resolve("Nobody12345", false), "Nobody12345");

            requests = ModHarness.MOJANG.requests();
            SkinData notch = get(skins.resolve("notch", false));
            assertEquals("Notch", notch.username);
            assertTrue(notch.hasTexture() && !notch.signature.isEmpty());
            // A fresh lookup costs two requests; asking again in other case returns the very same
            // object with no request.
            assertEquals(requests + 2, ModHarness.MOJANG.requests());
            assertSame(notch, get(skins.resolve("NOTCH", false)));
            assertEquals(requests + 2, ModHarness.MOJANG.requests());

            // The first service already wrote Notch's file here; broken.json cannot be parsed and
            // is skipped, leaving two entries after load.
            writeCache(dir.resolve("jeb_.json"), "jeb_", 0);
            Files.writeString(dir.resolve("broken.json"), "{");
            SkinService reloaded = new SkinService(dir);
            reloaded.load();
            assertEquals(2, reloaded.cache().size());
            assertEquals(notch.value, reloaded.cached("Notch").value);
            assertEquals("old", reloaded.cached("jeb_").value);
            // The reloaded Notch entry is served without a request and keeps its fetchedAt;
            // forcing a refresh costs two more.
            assertEquals(notch.fetchedAt, get(reloaded.resolve("Notch", false)).fetchedAt);
            assertEquals(requests + 2, ModHarness.MOJANG.requests());
            assertTrue(get(reloaded.resolve("Notch", true)).fetchedAt >= notch.fetchedAt);
            assertEquals(requests + 4, ModHarness.MOJANG.requests());
            // jeb_ was fetched at time 0, so even without forcing it is looked up again and
            // replaces "old".
            assertNotEquals("old", get(reloaded.resolve("jeb_", false)).value);
            assertEquals(requests + 6, ModHarness.MOJANG.requests());
            skins.shutdown();
            reloaded.shutdown();
        }
    }

    /**
     * With online lookup off even a forced refresh answers from the cache, and a name not cached
     * fails without any request.
     */
    @Test
    void offlineAnswersFromCacheOnly() throws Exception {
        try (ModHarness h = new ModHarness("skin.allowOnlineLookup = false")) {
            writeCache(dir.resolve("jeb_.json"), "jeb_", 0);
            SkinService skins = new SkinService(dir);
            skins.load();
            int requests = ModHarness.MOJANG.requests();
            assertEquals("old", get(skins.resolve("JEB_", true)).value);
            assertFailsNaming(skins.resolve("Dinnerbone", false), "Dinnerbone");
            assertEquals(requests, ModHarness.MOJANG.requests());
        }
    }

    /**
     * With the disk cache off, load ignores the existing file, and a fetched skin stays in memory
     * only, with no alex.json written.
     */
    @Test
    void diskCacheOffWritesAndReadsNothing() throws Exception {
        try (ModHarness h = new ModHarness("skin.cacheEnabled = false")) {
            writeCache(dir.resolve("jeb_.json"), "jeb_", System.currentTimeMillis());
            SkinService skins = new SkinService(dir);
            skins.load();
            assertNull(skins.cached("jeb_"));
            assertTrue(get(skins.resolve("Alex", false)).hasTexture());
            assertNotNull(skins.cached("alex"));
            assertFalse(Files.exists(dir.resolve("alex.json")));
        }
    }

    /**
     * Valid names are 1 to 16 characters of ASCII letters, digits and underscore; 17 characters,
     * empty, null, a hyphen or an accented letter are rejected.
     */
    @Test
    void usernameBounds() {
        assertTrue(SkinService.isValidUsername("a"));
        assertTrue(SkinService.isValidUsername("Abc_0123456789xy"));
        assertFalse(SkinService.isValidUsername("Abc_0123456789xyz"));
        assertFalse(SkinService.isValidUsername(""));
        assertFalse(SkinService.isValidUsername(null));
        assertFalse(SkinService.isValidUsername("a-b"));
        assertFalse(SkinService.isValidUsername("ab\u00e9"));
    }
}
