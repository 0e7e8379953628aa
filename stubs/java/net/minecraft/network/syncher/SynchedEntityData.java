// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** An entity's tracked values with their defaults; what differs from the default is sent to clients. */
public class SynchedEntityData {

    private final Map<Integer, Object[]> items = new TreeMap<>();

    public <T> void define(EntityDataAccessor<T> accessor, T defaultValue) {
        items.put(accessor.id(), new Object[] {defaultValue, defaultValue});
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        Object[] item = items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        item[1] = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) items.get(accessor.id())[1];
    }

    /** getNonDefaultValues: null when every value is at its default. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (!Objects.equals(item[0], item[1])) values.add(new DataValue<>(id, item[1]));
        });
        return values.isEmpty() ? null : values;
    }

    public record DataValue<T>(int id, T value) {
        @Override public String toString() { return id + "=" + value; }
    }
}
