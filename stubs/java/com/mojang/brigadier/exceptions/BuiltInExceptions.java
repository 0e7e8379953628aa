// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;

/** The errors raised by the reader, the argument types and the dispatcher. */
public final class BuiltInExceptions {
    private BuiltInExceptions() {}

    public static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType INVALID_ESCAPE =
        dynamic("Invalid escape sequence '\\%s' in quoted string");
    public static final SimpleCommandExceptionType EXPECTED_BOOL = simple("Expected bool");
    public static final DynamicCommandExceptionType INVALID_BOOL =
        dynamic("Invalid bool, expected true or false but found '%s'");
    public static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
    public static final SimpleCommandExceptionType EXPECTED_FLOAT = simple("Expected float");
    public static final DynamicCommandExceptionType INVALID_FLOAT = dynamic("Invalid float '%s'");
    public static final SimpleCommandExceptionType EXPECTED_DOUBLE = simple("Expected double");
    public static final DynamicCommandExceptionType INVALID_DOUBLE = dynamic("Invalid double '%s'");
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal %s");
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_ARGUMENT_SEPARATOR =
        simple("Expected whitespace to end one argument, but found trailing data");

    /** "Float must not be less than -180.0, found -200.0" at {@code start}, where the number began. */
    public static CommandSyntaxException outOfBounds(ImmutableStringReader reader, int start, String kind,
                                                     boolean tooLow, Object bound, Object found) {
        // The error takes its position from start, not from the reader's cursor; Brigadier instead
        // builds too-low and too-high errors from the reader after moving its cursor back, with a
        // separate exception type for each kind and direction.
        return new CommandSyntaxException(new LiteralMessage(kind + " must not be " + (tooLow ? "less" : "more")
            + " than " + bound + ", found " + found), reader.getString(), start);
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
    }
}
