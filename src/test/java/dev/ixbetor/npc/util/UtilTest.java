/*
 * Unit checks of shared helpers: Json's enum mapping, TextUtil's colour code parsing and
 * stripping, ServerThreadExecutor's binding to a running server, and the Easing curves. Only the
 * executor test needs a ModHarness and a ticking server thread.
 */
package dev.ixbetor.npc.util;

import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;
import dev.ixbetor.npc.npc.animation.Easing;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.service.ValidationException;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class UtilTest {

    @Test
    void jsonEnumsAsLowerCaseIds() {
        assertEquals("\"hands_on_hips\"", Json.COMPACT.toJson(NpcPose.HANDS_ON_HIPS));
        // Reading trims the string and ignores case; an unknown name or a non-string gives null
        // instead of an error.
        assertEquals(NpcPose.HANDS_ON_HIPS, Json.COMPACT.fromJson("\" Hands_On_HIPS\"", NpcPose.class));
        assertNull(Json.COMPACT.fromJson("\"flying\"", NpcPose.class));
        assertNull(Json.COMPACT.fromJson("{\"a\":1}", NpcPose.class));
    }

    @Test
    void textCodes() {
        // Traced: &a sets green; &l adds bold to green; §c switches to red and clears bold; &O, in
        // either case, adds italic to red; &r resets to no style. "& more" and "&z" are not codes
        // and stay as text.
        List<Component> parts = TextUtil.parse("&aGreen &lBold\u00A7cRed&OIt &rPlain & more &z").getSiblings();
        assertEquals(List.of("Green ", "Bold", "Red", "It ", "Plain & more &z"), parts.stream().map(Component::getString).toList());
        assertEquals(new Style(ChatFormatting.GREEN, false, false, false, false, false, null, null), parts.get(0).getStyle());
        assertEquals(new Style(ChatFormatting.GREEN, true, false, false, false, false, null, null), parts.get(1).getStyle());
        assertEquals(new Style(ChatFormatting.RED, false, false, false, false, false, null, null), parts.get(2).getStyle());
        assertEquals(new Style(ChatFormatting.RED, false, true, false, false, false, null, null), parts.get(3).getStyle());
        assertEquals(Style.EMPTY, parts.get(4).getStyle());
        assertEquals("", TextUtil.parse(null).getString());
        // A null input gives an empty component, and a trailing & is kept as text.
        assertEquals("x&", TextUtil.parse("x&").getString());

        // Lines split on a newline, on a literal backslash-n and on CRLF; the blank line is kept,
        // and the green of line one does not carry into "two".
        List<MutableComponent> lines = TextUtil.parseLines("&aone\ntwo\\nthree\r\n\nfour");
        assertEquals(List.of("one", "two", "three", "", "four"), lines.stream().map(Component::getString).toList());
        assertEquals(Style.EMPTY, lines.get(1).getSiblings().get(0).getStyle());

        // Strip removes only valid codes, in either case and with & or §, and leaves &z and a lone
        // & in place.
        assertEquals("Hi there &z & x", TextUtil.strip("&AHi \u00A7lthere&r &z & x"));
        assertEquals("", TextUtil.strip(null));
    }

    @Test
    void serverThreadExecutor() throws Exception {
        // With no server bound, submit returns a future that has already failed.
        ServerThreadExecutor.unbind();
        assertTrue(ServerThreadExecutor.submit(() -> 1).isCompletedExceptionally());
        CompletableFuture<Integer> left;
        try (ModHarness h = new ModHarness()) {
            // Bound to the harness but with no thread ticking, await times out after 100 ms; once
            // ticking, the task runs on "Server thread" and its ValidationException reaches the
            // caller unchanged.
            assertThrows(TimeoutException.class, () -> ServerThreadExecutor.await(() -> 1, 100));
            Thread ticker = StandInServer.startTicking(h.server);
            try {
                assertEquals("Server thread", ServerThreadExecutor.await(() -> Thread.currentThread().getName(), 5000));
                ValidationException e = assertThrows(ValidationException.class,
                        () -> ServerThreadExecutor.await(() -> { throw new ValidationException("no"); }, 5000));
                assertEquals("no", e.getMessage());
            } finally {
                ticker.interrupt();
                ticker.join();
            }
            // Submitted after the ticker stopped but before the harness closed, this future is
            // expected to be failed once the harness is closed.
            left = ServerThreadExecutor.submit(() -> 1);
        }
        assertTrue(left.isCompletedExceptionally());
    }

    @Test
    void easingEndsAndMonotone() {
        // Every curve must map 0 to 0 and 1 to 1, clamp inputs outside that range, and never fall
        // or exceed 1 across 100 even steps.
        for (Easing easing : Easing.values()) {
            assertEquals(0f, easing.apply(0f), easing.name());
            assertEquals(1f, easing.apply(1f), easing.name());
            assertEquals(0f, easing.apply(-0.5f), easing.name());
            assertEquals(1f, easing.apply(1.5f), easing.name());
            float previous = 0f;
            for (int i = 1; i <= 100; i++) {
                float value = easing.apply(i / 100f);
                assertTrue(value >= previous && value <= 1f, easing + " at " + i);
                previous = value;
            }
        }
    }
}
