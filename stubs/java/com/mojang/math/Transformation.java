// Stand-in for Mojang's math Transformation (the real host can't be had here): only the members ixbetorNPC calls.
package com.mojang.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Translation, left rotation, scale and right rotation of a display entity. */
public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {

    /** CODEC: encodes as a map of float lists, as display entities store it. */
    public static final Codec<Transformation> f_268620_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Transformation t) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("translation", floats(ops, t.translation.x, t.translation.y, t.translation.z));
            map.put("left_rotation", floats(ops, t.leftRotation.x, t.leftRotation.y, t.leftRotation.z, t.leftRotation.w));
            map.put("scale", floats(ops, t.scale.x, t.scale.y, t.scale.z));
            map.put("right_rotation", floats(ops, t.rightRotation.x, t.rightRotation.y, t.rightRotation.z, t.rightRotation.w));
            return DataResult.success(ops.createMap(map));
        }
    };

    private static <T> T floats(DynamicOps<T> ops, float... values) {
        List<T> list = new ArrayList<>();
        for (float v : values) list.add(ops.createFloat(v));
        return ops.createList(list);
    }
}
