package dev.ixbetor.npc.service;

/**
 * Thrown when NPC data or a request is invalid, with a message meant for the user.
 */
public class ValidationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it. The message is shown to the user.
     */
    public ValidationException(String message) {
        super(message);
    }
}
