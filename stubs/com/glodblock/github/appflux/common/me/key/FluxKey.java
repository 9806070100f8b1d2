// Stand-in for Applied Flux's FluxKey: energy stored in an ME network as a key.
package com.glodblock.github.appflux.common.me.key;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class FluxKey extends AEKey {
    private static final Map<EnergyType, FluxKey> KEYS = new EnumMap<>(EnergyType.class);
    private static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("appflux", "flux"),
            tag -> of(EnergyType.valueOf(tag.getString("energy"))));
    private final EnergyType energy;

    private FluxKey(EnergyType energy) {
        this.energy = energy;
    }

    public static synchronized FluxKey of(EnergyType energy) {
        return KEYS.computeIfAbsent(energy, FluxKey::new);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("appflux", energy.name().toLowerCase());
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(energy.name());
    }

    @Override
    protected void writeTag(CompoundTag tag) {
        tag.putString("energy", energy.name());
    }
}
