/*
 * Checks how a ready, seeded, formed crafter offers its net pattern to the AE grid and how it pays
 * for a push. AE comes from its internal buffer before the grid. FE comes from the network's FE
 * key, when Applied Flux is loaded and network FE is allowed, and then from its local storage. An
 * unpaid push becomes debt that later ticks pay down, and outputs are queued and flushed to
 * storage on ticks. Every push() in these tests is expected to return true.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.push;
import static vallaria.TestWorld.stack;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OfferAndPushTest {
    private static final double CRAFT_AE = ProxyCrafterConfig.craftPowerAe();

    @AfterEach
    void reset() {
        // The network-FE flag is global config, so it is reset after each test.
        ProxyCrafterConfig.allowMeNetworkFeValue.set(false);
    }

    @Test
    void aReadySeededFormedCrafterOffersItsNetPatternToTheGrid() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        // The grid's first pattern for flint is the crafter's net pattern: one water bucket in,
        // one flint out.
        IPatternDetails offered = world.grid.getCraftingFor(AEItemKey.of(Items.FLINT)).iterator().next();
        assertEquals(stack(Items.WATER_BUCKET, 1), offered.getInputs()[0].getPossibleInputs()[0]);
        assertEquals(List.of(stack(Items.FLINT, 1)), offered.getOutputs());
        assertEquals(List.of(offered), crafter.getAvailablePatterns());

        // Unforming the structure withdraws the offer.
        world.level.removeBlock(TestWorld.CENTER.offset(1, 1, 1), false);
        assertEquals(List.of(), crafter.getAvailablePatterns());
    }

    @Test
    void aePaymentTakesTheInternalBufferFirstThenTheGrid() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        // One and a half crafts of AE in the buffer: the first push takes a whole craft from it,
        // leaving 0.5 and the grid untouched; the second empties the buffer and takes the other
        // half from the grid.
        crafter.injectAEPower(CRAFT_AE * 1.5, Actionable.MODULATE);
        double grid = world.grid.getStoredPower();

        assertTrue(push(crafter));
        assertEquals(CRAFT_AE * 0.5, crafter.getAECurrentPower(), 1e-6);
        assertEquals(grid, world.grid.getStoredPower(), 1e-6);
        assertTrue(push(crafter));
        assertEquals(0, crafter.getAECurrentPower(), 1e-6);
        assertEquals(grid - CRAFT_AE * 0.5, world.grid.getStoredPower(), 1e-6);
    }

    @Test
    void feIsPaidFromTheNetworkWhenAppliedFluxIsLoadedThenFromLocalStorage() {
        // Marks appflux as loaded so the FE path is used.
        ModList.get().loaded.add("appflux");
        ProxyCrafterConfig.allowMeNetworkFeValue.set(true);
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        long craftFe = ProxyCrafterConfig.craftPowerFe();
        // The network gets exactly one craft of FE; local storage gets one craft plus 5.
        world.grid.insert(FluxKey.of(EnergyType.FE), craftFe, Actionable.MODULATE, null);
        crafter.getEnergyStorage(null).receiveEnergy((int) craftFe + 5, false);
        double grid = world.grid.getStoredPower();

        // The first push drains the network FE to 0 and leaves local storage whole; the second
        // uses local FE, leaving 5, and grid AE is never touched.
        assertTrue(push(crafter));
        assertEquals(0, world.grid.getCachedInventory().get(FluxKey.of(EnergyType.FE)));
        assertEquals(craftFe + 5, crafter.getEnergyStorage(null).getEnergyStored());
        assertTrue(push(crafter));
        assertEquals(5, crafter.getEnergyStorage(null).getEnergyStored());
        assertEquals(grid, world.grid.getStoredPower(), 1e-6);
    }

    @Test
    void anUnpaidPushIsBookedAsDebtAndPaidDownOnLaterTicks() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        // Leaves 1 AE in the grid, so the crafter reports that it is waiting for power.
        world.grid.extractAEPower(world.grid.getStoredPower() - 1, Actionable.MODULATE, appeng.api.config.PowerMultiplier.ONE);

        assertTrue(crafter.isPowerWaiting());
        assertTrue(push(crafter));
        // The whole craft cost is booked as debt; the tick pays the 1 AE available, leaving
        // CRAFT_AE - 1, and the flint still reaches storage.
        assertEquals(CRAFT_AE, crafter.pendingCraftDebtAe(), 1e-6);
        world.server.tickServer();
        assertEquals(CRAFT_AE - 1, crafter.pendingCraftDebtAe(), 1e-6);
        assertEquals(1, world.stored(Items.FLINT));

        // After 2 * CRAFT_AE is injected, the tick pays the remaining CRAFT_AE - 1, leaving
        // CRAFT_AE + 1 in the grid.
        world.grid.injectPower(CRAFT_AE * 2, Actionable.MODULATE);
        world.server.tickServer();
        assertEquals(0, crafter.pendingCraftDebtAe(), 1e-6);
        assertEquals(CRAFT_AE + 1, world.grid.getStoredPower(), 1e-6);
    }

    @Test
    void queuedOutputsReachStorageOnTicksKeepingWhatDidNotFit() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        for (int i = 0; i < 3; i++) {
            assertTrue(push(crafter));
        }
        // Room for 2: the tick stores two flint and keeps one pending; with unlimited room the
        // next tick flushes it.
        world.grid.setCapacity(2);
        world.server.tickServer();
        assertEquals(2, world.stored(Items.FLINT));
        assertEquals(Map.of(AEItemKey.of(Items.FLINT), 1L), crafter.pendingOutputsSnapshot());

        world.grid.setCapacity(Long.MAX_VALUE);
        world.server.tickServer();
        assertEquals(3, world.stored(Items.FLINT));
        assertTrue(crafter.pendingOutputsSnapshot().isEmpty());
    }
}
