// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever a command's replies go to. */
public interface CommandSource {

    /** sendSystemMessage */
    void m_213846_(Component message);
}
