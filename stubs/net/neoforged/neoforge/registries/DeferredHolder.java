// Stand-in for NeoForge's DeferredHolder: a registry entry that is filled when its registry fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    void bind(R registered) {
        this.value = (T) registered;
    }

    @Override
    public T get() {
        if (value == null) {
            // Throws IllegalStateException here, where NeoForge throws NullPointerException for an
            // unbound entry.
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return value;
    }
}
