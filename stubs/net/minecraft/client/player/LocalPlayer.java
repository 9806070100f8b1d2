// Stand-in for Minecraft's LocalPlayer: the client-side twin of a connected player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
