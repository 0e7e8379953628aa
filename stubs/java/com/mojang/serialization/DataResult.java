// Stand-in for Mojang's datafixerupper serialization (not served here): only the members ixbetorNPC calls.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of an encode: a value, or an error message. */
public record DataResult<R>(R value, String error) {

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
