package cn.jiguang.verifysdk.q;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pre-login results by SIM identifier. An entry is valid for {@link #getTimeout()} milliseconds
 * after it was put; putting null removes the key.
 */
public abstract class PreLoginCache<T> {

    private static class Entry<T> {
        final T value;
        final long time;

        Entry(T value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    private final Map<String, Entry<T>> entries = new ConcurrentHashMap<>();

    public abstract long getTimeout();

    /**
     * elapsedRealtime keeps counting when the wall clock is changed. Subclasses can override it to
     * supply another clock.
     */
    protected long now() {
        return android.os.SystemClock.elapsedRealtime();
    }

    public void put(String key, T value) {
        // A null key is ignored, and get with a null key returns null.
        if (key == null) {
            return;
        }
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry<>(value, now()));
        }
    }

    /** The entry for the key, or null when there is none or it has expired (an expired entry is dropped). */
    public T get(String key) {
        Entry<T> entry = key == null ? null : entries.get(key);
        if (entry == null) {
            return null;
        }
        // An entry still counts at exactly getTimeout() ms. With a 1000 ms timeout and a put at
        // time 0, it is valid at 1000 and expired at 1001.
        if (now() - entry.time > getTimeout()) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /** True when the value is held in the cache and has not expired. */
    public boolean isValid(T value) {
        if (value == null) {
            return false;
        }
        for (Entry<T> entry : entries.values()) {
            // This compares by identity, so an equal but distinct object is not found. Unlike get,
            // an expired entry is left in the map.
            if (entry.value == value) {
                return now() - entry.time <= getTimeout();
            }
        }
        return false;
    }

    public void clear() {
        entries.clear();
    }
}
