/*
 * Checks the crafter's menu and screen: opening by right-click on the crafter or a casing next to
 * it, the status text the client screen draws, the button that moves missing seeds from storage,
 * and snapshot sync on server ticks. The server menu sits in player.containerMenu and the client
 * copy in player.client.containerMenu. Snapshots reach the client as SnapshotPayload packets, and
 * the helpers render the open screen into GuiGraphics and read the strings it drew.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.pattern;
import static vallaria.TestWorld.stack;
import static vallaria.TestWorld.verified;

import vallaria.CraftingStatuses.SolveStatus;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MenuTest {

    private static InteractionResult click(TestWorld world, BlockPos pos) {
        // Uses the block state's no-item use with a hit result aimed at pos.
        return world.level.getBlockState(pos).useWithoutItem(world.level, world.player, new BlockHitResult(pos));
    }

    private static RecursionMenu clientMenu(TestWorld world) {
        return (RecursionMenu) world.player.client.containerMenu;
    }

    /** The text the client's open screen draws. */
    private static List<String> drawn() {
        GuiGraphics graphics = new GuiGraphics();
        // Drawn strings come in order: title, then status line, then details.
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
        return graphics.drawn;
    }

    private static void pressButton() {
        // The screen's first child is the seed button.
        Minecraft.getInstance().screen.children().get(0).onPress();
    }

    @Test
    void rightClickingTheCrafterOrAnAdjacentCasingOpensItsScreen() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();

        click(world, TestWorld.NORTH_FACE);
        assertTrue(((RecursionMenu) world.player.containerMenu).belongsTo(crafter));
        // The client menu reports the same pattern slot count as the crafter.
        assertEquals(crafter.patternSlotCount(), clientMenu(world).patternSlots());
        assertEquals(List.of("Recursive Proxy Crafter", "No patterns"), drawn().subList(0, 2));

        // Cleared so the next click has to open a new menu.
        world.player.containerMenu = null;
        // The casing one block east of the crafter is next to it, so the click is consumed and
        // opens the crafter's menu.
        assertEquals(InteractionResult.CONSUME, click(world, TestWorld.NORTH_FACE.offset(1, 0, 0)));
        assertTrue(((RecursionMenu) world.player.containerMenu).belongsTo(crafter));

        world.player.containerMenu = null;
        // The corner casing does not touch the crafter: the click passes and no menu opens.
        assertEquals(InteractionResult.PASS, click(world, TestWorld.CENTER.offset(1, 1, 1)));
        assertNull(world.player.containerMenu);

        // Removing the corner unforms the structure, and the reopened screen's status line says
        // so.
        world.level.removeBlock(TestWorld.CENTER.offset(1, 1, 1), false);
        click(world, TestWorld.NORTH_FACE);
        assertEquals("Structure not formed", drawn().get(1));
    }

    @Test
    void theScreenShowsSnapshotsOfItsOwnContainerOnly() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        click(world, TestWorld.NORTH_FACE);

        world.insert(crafter, 0, verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))));
        // The status changes without reopening the screen, so an insert refreshes the open screen.
        assertEquals("Patterns form no cycle", drawn().get(1));
        world.insert(crafter, 1, pattern(List.of(stack(Items.REDSTONE, 1)), List.of(stack(Items.GRAVEL, 1))));
        List<String> shown = drawn();
        // An unverified pattern with no matching recipe is refused, and the reason is drawn as the
        // third line.
        assertEquals(List.of("Patterns form no cycle", "Pattern refused: No recipe runs this pattern"), shown.subList(1, 3));

        // A snapshot for containerId + 1, another menu, leaves the drawn text unchanged.
        PacketDistributor.sendToPlayer(world.player, new SnapshotPayload(world.player.containerMenu.containerId + 1,
                SolveStatus.READY.ordinal(), true, Map.of(), List.of(), List.of(), 0, false));
        assertEquals(shown, drawn());
    }

    @Test
    void theScreensButtonMovesOnlyTheMissingSeedsFromStorage() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        // Cobblestone and water to gravel, then gravel back to cobblestone and flint: the loop
        // takes water and gives flint, with cobblestone and gravel as the seeds.
        world.insert(crafter, 0, verified(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        world.insert(crafter, 1, verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))));
        click(world, TestWorld.NORTH_FACE);
        assertEquals(List.of("Recursive Proxy Crafter", "Ready, seeds missing", "Inputs:", "  item.minecraft.water_bucket ×1",
                "Outputs:", "  item.minecraft.flint ×1", "Seed pool:", "  (none)"), drawn());

        // With nothing in storage the button moves nothing.
        pressButton();
        assertTrue(crafter.seedAmounts().isEmpty());

        world.store(Items.COBBLESTONE, 5);
        pressButton();
        // Gravel is still absent, so the status stays at seeds missing.
        assertEquals("Ready, seeds missing", drawn().get(1));
        world.store(Items.GRAVEL, 3);
        pressButton();

        // Exactly one of each seed moves: cobblestone 5 to 4, gravel 3 to 2.
        assertEquals(Map.of("item:minecraft:cobblestone", 1L, "item:minecraft:gravel", 1L), crafter.seedAmounts());
        assertEquals(4, world.stored(Items.COBBLESTONE));
        assertEquals(2, world.stored(Items.GRAVEL));
        assertEquals(List.of("Ready", "Inputs:", "  item.minecraft.water_bucket ×1", "Outputs:", "  item.minecraft.flint ×1",
                "Seed pool:", "  item:minecraft:cobblestone ×1", "  item:minecraft:gravel ×1"), drawn().subList(1, 9));
    }

    @Test
    void eachServerTickSendsTheSnapshotOnlyWhenItChanged() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        click(world, TestWorld.NORTH_FACE);
        // Kept by reference to check that no new payload replaces it.
        SnapshotPayload received = clientMenu(world).snapshot();
        world.server.tickServer();
        // Nothing changed, so the tick sends nothing and the same object stays.
        assertSame(received, clientMenu(world).snapshot());

        // Leaves 1 AE in the grid; after a push the next tick's snapshot adds a waiting-for-power
        // line under Ready.
        world.grid.extractAEPower(world.grid.getStoredPower() - 1, Actionable.MODULATE, PowerMultiplier.ONE);
        assertTrue(TestWorld.push(crafter));
        world.server.tickServer();
        assertEquals(List.of("Ready", "Waiting for power"), drawn().subList(1, 3));

        // Once power is refilled, the next tick's snapshot drops that line.
        world.grid.injectPower(1e6, Actionable.MODULATE);
        world.server.tickServer();
        assertFalse(drawn().contains("Waiting for power"));
    }
}
