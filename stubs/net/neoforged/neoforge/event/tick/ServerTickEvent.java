// Stand-in for NeoForge's ServerTickEvent and its end-of-tick event, posted on the game bus each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    public static class Post extends ServerTickEvent {
    }
}
