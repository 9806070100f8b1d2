// Stand-in for Minecraft's BlockPos: an immutable block coordinate.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX + dx, getY + dy, getZ + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public long asLong() {
        return ((long) (getX & 0x3FFFFFF) << 38) | ((long) (getZ & 0x3FFFFFF) << 12) | (getY & 0xFFF);
    }

    public String toShortString() {
        return getX + ", " + getY + ", " + getZ;
    }
}
