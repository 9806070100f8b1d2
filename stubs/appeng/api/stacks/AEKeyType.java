// Stand-in for AE2's AEKeyType: a kind of ME key (items, fluids, ...) that can read its keys back from NBT.
package appeng.api.stacks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class AEKeyType {
    private static final Map<ResourceLocation, AEKeyType> BY_ID = new ConcurrentHashMap<>();
    private static final AEKeyType ITEMS = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"), AEItemKey::fromTag);
    /**
     * Fluid tags load as null in this stub, while AE2 reads them back as fluid keys.
     */
    private static final AEKeyType FLUIDS = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"), tag -> null);
    private final ResourceLocation id;
    private final Function<CompoundTag, AEKey> loader;

    public AEKeyType(ResourceLocation id, Function<CompoundTag, AEKey> loader) {
        this.id = id;
        this.loader = loader;
        BY_ID.put(id, this);
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    public ResourceLocation getId() {
        return id;
    }

    static AEKey load(CompoundTag tag) {
        ResourceLocation typeId = ResourceLocation.tryParse(tag.getString("#t"));
        AEKeyType type = typeId == null ? null : BY_ID.get(typeId);
        return type == null ? null : type.loader.apply(tag);
    }
}
