/*
 * Item amounts are kept in two separate keyed stores, input and output. Each store limits both the
 * number of distinct ids and the amount per id. Insert and extract take a simulate flag: when it
 * is set they report how much would move without changing any state. Each item also has a seed
 * count, which only seedInput and seedOutput draw down, taking at most that many items from the
 * matching store. Each item also has a peak, the highest combined input plus output amount seen
 * after a real insert or given through recordPeak. The getters return snapshot copies of the
 * internal maps.
 */
package vallaria;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资源池：输入池与输出池分开，各有槽位数与单物品数量上限；另记种子（seed）数量和各物品的峰值。
 */
public final class SeedPool {
    private final int inputSlots;
    private final long inputCapacity;
    private final int outputSlots;
    private final long outputCapacity;
    private final Map<String, Long> inputs = new LinkedHashMap<>();
    private final Map<String, Long> outputs = new LinkedHashMap<>();

    /**
     * Seed counts are independent of stored amounts, and addSeed does not insert any items.
     */
    private final Map<String, Long> seeds = new LinkedHashMap<>();
    private final Map<String, Long> peaks = new LinkedHashMap<>();

    public SeedPool(int inputSlots, long inputCapacity, int outputSlots, long outputCapacity) {
        // Negative limits are rejected. Zero slots or zero capacity is allowed and means inserts
        // into that store accept nothing.
        if (inputSlots < 0 || inputCapacity < 0 || outputSlots < 0 || outputCapacity < 0) {
            throw new IllegalArgumentException("SeedPool 容量不能为负");
        }
        this.inputSlots = inputSlots;
        this.inputCapacity = inputCapacity;
        this.outputSlots = outputSlots;
        this.outputCapacity = outputCapacity;
    }

    public int getInputSlots() {
        return inputSlots;
    }

    public long getInputCapacity() {
        return inputCapacity;
    }

    public int getOutputSlots() {
        return outputSlots;
    }

    public long getOutputCapacity() {
        return outputCapacity;
    }

    /**
     * The returned map is an unmodifiable snapshot, so later pool changes do not show through it.
     */
    public Map<String, Long> getInputs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(inputs));
    }

    public Map<String, Long> getOutputs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(outputs));
    }

    public long insertInput(String itemId, long amount, boolean simulate) {
        long accepted = insertCapped(inputs, inputSlots, inputCapacity, itemId, amount, simulate);
        // The peak is updated only on a real insert. Extracting never lowers a peak.
        if (accepted > 0 && !simulate) {
            updatePeak(itemId);
        }
        return accepted;
    }

    public long extractInput(String itemId, long amount, boolean simulate) {
        return extractFrom(inputs, itemId, amount, simulate);
    }

    public long insertOutput(String itemId, long amount, boolean simulate) {
        long accepted = insertCapped(outputs, outputSlots, outputCapacity, itemId, amount, simulate);
        if (accepted > 0 && !simulate) {
            updatePeak(itemId);
        }
        return accepted;
    }

    public long extractOutput(String itemId, long amount, boolean simulate) {
        return extractFrom(outputs, itemId, amount, simulate);
    }

    /** 记录该物品在输入池与输出池中的合计峰值。 */
    private void updatePeak(String itemId) {
        // Example: 5 of an item in inputs and 3 in outputs give a total of 8. The peak becomes 8
        // if it was lower.
        long total = inputs.getOrDefault(itemId, 0L) + outputs.getOrDefault(itemId, 0L);
        peaks.merge(itemId, total, Math::max);
    }

    public long seedInput(String itemId, long amount, boolean simulate) {
        return drawSeeds(inputs, itemId, amount, simulate);
    }

    public long seedOutput(String itemId, long amount, boolean simulate) {
        return drawSeeds(outputs, itemId, amount, simulate);
    }

    public void addSeed(String itemId, long amount) {
        if (itemId == null || amount <= 0) return;
        seeds.merge(itemId, amount, Long::sum);
    }

    public void removeSeed(String itemId, long amount) {
        if (itemId == null || amount <= 0) return;
        // Removing more than is held clears the entry instead of letting it go negative.
        long remaining = Math.max(0L, seeds.getOrDefault(itemId, 0L) - amount);
        if (remaining == 0L) {
            seeds.remove(itemId);
        } else {
            seeds.put(itemId, remaining);
        }
    }

    public long seedAmount(String itemId) {
        return itemId == null ? 0L : seeds.getOrDefault(itemId, 0L);
    }

    public long peakAmount(String itemId) {
        return itemId == null ? 0L : peaks.getOrDefault(itemId, 0L);
    }

    public Map<String, Long> getPeaks() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(peaks));
    }

    public void recordPeak(String itemId, long amount) {
        if (itemId == null || amount <= 0) return;
        peaks.merge(itemId, amount, Math::max);
    }

    /** 返回 max(0, stored - removed)，再由 limit 封顶；任一参数非正时为 0。 */
    public static long cappedAmount(long limit, long stored, long removed) {
        // Example: cappedAmount(10, 25, 8) gives min(10, 17) = 10. A removed value of 0 also
        // yields 0, not stored.
        if (limit <= 0 || stored <= 0 || removed <= 0) return 0L;
        return Math.min(limit, Math.max(0L, stored - removed));
    }

    private static long insertCapped(Map<String, Long> target, int slots, long capacity, String itemId, long amount,
                                     boolean simulate) {
        if (itemId == null || amount <= 0) return 0;
        long current = target.getOrDefault(itemId, 0L);
        // A new id is refused once every slot is taken. An id already present is still accepted
        // when all slots are full.
        if (!target.containsKey(itemId) && target.size() >= slots) return 0;
        // Example: capacity 64, current 60 and amount 10 accept 4. The max(0, …) guard yields 0
        // whenever current is at or above capacity.
        long accepted = Math.min(Math.max(0L, capacity - current), amount);
        if (accepted > 0 && !simulate) target.put(itemId, current + accepted);
        return accepted;
    }

    private static long extractFrom(Map<String, Long> target, String itemId, long amount, boolean simulate) {
        if (itemId == null || amount <= 0) return 0;
        long current = target.getOrDefault(itemId, 0L);
        long taken = Math.min(current, amount);
        if (taken > 0 && !simulate) {
            long remaining = current - taken;
            // An entry is removed at zero so an empty id stops counting against the slot limit in
            // insertCapped.
            if (remaining == 0) {
                target.remove(itemId);
            } else {
                target.put(itemId, remaining);
            }
        }
        return taken;
    }

    private long drawSeeds(Map<String, Long> target, String itemId, long amount, boolean simulate) {
        if (itemId == null || amount <= 0) return 0L;
        long heldSeeds = seeds.getOrDefault(itemId, 0L);
        if (heldSeeds <= 0) return 0L;
        // The draw is limited by both the request and the seed count. Example: seeds 3, stored 10,
        // request 5 extracts 3. If only 2 are stored, 2 are taken and the seed count drops to 1.
        long seedTaken = extractFrom(target, itemId, Math.min(amount, heldSeeds), simulate);
        if (seedTaken > 0 && !simulate) {
            // The seed count is reduced only by what was actually extracted, not by the amount
            // requested.
            long remaining = Math.max(0L, heldSeeds - seedTaken);
            if (remaining == 0) {
                seeds.remove(itemId);
            } else {
                seeds.put(itemId, remaining);
            }
        }
        return seedTaken;
    }
}
