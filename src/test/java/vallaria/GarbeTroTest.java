package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.push;

import appeng.api.crafting.IPatternDetails;
import appeng.crafting.execution.ExecutingCraftingJob;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GarbeTroTest {
    private static final double CRAFT_AE = ProxyCrafterConfig.craftPowerAe();
    private final TestWorld world = new TestWorld();

    @AfterEach
    void reset() {
        ProxyCrafterConfig.garbeTroModeValue.set(false);
        System.clearProperty(WatchdogSettings.TICKS_PROPERTY);
    }

    /** A ready crafter and a CPU running an order of five crafts of its pattern, with water for some of them. */
    private ExecutingCraftingJob order(RecursivePatternProvider crafter, long water) {
        world.store(Items.WATER_BUCKET, water);
        CraftingCPUCluster cpu = world.grid.addCpu();
        return cpu.startJob(crafter.getAvailablePatterns().get(0), 5);
    }

    @Test
    void aWholeOrderGoesInOnePushWhenItsInputsAreInTheJob() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        RecursivePatternProvider crafter = world.readyLoop();
        ExecutingCraftingJob job = order(crafter, 5);
        IPatternDetails pattern = crafter.getAvailablePatterns().get(0);
        double power = world.grid.getStoredPower();

        assertTrue(push(crafter));
        assertEquals(0, job.remaining(pattern));
        assertTrue(job.inventory().isEmpty());
        assertEquals(power - 5 * CRAFT_AE, world.grid.getStoredPower(), 1e-3);
        world.server.tickServer();
        assertEquals(5, world.stored(Items.FLINT));
    }

    @Test
    void withInputsForPartOfTheOrderOrOutsideTheModeAPushIsOneCraft() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        RecursivePatternProvider crafter = world.readyLoop();
        ExecutingCraftingJob shortJob = order(crafter, 3);
        assertTrue(push(crafter));
        assertEquals(5, shortJob.remaining(crafter.getAvailablePatterns().get(0)));
        assertEquals(3, shortJob.inventory().get(TestWorld.key(Items.WATER_BUCKET)));

        ProxyCrafterConfig.garbeTroModeValue.set(false);
        order(crafter, 5);
        assertTrue(push(crafter));
        world.server.tickServer();
        assertEquals(2, world.stored(Items.FLINT));
    }

    @Test
    void theWatchdogCancelsAStalledOrderOnlyWhenATickLimitIsSet() {
        ProxyCrafterConfig.garbeTroModeValue.set(true);
        RecursivePatternProvider crafter = world.readyLoop();
        order(crafter, 3);
        CraftingCPUCluster cpu = (CraftingCPUCluster) world.grid.getCpus().iterator().next();
        for (int i = 0; i < 5; i++) {
            world.server.tickServer();
        }
        assertTrue(cpu.isBusy());

        System.setProperty(WatchdogSettings.TICKS_PROPERTY, "3");
        assertTrue(push(crafter));
        world.server.tickServer();
        world.server.tickServer();
        world.server.tickServer();
        assertTrue(cpu.isBusy());
        world.server.tickServer();
        assertFalse(cpu.isBusy());
    }
}
