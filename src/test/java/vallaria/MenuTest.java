package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.stack;
import static vallaria.TestWorld.verified;

import vallaria.CraftingStatuses.SolveStatus;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MenuTest {

    private static InteractionResult click(TestWorld world, BlockPos pos) {
        return world.level.getBlockState(pos).useWithoutItem(world.level, world.player, new BlockHitResult(pos));
    }

    private static RecursionMenu clientMenu(TestWorld world) {
        return (RecursionMenu) world.player.client.containerMenu;
    }

    @Test
    void rightClickingTheCrafterOrAnAdjacentCasingOpensItsMenu() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();

        click(world, TestWorld.NORTH_FACE);
        assertTrue(((RecursionMenu) world.player.containerMenu).belongsTo(crafter));
        assertEquals(crafter.patternSlotCount(), clientMenu(world).patternSlots());
        assertEquals(SolveStatus.EMPTY.ordinal(), clientMenu(world).snapshot().statusOrdinal());

        world.player.containerMenu = null;
        assertEquals(InteractionResult.CONSUME, click(world, TestWorld.NORTH_FACE.offset(1, 0, 0)));
        assertTrue(((RecursionMenu) world.player.containerMenu).belongsTo(crafter));

        world.player.containerMenu = null;
        assertEquals(InteractionResult.PASS, click(world, TestWorld.CENTER.offset(1, 1, 1)));
        assertNull(world.player.containerMenu);
    }

    @Test
    void theClientMenuTakesSnapshotsOfItsOwnContainerOnly() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        click(world, TestWorld.NORTH_FACE);

        world.insert(crafter, 0, verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))));
        RecursionMenu client = clientMenu(world);
        assertEquals(SolveStatus.NO_CYCLE.ordinal(), client.snapshot().statusOrdinal());

        PacketDistributor.sendToPlayer(world.player, new SnapshotPayload(client.containerId + 1, SolveStatus.READY.ordinal(), true,
                Map.of(), List.of(), List.of(), 0, false));
        assertEquals(SolveStatus.NO_CYCLE.ordinal(), client.snapshot().statusOrdinal());
    }

    @Test
    void theButtonMovesOnlyTheMissingSeedsFromStorage() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        world.insert(crafter, 0, verified(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        world.insert(crafter, 1, verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))));
        click(world, TestWorld.NORTH_FACE);

        world.player.containerMenu.clickMenuButton(world.player, RecursionMenu.BUTTON_REPLENISH_SEEDS);
        assertTrue(crafter.seedAmounts().isEmpty());

        world.store(Items.COBBLESTONE, 5);
        world.player.containerMenu.clickMenuButton(world.player, RecursionMenu.BUTTON_REPLENISH_SEEDS);
        assertFalse(clientMenu(world).snapshot().seedsReady());
        world.store(Items.GRAVEL, 3);
        world.player.containerMenu.clickMenuButton(world.player, RecursionMenu.BUTTON_REPLENISH_SEEDS);

        assertEquals(Map.of("item:minecraft:cobblestone", 1L, "item:minecraft:gravel", 1L), crafter.seedAmounts());
        assertEquals(4, world.stored(Items.COBBLESTONE));
        assertEquals(2, world.stored(Items.GRAVEL));
        assertTrue(clientMenu(world).snapshot().seedsReady());
        assertSame(SolveStatus.READY, SolveStatus.values()[clientMenu(world).snapshot().statusOrdinal()]);
    }
}
