package vallaria;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tiny thread-safe staged cache. Supports a staged mutation phase followed
 * by an atomic reference swap so readers never see a partially-updated active map.
 */
final class StagedCache<T> {

    private volatile Map<String, T> active = new ConcurrentHashMap<>();
    private volatile Map<String, T> staging;

    /** Begin staging changes. All subsequent put calls go to the staging map. */
    void beginStaging() {
        staging = new ConcurrentHashMap<>();
    }

    /** Atomically swap staging into active. If staging is null nothing happens. */
    void commitStaging() {
        final Map<String, T> s = staging;

        if (s != null) {
            active = s;
        }

        staging = null;
    }

    /**
     * Abort any in-progress staging (drops the staging map). The active map is left untouched.
     */
    void abortStaging() {
        staging = null;
    }

    /** Put into the current staging map, or straight into active if not staging. */
    void put(String key, T val) {
        if (key == null || val == null) {
            return;
        }

        final Map<String, T> s = staging;

        if (s != null) {
            s.put(key, val);
        } else {
            active.put(key, val);
        }
    }

    /** Read from active map. */
    T get(String key) {
        if (key == null) {
            return null;
        }

        return active.get(key);
    }

    /** Reset both maps to empty. */
    void reset() {
        active = new ConcurrentHashMap<>();
        staging = null;
    }
}
