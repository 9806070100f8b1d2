// Stand-in for Minecraft's Items: air and the few vanilla items the example and tests use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item GRAVEL = register("gravel");
    public static final Item FLINT = register("flint");
    public static final Item WATER_BUCKET = register("water_bucket");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item REDSTONE = register("redstone");

    private Items() {
    }

    private static Item register(String path) {
        // Every item gets default properties here, while Minecraft sets its own per item, so the
        // water bucket stacks to one.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties()));
    }
}
