// Stand-in for Jade's IServerDataProvider: fills the data the server sends for the looked-at block.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
