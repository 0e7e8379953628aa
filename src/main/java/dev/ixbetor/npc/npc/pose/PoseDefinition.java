/*
 * Holds eighteen rotation angles in degrees (X, Y and Z for the head, body, both arms and both
 * legs) describing a player-model pose. Instances come from a few presets, are copied field by
 * field, exported as an ordered name-to-angle map and edited one angle at a time by name. forPose
 * maps a fixed NpcPose to its preset. set accepts the same names that asMap produces, ignoring
 * case, so any key read from asMap can be passed back to set to change that angle.
 */
package dev.ixbetor.npc.npc.pose;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Limb-angle pose for a player model, in degrees. */
public final class PoseDefinition {

    /**
     * Every angle defaults to 0, which is exactly the neutral pose that standing() returns.
     */
    public float headRotX, headRotY, headRotZ;
    public float bodyRotX, bodyRotY, bodyRotZ;
    public float leftArmRotX, leftArmRotY, leftArmRotZ;
    public float rightArmRotX, rightArmRotY, rightArmRotZ;
    public float leftLegRotX, leftLegRotY, leftLegRotZ;
    public float rightLegRotX, rightLegRotY, rightLegRotZ;

    public static PoseDefinition standing() {
        return new PoseDefinition();
    }

    public static PoseDefinition crossedArms() {
        PoseDefinition p = new PoseDefinition();
        // The arms mirror each other: both get the same X tilt, while Z is +65 on the right and
        // -65 on the left, so the pose stays symmetric.
        p.rightArmRotX = -20.0f;
        p.rightArmRotZ = 65.0f;
        p.leftArmRotX = -20.0f;
        p.leftArmRotZ = -65.0f;
        return p;
    }

    public static PoseDefinition handsOnHips() {
        PoseDefinition p = new PoseDefinition();
        // Same mirrored layout as crossedArms, with a smaller forward tilt (-15) and a wider
        // sideways angle (80 each way).
        p.rightArmRotX = -15.0f;
        p.rightArmRotZ = 80.0f;
        p.leftArmRotX = -15.0f;
        p.leftArmRotZ = -80.0f;
        return p;
    }

    /**
     * Only CROSSED_ARMS and HANDS_ON_HIPS have presets; every other pose, CUSTOM included, gets
     * the all-zero standing definition. A null pose throws NullPointerException, because a switch
     * on a null enum does.
     */
    public static PoseDefinition forPose(NpcPose pose) {
        return switch (pose) {
            case CROSSED_ARMS -> crossedArms();
            case HANDS_ON_HIPS -> handsOnHips();
            default -> standing();
        };
    }

    /**
     * Every field is a primitive float, so the copy shares nothing with its source. A new angle
     * field has to be added here, in asMap and in set.
     */
    public PoseDefinition copy() {
        PoseDefinition p = new PoseDefinition();
        p.headRotX = this.headRotX;
        p.headRotY = this.headRotY;
        p.headRotZ = this.headRotZ;
        p.bodyRotX = this.bodyRotX;
        p.bodyRotY = this.bodyRotY;
        p.bodyRotZ = this.bodyRotZ;
        p.leftArmRotX = this.leftArmRotX;
        p.leftArmRotY = this.leftArmRotY;
        p.leftArmRotZ = this.leftArmRotZ;
        p.rightArmRotX = this.rightArmRotX;
        p.rightArmRotY = this.rightArmRotY;
        p.rightArmRotZ = this.rightArmRotZ;
        p.leftLegRotX = this.leftLegRotX;
        p.leftLegRotY = this.leftLegRotY;
        p.leftLegRotZ = this.leftLegRotZ;
        p.rightLegRotX = this.rightLegRotX;
        p.rightLegRotY = this.rightLegRotY;
        p.rightLegRotZ = this.rightLegRotZ;
        return p;
    }

    public Map<String, Float> asMap() {
        // LinkedHashMap keeps insertion order, so keys always come out head, body, left arm, right
        // arm, left leg, right leg, each as X, Y, Z. The map is a fresh snapshot, and writing to
        // it leaves this pose unchanged.
        Map<String, Float> map = new LinkedHashMap<>();
        map.put("headRotX", headRotX);
        map.put("headRotY", headRotY);
        map.put("headRotZ", headRotZ);
        map.put("bodyRotX", bodyRotX);
        map.put("bodyRotY", bodyRotY);
        map.put("bodyRotZ", bodyRotZ);
        map.put("leftArmRotX", leftArmRotX);
        map.put("leftArmRotY", leftArmRotY);
        map.put("leftArmRotZ", leftArmRotZ);
        map.put("rightArmRotX", rightArmRotX);
        map.put("rightArmRotY", rightArmRotY);
        map.put("rightArmRotZ", rightArmRotZ);
        map.put("leftLegRotX", leftLegRotX);
        map.put("leftLegRotY", leftLegRotY);
        map.put("leftLegRotZ", leftLegRotZ);
        map.put("rightLegRotX", rightLegRotX);
        map.put("rightLegRotY", rightLegRotY);
        map.put("rightLegRotZ", rightLegRotZ);
        return map;
    }

    /** @return {@code false} when the field name is unknown */
    public boolean set(String field, float value) {
        // A null name becomes the empty key, which matches no case. Surrounding spaces are
        // trimmed, so " HeadRotX " and "headrotx" both set headRotX.
        String key = field == null ? "" : field.trim();
        switch (key.toLowerCase(Locale.ROOT)) {
            case "headrotx" -> headRotX = value;
            case "headroty" -> headRotY = value;
            case "headrotz" -> headRotZ = value;
            case "bodyrotx" -> bodyRotX = value;
            case "bodyroty" -> bodyRotY = value;
            case "bodyrotz" -> bodyRotZ = value;
            case "leftarmrotx" -> leftArmRotX = value;
            case "leftarmroty" -> leftArmRotY = value;
            case "leftarmrotz" -> leftArmRotZ = value;
            case "rightarmrotx" -> rightArmRotX = value;
            case "rightarmroty" -> rightArmRotY = value;
            case "rightarmrotz" -> rightArmRotZ = value;
            case "leftlegrotx" -> leftLegRotX = value;
            case "leftlegroty" -> leftLegRotY = value;
            case "leftlegrotz" -> leftLegRotZ = value;
            case "rightlegrotx" -> rightLegRotX = value;
            case "rightlegroty" -> rightLegRotY = value;
            case "rightlegrotz" -> rightLegRotZ = value;
            // An unknown name leaves every field unchanged and reports false instead of throwing.
            default -> {
                return false;
            }
        }
        return true;
    }
}
