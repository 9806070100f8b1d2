// Stand-in for AE2's ICraftingCPU: a crafting CPU that may run one job.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    boolean isBusy();

    void cancelJob();
}
