// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {

    public static final IEventBus EVENT_BUS = new IEventBus();

    private MinecraftForge() {}
}
