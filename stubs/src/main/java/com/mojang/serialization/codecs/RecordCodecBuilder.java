/** Stand-in for DataFixerUpper's RecordCodecBuilder: only what this mod uses, plain behaviour. */
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record (its codec and getter); create() joins the fields into a codec of the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;
    private Function<JsonObject, O> decoder;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; this.getter = getter; }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public JsonElement hostEncode(O value) { return built.encoders.apply(value); }
            @Override public O hostDecode(JsonElement json) { return built.decoder.apply(json.getAsJsonObject()); }
        };
    }

    private Function<O, JsonObject> encoders;

    private F read(JsonObject json) {
        // A missing key throws here; DataFixerUpper's codec reports it as an error DataResult
        // instead.
        if (!json.has(field.hostName())) throw new IllegalArgumentException("No key " + field.hostName());
        return field.hostCodec().hostDecode(json.get(field.hostName()));
    }

    private void write(O value, JsonObject out) { out.add(field.hostName(), field.hostCodec().hostEncode(getter.apply(value))); }

    /**
     * Only one- and two-field groups exist here; DataFixerUpper's Instance offers up to sixteen.
     */
    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { return new P2<>(f1, f2); }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> constructor) {
            RecordCodecBuilder<O, O> out = new RecordCodecBuilder<>(null, Function.identity());
            out.decoder = json -> constructor.apply(f1.read(json));
            out.encoders = value -> { JsonObject o = new JsonObject(); f1.write(value, o); return o; };
            return out;
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            RecordCodecBuilder<O, O> out = new RecordCodecBuilder<>(null, Function.identity());
            out.decoder = json -> constructor.apply(f1.read(json), f2.read(json));
            out.encoders = value -> { JsonObject o = new JsonObject(); f1.write(value, o); f2.write(value, o); return o; };
            return out;
        }
    }
}
