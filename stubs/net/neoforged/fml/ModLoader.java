// Stand-in for NeoForge's mod loader: constructs a @Mod class with a mod bus and fires the mod-bus events of a game start.
package net.neoforged.fml;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T> T load(Class<T> modClass) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus bus = BusBuilder.builder().build();
        ModList.get().loaded.add(modId);
        // Only a public constructor taking exactly (IEventBus, ModContainer) works here, while
        // NeoForge also accepts other parameter sets, such as one that includes Dist.
        T mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, new ModContainer(modId));
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            bus.post(new RegisterEvent(registry.key()));
        }
        bus.post(new RegisterCapabilitiesEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new FMLCommonSetupEvent());
        if (!FMLEnvironment.dist.isDedicatedServer()) {
            bus.post(new RegisterMenuScreensEvent());
        }
        return mod;
    }
}
