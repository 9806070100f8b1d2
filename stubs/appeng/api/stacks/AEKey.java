// Stand-in for AE2's AEKey: what an ME system stores, saved to NBT with its type id.
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    public abstract AEKeyType getType();

    public abstract ResourceLocation getId();

    public abstract Component getDisplayName();

    protected abstract void writeTag(CompoundTag tag);

    /**
     * Registries go unused here; AE2 encodes the key through its codec with them.
     */
    public final CompoundTag toTagGeneric(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("#t", getType().getId().toString());
        writeTag(tag);
        return tag;
    }

    public static AEKey fromTagGeneric(HolderLookup.Provider registries, CompoundTag tag) {
        return AEKeyType.load(tag);
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
