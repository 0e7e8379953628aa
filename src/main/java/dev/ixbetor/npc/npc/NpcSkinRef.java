package dev.ixbetor.npc.npc;

/**
 * Skin reference of an NPC. {@code value} / {@code signature} hold the resolved
 * texture; {@link #hasTexture()} reports whether one is present.
 */
public final class NpcSkinRef {
    public String username = "";
    public String uuid = "";
    public String value = "";
    public String signature = "";
    public long fetchedAt = 0L;

    public static NpcSkinRef of(String username) {
        NpcSkinRef ref = new NpcSkinRef();
        // A null username is stored as "". value stays empty, so hasTexture() is false until a
        // texture is filled in.
        ref.username = username == null ? "" : username;
        return ref;
    }

    /**
     * Only value is checked, so a texture with an empty signature still counts as present.
     */
    public boolean hasTexture() {
        return value != null && !value.isEmpty();
    }

    public NpcSkinRef copy() {
        NpcSkinRef ref = new NpcSkinRef();
        ref.username = username;
        ref.uuid = uuid;
        ref.value = value;
        ref.signature = signature;
        ref.fetchedAt = fetchedAt;
        return ref;
    }
}
