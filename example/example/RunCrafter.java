/*
 * Drives one scripted round of the mod through the host APIs and prints each visible outcome to
 * standard output. The round runs in a fixed order: recipes are registered and indexed, a player
 * logs in, the structure is built and wired to a powered grid, patterns are inserted one at a
 * time, the screen is used, and a crafting job is ticked to its end. The small helpers at the
 * bottom build single-unit stacks, encode processing patterns, fill grid storage, render a screen
 * into printable lines, list grid contents and tick the server until the crafter's solver stops
 * reporting SOLVING.
 */
package example;

import vallaria.CraftingStatuses.SolveStatus;
import vallaria.ModRegistries;
import vallaria.RecipeIndex;
import vallaria.RecursivePatternProvider;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.vallaria.VallaRia;
import com.vallaria.compat.JeiRecipeHarvester;

import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * Does the host's part for one round: NeoForge loads the mod, a server starts with two recipes (one in the recipe
 * manager, one shown by JEI), a player builds the 3x3x3 structure around an ME grid, inserts the two processing
 * patterns of a cobblestone/gravel cycle, opens the crafter's screen and presses its button for the seeds, and a job of
 * three crafts of the offered net pattern runs on an AE2 crafting CPU, which pushes them to the crafter tick by tick
 * until the job ends.
 */
public final class RunCrafter {
    public static void main(String[] args) throws Exception {
        // The later steps use blocks from ModRegistries and post events on NeoForge.EVENT_BUS, so
        // the mod is loaded before the server is created.
        ModLoader.load(VallaRia.class);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // The recipe manager gets exactly one shapeless recipe, cobblestone plus a water bucket to
        // gravel, which is one half of the cycle.
        level.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("gravel"),
                new ShapelessRecipe(new ItemStack(Items.GRAVEL), List.of(Ingredient.of(Items.COBBLESTONE), Ingredient.of(Items.WATER_BUCKET))))));
        JeiRuntime jei = new JeiRuntime();
        IRecipeCategory<String> sifting = () -> new RecipeType<>(ResourceLocation.withDefaultNamespace("sifting"), String.class);
        // This recipe exists only in JEI: gravel to cobblestone plus flint, so together with the
        // gravel recipe, cobblestone and gravel go round a loop while flint comes out.
        jei.addRecipe(sifting, "sift gravel", Map.of(RecipeIngredientRole.INPUT, List.of(new ItemStack(Items.GRAVEL)),
                RecipeIngredientRole.OUTPUT, List.of(new ItemStack(Items.COBBLESTONE), new ItemStack(Items.FLINT))));
        // The harvester is started before the server-starting event is posted, so the JEI recipe
        // is already there when indexing begins.
        jei.start(new JeiRecipeHarvester());
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Polls every 10 ms until RecipeIndex reports a warm index; the solving below needs both
        // recipes indexed.
        while (!RecipeIndex.isIndexWarm()) {
            Thread.sleep(10);
        }

        ServerPlayer player = new ServerPlayer(level);
        level.players().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // get(0) expects the login event to have sent at least one chat message.
        System.out.println("Chat: " + player.messages.get(0).getString());

        BlockPos center = new BlockPos(0, 64, 0);
        BlockPos crafterPos = center.offset(0, 0, -1);
        // Of the 27 positions in the 3x3x3 cube, the center stays empty and the crafter takes one
        // face center, so 25 casings are placed.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!pos.equals(center) && !pos.equals(crafterPos)) {
                        level.setBlockAndUpdate(pos, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
                    }
                }
            }
        }
        level.setBlockAndUpdate(crafterPos, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState());
        // The cast relies on the crafter block creating a RecursivePatternProvider block entity at
        // that position.
        RecursivePatternProvider crafter = (RecursivePatternProvider) level.getBlockEntity(crafterPos);
        System.out.println("Formed: " + crafter.isFormed());

        Grid grid = new Grid();
        // The grid gets a large power budget before any storage or crafting call uses it.
        grid.injectPower(1_000_000_000, Actionable.MODULATE);
        ((GridNode) crafter.getMainNode()).connect(grid);
        // Storage holds 4 water buckets and one cobblestone and one gravel.
        store(grid, Items.WATER_BUCKET, 4);
        store(grid, Items.COBBLESTONE, 1);
        store(grid, Items.GRAVEL, 1);

        // Each pattern is followed by ticking until the solver leaves SOLVING, so the second
        // insert sees a settled result for the first.
        crafter.getTerminalPatternInventory().setItemDirect(0, pattern(List.of(stack(Items.COBBLESTONE), stack(Items.WATER_BUCKET)), List.of(stack(Items.GRAVEL))));
        tickWhileSolving(server, crafter);
        crafter.getTerminalPatternInventory().setItemDirect(1, pattern(List.of(stack(Items.GRAVEL)), List.of(stack(Items.COBBLESTONE), stack(Items.FLINT))));
        tickWhileSolving(server, crafter);
        System.out.println("Status: " + crafter.displayStatus() + " (" + crafter.solution().detail + ")");
        // For this pair at rates 1:1, the shown solver would circulate one cobblestone and one
        // gravel as seeds.
        System.out.println("Required seeds: " + crafter.requiredSeeds().values());

        level.getBlockState(crafterPos).useWithoutItem(level, player, new BlockHitResult(crafterPos));
        Screen screen = Minecraft.getInstance().screen;
        printScreen("Screen on opening", screen);
        // The first child of the screen is pressed as its button, and the screen is rendered
        // before and after for comparison.
        screen.children().get(0).onPress();
        printScreen("Screen after pressing its button", screen);

        // Takes the first pattern the grid offers for flint; next() throws if none is offered.
        IPatternDetails offered = grid.getCraftingFor(AEItemKey.of(Items.FLINT)).iterator().next();
        System.out.println("Offered to the grid: " + List.of(offered.getInputs()).stream().map(i -> i.getPossibleInputs()[0]).toList()
                + " -> " + offered.getOutputs());
        System.out.println("ME storage before: " + contents(grid));
        CraftingCPUCluster cpu = grid.addCpu();
        // Starts a job of three crafts of the offered net pattern on a freshly added CPU.
        cpu.startJob(offered, 3);
        // One server tick per loop pass, with the tick counted from 1, until the CPU reports no
        // job.
        for (int tick = 1; cpu.isBusy(); tick++) {
            server.tickServer();
            System.out.println("Tick " + tick + ": the CPU's push queued " + crafter.pendingOutputsSnapshot() + ", job running " + cpu.isBusy());
        }
        System.out.println("ME storage after:  " + contents(grid));
        // Exits explicitly once the job is done.
        System.exit(0);
    }

    private static GenericStack stack(Item item) {
        // Every stack in the patterns has amount 1.
        return new GenericStack(AEItemKey.of(item), 1);
    }

    private static ItemStack pattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        return PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
    }

    private static void store(Grid grid, Item item, long amount) {
        // Inserts for real (MODULATE) with no action source.
        grid.insert(AEItemKey.of(item), amount, Actionable.MODULATE, null);
    }

    private static void printScreen(String heading, Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        // Renders with the mouse at 0,0 and partial tick 0; the lines recorded in graphics.drawn
        // are printed in order.
        screen.render(graphics, 0, 0, 0);
        System.out.println(heading + ":");
        graphics.drawn.forEach(line -> System.out.println("  | " + line));
    }

    private static String contents(Grid grid) {
        StringBuilder sb = new StringBuilder();
        // Each entry is printed as key, " x", amount, separated by two spaces; trim drops the
        // trailing spaces.
        grid.getCachedInventory().forEach(e -> sb.append(e.getKey()).append(" x").append(e.getLongValue()).append("  "));
        return sb.toString().trim();
    }

    private static void tickWhileSolving(MinecraftServer server, RecursivePatternProvider crafter) throws InterruptedException {
        // do-while gives at least one tick even if the status is not SOLVING yet; the 5 ms sleep
        // runs before each tick.
        do {
            Thread.sleep(5);
            server.tickServer();
        } while (crafter.solution().status == SolveStatus.SOLVING);
    }
}
