/*
 * Checks the Jade overlay rows from RecursionJadePlugin and the lines AE2's tooltip providers give
 * for the crafter. overlay() runs the plugin through one WailaRegistrar and answers every config
 * id with strandedRowOn, so false hides the stranded-outputs rows. drainGrid leaves 1 AE in the
 * grid to bring on debt and waiting-for-power states. reset turns the sky mode flag off again
 * because it is global config.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vallaria.TestWorld.push;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.stacks.AEItemKey;
import appeng.integration.modules.igtooltip.TooltipProviders;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import snownee.jade.impl.WailaRegistrar;

class OverlayTest {
    /**
     * Built once from the plugin and shared by all tests.
     */
    private static final WailaRegistrar JADE = WailaRegistrar.of(new RecursionJadePlugin());
    private final TestWorld world = new TestWorld();

    @AfterEach
    void reset() {
        ProxyCrafterConfig.garbeTroModeValue.set(false);
    }

    private static List<String> overlay(RecursivePatternProvider crafter, boolean strandedRowOn) {
        return JADE.overlay(crafter, id -> strandedRowOn).stream().map(Component::getString).toList();
    }

    private List<String> ae2Tooltip(RecursivePatternProvider crafter) {
        return TooltipProviders.load().tooltip(crafter, world.player).stream().map(Component::getString).toList();
    }

    private void drainGrid() {
        world.grid.extractAEPower(world.grid.getStoredPower() - 1, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    @Test
    void jadeShowsTheTopEightStrandedOutputsAndHowManyMore() {
        RecursivePatternProvider crafter = world.build();
        assertEquals(List.of(), overlay(crafter, true));

        // Ten new test items with pending amounts of 1000 * (i + 1), from 1,000 to 10,000, adding
        // up to 55,000.
        ListTag pending = new ListTag();
        for (int i = 0; i < 10; i++) {
            Item item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "item" + i), new Item(new Item.Properties()));
            CompoundTag entry = new CompoundTag();
            entry.put("key", AEItemKey.of(item).toTagGeneric(null));
            entry.putLong("amount", 1000L * (i + 1));
            pending.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        // Loaded through the crafter's tag, so the stranded outputs come from saved data.
        tag.put("vallaria_pending_outs", pending);
        crafter.loadTag(tag, world.level.registryAccess());

        List<String> lines = overlay(crafter, true);
        assertEquals("Stranded outputs: 10 kinds, 55,000 in total", lines.get(0));
        // Rows are sorted by amount, largest first: item9 at 10,000 leads and the eighth row is
        // item2 at 3,000; item1 and item0 fold into the last line.
        assertEquals("  item.test.item9 10,000", lines.get(1));
        assertEquals("  item.test.item2 3,000", lines.get(8));
        assertEquals(List.of("  ... and 2 more"), lines.subList(9, lines.size()));
        assertEquals(List.of(), overlay(crafter, false));
    }

    @Test
    void jadeShowsTheDebtRowAndTheSkyModeRow() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        RecursivePatternProvider crafter = world.readyLoop();
        drainGrid();
        push(crafter);
        // A drained grid and one push leave one flint stranded and a whole craft unpaid, shown
        // here as 256,000 AE.
        assertEquals(List.of("GarbeTroCalculation mode: ON", "Stranded outputs: 1 kinds, 1 in total", "  item.minecraft.flint 1",
                "Unpaid: 256,000 AE, 0 FE"), overlay(crafter, true));
        // A tick flushes the flint, so its rows go, and pays 1 AE of the debt.
        world.server.tickServer();
        assertEquals(List.of("GarbeTroCalculation mode: ON", "Unpaid: 255,999 AE, 0 FE"), overlay(crafter, true));
    }

    @Test
    void ae2TooltipShowsGridNodeStateAndSolveStatusWithLowPowerFirst() {
        // A crafter placed far from the structure is unformed and its node offline.
        BlockPos away = new BlockPos(20, 64, 20);
        world.level.setBlockAndUpdate(away, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState());
        RecursivePatternProvider alone = (RecursivePatternProvider) world.level.getBlockEntity(away);
        assertEquals(List.of("waila.ae2.DeviceOffline", "Structure not formed"), ae2Tooltip(alone));

        RecursivePatternProvider crafter = world.readyLoop();
        assertEquals(List.of("waila.ae2.DeviceOnline", "Ready"), ae2Tooltip(crafter));
        drainGrid();
        // After draining, four ticks pass before the waiting-for-power status is checked.
        for (int i = 0; i < 4; i++) {
            world.server.tickServer();
        }
        assertEquals(List.of("waila.ae2.DeviceOnline", "Waiting for power"), ae2Tooltip(crafter));
    }
}
