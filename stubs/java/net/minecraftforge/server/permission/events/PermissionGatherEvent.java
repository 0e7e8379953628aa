// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.server.permission.events;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {

    /** Posted once at server start so mods hand in their permission nodes. */
    public static class Nodes extends PermissionGatherEvent {

        private final Set<PermissionNode<?>> nodes = new LinkedHashSet<>();

        public void addNodes(PermissionNode<?>... added) {
            nodes.addAll(List.of(added));
        }

        public Collection<PermissionNode<?>> getNodes() { return nodes; }
    }
}
