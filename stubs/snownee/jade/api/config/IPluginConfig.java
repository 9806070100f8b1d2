// Stand-in for Jade's IPluginConfig: the player's on/off switch per provider id.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
