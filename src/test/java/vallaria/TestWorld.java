package vallaria;

import vallaria.CraftingStatuses.SolveStatus;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;
import appeng.me.GridNode;

import com.vallaria.VallaRia;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;

/** The host's part for tests: the mod loaded once per JVM, and per test a server level, a powered grid and a player. */
final class TestWorld {
    static final BlockPos CENTER = new BlockPos(0, 64, 0);
    static final BlockPos NORTH_FACE = CENTER.offset(0, 0, -1);
    private static int recipeCount;

    static {
        try {
            ModLoader.load(VallaRia.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final Grid grid = new Grid();
    final ServerPlayer player = new ServerPlayer(level);

    TestWorld() {
        grid.injectPower(1e12, Actionable.MODULATE);
        level.players().add(player);
        CatalystIndex.prewarm(level);
    }

    /** Casings around the centre, the crafter on the given face centre, connected to the grid; one tick. */
    RecursivePatternProvider build(BlockPos crafterPos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = CENTER.offset(dx, dy, dz);
                    if (!pos.equals(CENTER) && !pos.equals(crafterPos)) {
                        level.setBlockAndUpdate(pos, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
                    }
                }
            }
        }
        level.setBlockAndUpdate(crafterPos, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState());
        RecursivePatternProvider crafter = (RecursivePatternProvider) level.getBlockEntity(crafterPos);
        ((GridNode) crafter.getMainNode()).connect(grid);
        server.tickServer();
        return crafter;
    }

    RecursivePatternProvider build() {
        return build(NORTH_FACE);
    }

    /** Ticks until the crafter's solve has been applied. */
    void settle(RecursivePatternProvider crafter) {
        for (int i = 0; i < 2000 && crafter.solution().status == SolveStatus.SOLVING; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            server.tickServer();
        }
    }

    /** Inserts through the terminal's pattern inventory, as a player does, and waits for the solve. */
    void insert(RecursivePatternProvider crafter, int slot, ItemStack pattern) {
        crafter.getTerminalPatternInventory().setItemDirect(slot, pattern);
        settle(crafter);
    }

    void store(ItemLike item, long amount) {
        grid.insert(AEItemKey.of(item), amount, Actionable.MODULATE, null);
    }

    long stored(ItemLike item) {
        return grid.getCachedInventory().get(AEItemKey.of(item));
    }

    /** A formed crafter holding the cycle cobblestone + water -> gravel, gravel -> cobblestone + flint, seeds pulled. */
    RecursivePatternProvider readyLoop() {
        RecursivePatternProvider crafter = build();
        insert(crafter, 0, verified(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        insert(crafter, 1, verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))));
        store(Items.COBBLESTONE, 1);
        store(Items.GRAVEL, 1);
        crafter.replenishSeedsFromNetwork();
        return crafter;
    }

    /** AE2 pushes one craft of the crafter's offered pattern, as a crafting CPU does: one counter per input. */
    static boolean push(RecursivePatternProvider crafter) {
        IPatternDetails pattern = crafter.getAvailablePatterns().get(0);
        KeyCounter[] inputs = new KeyCounter[pattern.getInputs().length];
        for (int i = 0; i < inputs.length; i++) {
            GenericStack first = pattern.getInputs()[i].getPossibleInputs()[0];
            inputs[i] = new KeyCounter();
            inputs[i].add(first.what(), first.amount() * pattern.getInputs()[i].getMultiplier());
        }
        return crafter.pushPattern(pattern, inputs);
    }

    static GenericStack stack(ItemLike item, long amount) {
        return new GenericStack(AEItemKey.of(item), amount);
    }

    static ItemStack pattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        return PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
    }

    /** A processing pattern, with a recipe that runs it exactly added to the index (as JEI would hand it over). */
    static ItemStack verified(List<GenericStack> inputs, List<GenericStack> outputs) {
        CatalystIndex.addExternalRecipes(List.of(new CatalystIndex.RecipeEntry("test:recipe/" + recipeCount++, ids(inputs),
                ids(outputs), Set.of(), Map.of())));
        return pattern(inputs, outputs);
    }

    static Map<String, Long> ids(List<GenericStack> stacks) {
        return RecipeIndex.of(stacks, List.of()).stock();
    }

    static AEKey key(ItemLike item) {
        return AEItemKey.of(item);
    }
}
