package dev.ixbetor.npc.entity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Allocates entity ids for virtual NPC entities.
 *
 * Starts at {@code Integer.MAX_VALUE - 1} and decrements down to
 * {@link #MIN_VIRTUAL_ID}, then starts over; the server's own id allocator
 * counts up from 0, so the two ranges don't collide in practice.
 */
public final class VirtualIds {

    public static final int MIN_VIRTUAL_ID = Integer.MAX_VALUE - 1_000_000;

    /**
     * Counts down from MAX_VALUE - 1, so MAX_VALUE itself is never issued.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(Integer.MAX_VALUE - 1);

    private VirtualIds() { }

    public static int next() {
        int id = NEXT.getAndDecrement();
        // The pool holds 1,000,000 ids, from MAX_VALUE - 1 down to MIN_VIRTUAL_ID; past that the
        // counter restarts at the top and ids are reused.
        if (id < MIN_VIRTUAL_ID) { // ran out of the pool range, start over
            NEXT.set(Integer.MAX_VALUE - 1);
            id = NEXT.getAndDecrement();
        }
        return id;
    }

    /** True if {@code id} lies in this pool's range rather than a real server entity's. */
    public static boolean isVirtual(int id) {
        // Anything at or above the floor counts, including MAX_VALUE, which is never issued.
        return id >= MIN_VIRTUAL_ID;
    }
}
