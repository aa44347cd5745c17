/** Stand-in for DataFixerUpper's MapCodec: only what this mod uses, plain behaviour. */
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** One named field of a record codec. */
public class MapCodec<A> {
    final String name;
    final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) { this.name = name; this.codec = codec; }

    public String hostName() { return name; }
    public Codec<A> hostCodec() { return codec; }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
