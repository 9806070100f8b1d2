// Stand-in for Minecraft's compound NBT tag: named tags with typed getters that default when absent.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Matches only the exact type id; Minecraft also treats 99 as any numeric type.
     */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && t.getId() == type;
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putLong(String key, long value) {
        put(key, new NumericTag(TAG_LONG, value));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(TAG_INT, value));
    }

    public void putByte(String key, byte value) {
        put(key, new NumericTag(TAG_BYTE, value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag(TAG_DOUBLE, value));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : new NumericTag(TAG_LONG, 0);
    }

    public long getLong(String key) {
        return number(key).getAsLong();
    }

    public int getInt(String key) {
        return (int) number(key).getAsLong();
    }

    public byte getByte(String key) {
        return (byte) number(key).getAsLong();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public double getDouble(String key) {
        return number(key).getAsDouble();
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the plain map; Minecraft prints the tag in SNBT form.
        return tags.toString();
    }
}
