/*
 * Checks that a recursive proxy crafter reports itself formed only while the multiblock around it
 * is complete. Each test builds a TestWorld, takes the crafter from build(), then edits blocks and
 * reads isFormed straight after each edit, with no tick in between, so forming follows block
 * updates. Server ticks between edits put the changes in separate ticks; one test instead breaks
 * and restores a casing within a single tick.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.junit.jupiter.api.Test;

class FormationTest {

    @Test
    void formsWithTheCrafterOnAnyFaceCentre() {
        for (Direction face : Direction.values()) {
            // A fresh world for each face, so crafters from earlier loop passes are not left in
            // the level.
            TestWorld world = new TestWorld();
            // build takes the crafter's position, here one block from CENTER along each of the six
            // directions; face::name supplies the failure message.
            assertTrue(world.build(TestWorld.CENTER.relative(face)).isFormed(), face::name);
        }
    }

    @Test
    void unformsWhenACasingIsBrokenOrReplacedAndFormsAgainWhenRestored() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        // The corner one step along all three axes from the centre holds a casing, as the drop
        // below shows.
        BlockPos corner = TestWorld.CENTER.offset(1, 1, 1);

        world.level.destroyBlock(corner, true);
        assertFalse(crafter.isFormed());
        // Destroying with drops on yields exactly one casing item.
        assertEquals("[1 vallaria:recursive_proxy_casing]", world.level.drops.toString());
        world.server.tickServer();
        world.level.setBlockAndUpdate(corner, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
        assertTrue(crafter.isFormed());
        world.server.tickServer();
        // A plain block in the casing's place also unforms, so the check looks at the block type
        // and not only at whether the space is filled.
        world.level.setBlockAndUpdate(corner, new Block(BlockBehaviour.Properties.of()).defaultBlockState());
        assertFalse(crafter.isFormed());
        // NORTH_FACE holds the crafter in the built structure; breaking it without drops removes
        // the block entity and leaves the drop count at the earlier 1.
        world.level.destroyBlock(TestWorld.NORTH_FACE, false);
        assertTrue(crafter.isRemoved());
        assertEquals(1, world.level.drops.size());
    }

    @Test
    void aCasingBrokenAndRestoredInTheSameTickLeavesTheStructureFormed() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        world.server.tickServer();
        BlockPos corner = TestWorld.CENTER.offset(1, 1, 1);
        // Break and restore share one tick; the structure is formed again after the next tick.
        world.level.destroyBlock(corner, false);
        world.level.setBlockAndUpdate(corner, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
        world.server.tickServer();
        assertTrue(crafter.isFormed());
    }

    @Test
    void aSecondCrafterOrAFilledCentrePreventsForming() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        world.server.tickServer();
        BlockPos southFace = TestWorld.CENTER.offset(0, 0, 1);
        // A second crafter on the south face centre stops the first from forming.
        world.level.setBlockAndUpdate(southFace, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState());
        assertFalse(crafter.isFormed());

        world.server.tickServer();
        world.level.setBlockAndUpdate(southFace, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
        assertTrue(crafter.isFormed());
        world.server.tickServer();
        // The structure also needs an empty centre; a casing placed there unforms it.
        world.level.setBlockAndUpdate(TestWorld.CENTER, ModRegistries.RECURSIVE_PROXY_CASING.get().defaultBlockState());
        assertFalse(crafter.isFormed());
    }
}
