// Stand-in for Minecraft's player Inventory: only the player it belongs to.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
