// Stand-in for Minecraft's numeric NBT tags (byte, int, long, double), one class for all four.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record NumericTag(byte getId, Number value) implements Tag {
    public NumericTag(byte getId, Number value) {
        this.getId = getId;
        this.value = getId == TAG_DOUBLE ? (Number) value.doubleValue() : (Number) value.longValue();
    }

    public long getAsLong() {
        return value.longValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    /**
     * Every integer kind takes eight bytes, unlike Minecraft's one-byte byte and four-byte int.
     */
    @Override
    public void write(DataOutput out) throws IOException {
        if (getId == TAG_DOUBLE) {
            out.writeDouble(value.doubleValue());
        } else {
            out.writeLong(value.longValue());
        }
    }

    @Override
    public String getAsString() {
        return value.toString();
    }
}
