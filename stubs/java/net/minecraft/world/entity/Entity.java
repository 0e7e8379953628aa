// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** A server-side entity: id, UUID, place and the tracked values that spawn and metadata packets carry. */
public class Entity implements CommandSource {

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Shared flags: 0x02 crouching, 0x20 invisible, 0x40 glowing. */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = new EntityDataAccessor<>(4);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = new EntityDataAccessor<>(5);
    private static final EntityDataAccessor<Pose> DATA_POSE = new EntityDataAccessor<>(6);

    /** entityData */
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private final EntityType<?> type;
    private Level level;
    private final RandomSource random = new RandomSource();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot, yHeadRot, yBodyRot;
    private boolean invulnerable;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // This stub defines only shared flags, silent, no gravity and pose, while a real entity
        // also tracks air supply, custom name, name visibility and frozen ticks.
        f_19804_.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        f_19804_.define(DATA_SILENT, false);
        f_19804_.define(DATA_NO_GRAVITY, false);
        f_19804_.define(DATA_POSE, Pose.STANDING);
    }

    public int getId() { return id; }

    public EntityType<?> getType() { return type; }

    /** getEntityData */
    public SynchedEntityData m_20088_() { return f_19804_; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** getStringUUID */
    public String m_20149_() { return uuid.toString(); }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        // Unlike the real moveTo, this stub resets neither the previous position and rotation nor
        // the bounding box.
        m_6034_(x, y, z);
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setYBodyRot */
    public void m_5618_(float yaw) { this.yBodyRot = yaw; }

    /** setYHeadRot */
    public void m_5616_(float yaw) { this.yHeadRot = yaw; }

    /** getYHeadRot */
    public float m_6080_() { return yHeadRot; }

    /** setOldPosAndRot: interpolation state, which the stand-in does not keep. */
    public void m_146867_() { }

    /** getX */
    public double m_20185_() { return x; }

    /** getY */
    public double m_20186_() { return y; }

    /** getZ */
    public double m_20189_() { return z; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + 1.62, z); }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** level */
    public Level m_9236_() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    /** setSilent */
    public void m_20225_(boolean silent) { f_19804_.m_135381_(DATA_SILENT, silent); }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) { f_19804_.m_135381_(DATA_NO_GRAVITY, noGravity); }

    /** setGlowingTag */
    public void m_146915_(boolean glowing) { setSharedFlag(0x40, glowing); }

    /** setInvisible */
    public void m_6842_(boolean invisible) { setSharedFlag(0x20, invisible); }

    /** setPose */
    public void m_20124_(Pose pose) { f_19804_.m_135381_(DATA_POSE, pose); }

    /** setShiftKeyDown */
    public void m_20260_(boolean sneaking) { setSharedFlag(0x02, sneaking); }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** tick */
    public void m_8119_() { }

    /**
     * Takes a bit mask here, such as 0x40, where the real method takes a bit index, such as 6.
     */
    protected void setSharedFlag(int bit, boolean on) {
        byte flags = f_19804_.get(DATA_SHARED_FLAGS_ID);
        f_19804_.m_135381_(DATA_SHARED_FLAGS_ID, (byte) (on ? flags | bit : flags & ~bit));
    }

    /** load: the common flags, then the type's own data. */
    public void m_20258_(CompoundTag tag) {
        // The real load also reads position, motion, rotation, UUID and custom name, while this
        // stub reads only these four flags and the type's data.
        if (tag.contains("NoGravity")) m_20242_(tag.getBoolean("NoGravity"));
        if (tag.contains("Silent")) m_20225_(tag.getBoolean("Silent"));
        if (tag.contains("Invulnerable")) m_20331_(tag.getBoolean("Invulnerable"));
        if (tag.contains("Glowing")) m_146915_(tag.getBoolean("Glowing"));
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) { }

    /** hasPermissions: only players have a permission level. */
    public boolean m_20310_(int level) { return false; }

    protected int getPermissionLevel() { return 0; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = (ServerLevel) level;
        return new CommandSourceStack(this, m_20182_(), new Vec2(xRot, yRot), serverLevel, getPermissionLevel(),
                getName(), Component.m_237113_(getName()), serverLevel.m_7654_(), this);
    }

    /**
     * Gives the type's id as text, where the real method returns a component holding the custom
     * name when one is set.
     */
    public String getName() { return String.valueOf(type); }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** An entity that is not a player ignores messages. */
    @Override public void m_213846_(Component message) { }
}
