// Stand-in for Minecraft's NBT Tag: a typed value that writes itself in a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput out) throws IOException;

    default String getAsString() {
        return toString();
    }

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_STRING:
                return new StringTag(in.readUTF());
            case TAG_LIST: {
                ListTag list = new ListTag();
                byte element = in.readByte();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(element, in));
                }
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, read(type, in));
                }
                return tag;
            }
            case TAG_DOUBLE:
                return new NumericTag(id, in.readDouble());
            // Any other id, unknown ones too, reads an eight-byte long; Minecraft reads each type
            // at its own width and rejects unknown ids.
            default:
                return new NumericTag(id, in.readLong());
        }
    }
}
