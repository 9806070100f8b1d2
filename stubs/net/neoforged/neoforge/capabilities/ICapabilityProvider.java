// Stand-in for NeoForge's ICapabilityProvider: gives the capability of an object.
package net.neoforged.neoforge.capabilities;

public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
