// Stand-in for AE2's KeyCounter: amounts per key.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;
import java.util.Set;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        // Zero totals are dropped at once here; AE2 keeps them until removeZeros is called.
        if (amounts.addTo(key, amount) + amount == 0) {
            amounts.removeLong(key);
        }
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public Set<AEKey> keySet() {
        return amounts.keySet();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
