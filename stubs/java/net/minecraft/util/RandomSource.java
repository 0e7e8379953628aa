// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {

    private final Random random = new Random();

    /** nextLong */
    public long m_188505_() { return random.nextLong(); }
}
