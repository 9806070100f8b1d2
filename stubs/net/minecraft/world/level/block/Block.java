// Stand-in for Minecraft's Block: a block kind with its default state, item form and the drops of its loot table.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final Map<Block, Item> BY_ITEM = new HashMap<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        createBlockStateDefinition(new StateDefinition.Builder<>(this));
        // The builder's properties are dropped and the base state holds no values, so getValue
        // gives null until a state made with setValue is registered; in Minecraft, any() gives
        // every property a value.
        this.stateDefinition = new StateDefinition<>(new BlockState(this, Map.of()));
        this.defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /**
     * On the server, adds to the level's drops what the block's loot table data/NS/loot_table/blocks/PATH.json gives;
     * a block without one drops nothing. Reads only what this mod's tables use: pools rolled a whole number of times
     * over one minecraft:item entry, whose functions may copy components from the block entity.
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (level.isClientSide || id == null) {
            return;
        }
        try (InputStream in = Block.class.getResourceAsStream("/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json")) {
            if (in == null) {
                return;
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : table.getAsJsonArray("pools")) {
                JsonObject pool = element.getAsJsonObject();
                JsonArray entries = pool.getAsJsonArray("entries");
                // Conditions on pools and entries and a pool's bonus_rolls are never read, so
                // every roll drops, while Minecraft checks them, for example whether the block
                // survived an explosion.
                if (entries.size() != 1 || !entries.get(0).getAsJsonObject().get("type").getAsString().equals("minecraft:item")) {
                    throw new IllegalStateException("Loot table of " + id + ": only one minecraft:item entry per pool is read");
                }
                JsonObject entry = entries.get(0).getAsJsonObject();
                for (int roll = pool.get("rolls").getAsInt(); roll > 0; roll--) {
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                    for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                        copyComponents(id, function.getAsJsonObject(), blockEntity, stack);
                    }
                    level.drops.add(stack);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** minecraft:copy_components from the block entity: the included types of the components it collects. */
    private static void copyComponents(ResourceLocation id, JsonObject function, BlockEntity blockEntity, ItemStack stack) {
        if (!function.get("function").getAsString().equals("minecraft:copy_components")
                || !function.get("source").getAsString().equals("block_entity")) {
            throw new IllegalStateException("Loot table of " + id + ": only copy_components from the block entity is read");
        }
        DataComponentMap collected = blockEntity == null ? DataComponentMap.EMPTY : blockEntity.collectComponents();
        Map<DataComponentType<?>, Object> copied = new LinkedHashMap<>();
        for (JsonElement type : function.getAsJsonArray("include")) {
            DataComponentType<?> componentType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(type.getAsString()));
            if (collected.keySet().contains(componentType)) {
                copied.put(componentType, collected.get(componentType));
            }
        }
        stack.applyComponents(new DataComponentMap(copied));
    }

    @Override
    public Item asItem() {
        return BY_ITEM.getOrDefault(this, Items.AIR);
    }
}
