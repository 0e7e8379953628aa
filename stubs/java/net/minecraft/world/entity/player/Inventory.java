// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** 36 slots of up to 64 items each; what a connected player gets is printed on its connection. */
public class Inventory {

    private final Player player;
    private final List<ItemStack> slots = new ArrayList<>();

    public Inventory(Player player) {
        this.player = player;
    }

    /** add: fills matching stacks, then empty slots; false when some of the stack is left over. */
    public boolean m_36054_(ItemStack stack) {
        int before = stack.getCount();
        for (ItemStack slot : slots) {
            if (slot.getItem() == stack.getItem() && slot.getCount() < 64) {
                int moved = Math.min(64 - slot.getCount(), stack.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        while (!stack.isEmpty() && slots.size() < 36) {
            int moved = Math.min(64, stack.getCount());
            slots.add(new ItemStack(stack.getItem(), moved));
            stack.setCount(stack.getCount() - moved);
        }
        if (stack.getCount() < before && player instanceof ServerPlayer connected) {
            connected.f_8906_.note("inventory +" + (before - stack.getCount()) + " " + stack.getItem());
        }
        return stack.isEmpty();
    }

    public List<ItemStack> items() { return slots; }
}
