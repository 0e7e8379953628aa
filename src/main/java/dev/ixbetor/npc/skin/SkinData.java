package dev.ixbetor.npc.skin;

/**
 * A resolved skin: the profile it came from, the signed texture property and when it was
 * fetched. Immutable, so it can be handed between the lookup threads and the server thread.
 */
public final class SkinData {
    public final String username;
    /** Profile uuid in dashed form. */
    public final String uuid;
    /** Base64 texture payload of the {@code textures} property. */
    public final String value;
    public final String signature;
    /** Epoch milliseconds of the lookup; decides freshness against {@code skin.cacheHours}. */
    public final long fetchedAt;

    /**
     * Null strings are stored as "", the same defaults NpcSkinRef uses.
     */
    public SkinData(String username, String uuid, String value, String signature, long fetchedAt) {
        this.username = username == null ? "" : username;
        this.uuid = uuid == null ? "" : uuid;
        this.value = value == null ? "" : value;
        this.signature = signature == null ? "" : signature;
        this.fetchedAt = fetchedAt;
    }

    /**
     * Only value is checked, so a texture with an empty signature still counts as present.
     */
    public boolean hasTexture() {
        return !value.isEmpty();
    }
}
