// Stand-in for Minecraft's MultiPlayerGameMode: sends the client's menu button clicks to the server it is connected to.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer connection;

    public MultiPlayerGameMode(ServerPlayer connection) {
        this.connection = connection;
    }

    /** As the server does: the player's open menu handles the click only if it is the menu clicked and still valid. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = connection.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(connection)) {
            menu.clickMenuButton(connection, buttonId);
        }
    }
}
