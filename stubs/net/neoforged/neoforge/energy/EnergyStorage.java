// Stand-in for NeoForge's EnergyStorage: an FE store that really holds energy up to its capacity.
package net.neoforged.neoforge.energy;

public class EnergyStorage implements IEnergyStorage {
    private final int capacity;
    private int energy;

    public EnergyStorage(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = Math.max(0, Math.min(capacity - energy, toReceive));
        if (!simulate) {
            energy += received;
        }
        return received;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = Math.max(0, Math.min(energy, toExtract));
        if (!simulate) {
            energy -= extracted;
        }
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public boolean canExtract() {
        // Always true here, while NeoForge returns whether maxExtract is above zero, which is
        // false for a zero capacity.
        return true;
    }
}
