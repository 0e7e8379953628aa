package dev.ixbetor.npc.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

/**
 * Shared Gson instances. Enums are written as lower-case ids ("look_at_player") and read ignoring
 * case; an unknown id reads as null, which NpcData.normalise() then repairs or drops.
 */
public final class Json {

    /** Single-line output, for the web API. */
    public static final Gson COMPACT = builder().create();
    /** Indented output, for the files under config/yurussnpc/. */
    public static final Gson PRETTY = builder().setPrettyPrinting().create();

    private Json() { }

    private static GsonBuilder builder() {
        // HTML escaping is off so colour codes such as "&a" stay readable in the files.
        return new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapterFactory(new EnumFactory());
    }

    /** Hands every enum type to {@link EnumAdapter}. */
    private static final class EnumFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
                return null;
            }
            // A constant with its own body is an anonymous subclass; its declaring enum holds the
            // constants.
            if (!raw.isEnum()) {
                raw = raw.getSuperclass();
            }
            return (TypeAdapter<T>) new EnumAdapter(raw);
        }
    }

    private static final class EnumAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        private final E[] constants;

        EnumAdapter(Class<E> type) {
            this.constants = type.getEnumConstants();
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.name().toLowerCase(Locale.ROOT));
            }
        }

        @Override
        public E read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // Objects, arrays and booleans are skipped and read as null, like an unknown id.
            if (token != JsonToken.STRING && token != JsonToken.NUMBER) {
                in.skipValue();
                return null;
            }
            String id = in.nextString().trim();
            for (E constant : constants) {
                if (constant.name().equalsIgnoreCase(id)) {
                    return constant;
                }
            }
            return null;
        }
    }
}
