/*
 * Checks the GarbeTro mode flag, which decides how many crafts one CPU push can cover, and the
 * watchdog tick limit read from a system property. order() gets a ready crafter, stores some water
 * and starts a six-craft job on a new CPU; tick() runs server ticks and returns the grid AE they
 * consumed. reset restores the flag and clears the property after each test, since both are global
 * state shared by every test.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GarbeTroTest {
    /**
     * Cost of one craft in AE, read once from the config.
     */
    private static final double CRAFT_AE = ProxyCrafterConfig.craftPowerAe();
    private final TestWorld world = new TestWorld();

    @AfterEach
    void reset() {
        ProxyCrafterConfig.garbeTroModeValue.set(false);
        System.clearProperty(WatchdogSettings.TICKS_PROPERTY);
    }

    /** A ready crafter and a CPU running an order of six crafts of its pattern, with water for some of them. */
    private CraftingCPUCluster order(long water) {
        RecursivePatternProvider crafter = world.readyLoop();
        // The water amount sets how many of the six crafts have inputs.
        world.store(Items.WATER_BUCKET, water);
        CraftingCPUCluster cpu = world.grid.addCpu();
        cpu.startJob(crafter.getAvailablePatterns().get(0), 6);
        return cpu;
    }

    /** Ticks the server; returns the AE the ticks cost, one craft's worth per craft pushed. */
    private double tick(int ticks) {
        double power = world.grid.getStoredPower();
        for (int i = 0; i < ticks; i++) {
            world.server.tickServer();
        }
        // Stored power before minus after; a single push of six crafts gives 6 * CRAFT_AE.
        return power - world.grid.getStoredPower();
    }

    @Test
    void theCpusFirstPushTakesTheWholeOrderWhenItsInputsAreInTheCpu() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        CraftingCPUCluster cpu = order(7);

        // With 7 water buckets stored, the first tick pushes all six crafts at once and 1 bucket
        // is left over.
        assertEquals(6 * CRAFT_AE, tick(1), 1e-3);
        assertTrue(cpu.isBusy());
        tick(1);
        assertFalse(cpu.isBusy());
        assertEquals(6, world.stored(Items.FLINT));
        assertEquals(1, world.stored(Items.WATER_BUCKET));
    }

    @Test
    void withInputsForPartOfTheOrderOrOutsideTheModeEachPushIsOneCraft() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        CraftingCPUCluster shortCpu = order(4);
        // With only 4 buckets, each tick pushes one craft: 1 on the first tick, then 3 over the
        // next three.
        assertEquals(CRAFT_AE, tick(1), 1e-3);
        assertEquals(3 * CRAFT_AE, tick(3), 1e-3);
        shortCpu.cancelJob();

        ProxyCrafterConfig.garbeTroModeValue.set(false);
        CraftingCPUCluster cpu = world.grid.addCpu();
        world.store(Items.WATER_BUCKET, 6);
        // Outside the mode, a fresh six-craft job for the flint pattern the grid offers.
        cpu.startJob(world.grid.getCraftingFor(TestWorld.key(Items.FLINT)).iterator().next(), 6);
        assertEquals(CRAFT_AE, tick(1), 1e-3);
        // One craft then five more across six ticks makes six; the last tick pushes nothing.
        assertEquals(5 * CRAFT_AE, tick(6), 1e-3);
        assertFalse(cpu.isBusy());
        // Ten flint: four from the cancelled short job plus six from this one.
        assertEquals(10, world.stored(Items.FLINT));
    }

    @Test
    void theWatchdogCancelsAStalledOrderOnlyWhenATickLimitIsSet() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        CraftingCPUCluster cpu = order(3);
        // Without a limit the job, short of water, stays busy for ten ticks and no flint reaches
        // storage.
        tick(10);
        assertTrue(cpu.isBusy());
        assertEquals(0, world.stored(Items.FLINT));

        // With the limit at 3 ticks, the job is cancelled and the three flint from the three
        // watered crafts reach storage.
        System.setProperty(WatchdogSettings.TICKS_PROPERTY, "3");
        tick(3);
        assertFalse(cpu.isBusy());
        assertEquals(3, world.stored(Items.FLINT));
    }
}
