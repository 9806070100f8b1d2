// Stand-in for NeoForge's FMLEnvironment: which side this game runs as (a client with its integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
