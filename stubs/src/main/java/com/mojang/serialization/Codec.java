/** Stand-in for DataFixerUpper's Codec: only what this mod uses, plain behaviour. */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A two-way conversion between a value and its JSON form (the stand-in's only data format). */
public interface Codec<A> {
    Codec<Float> FLOAT = new Codec<>() {
        @Override public JsonElement hostEncode(Float value) { return new JsonPrimitive(value); }
        @Override public Float hostDecode(JsonElement json) { return json.getAsFloat(); }
    };

    JsonElement hostEncode(A value);
    A hostDecode(JsonElement json);

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
