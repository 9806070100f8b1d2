// Stand-in for Minecraft's string NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public String getAsString() {
        return value;
    }
}
