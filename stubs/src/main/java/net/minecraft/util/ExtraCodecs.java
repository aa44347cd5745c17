/** Stand-in for Minecraft's ExtraCodecs: only what this mod uses, plain behaviour. */
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import org.joml.Vector3f;

public class ExtraCodecs {
    /** A Vector3f as a list of three floats. */
    public static final Codec<Vector3f> f_252432_ = new Codec<>() {
        @Override public JsonElement hostEncode(Vector3f v) { JsonArray a = new JsonArray(); a.add(v.x()); a.add(v.y()); a.add(v.z()); return a; }
        @Override public Vector3f hostDecode(JsonElement json) {
            JsonArray a = json.getAsJsonArray();
            if (a.size() != 3) throw new IllegalArgumentException("Expected 3 floats, got " + a);
            return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
        }
    };
}
