package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

/**
 * A set of pin types that may be shown or queried, as bits with the values of CardState. One
 * instance is kept per value, so instances compare with ==.
 */
public final class AccessPolicy implements Serializable {

    private static final AccessPolicy[] CACHE = new AccessPolicy[32];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new AccessPolicy(i);
        }
    }

    public static final AccessPolicy ORDINARY = fromFlags(CardState.ORDINARY.getValue());
    public static final AccessPolicy EXPERT = fromFlags(CardState.EXPERT.getValue());
    public static final AccessPolicy CUSTOM = fromFlags(CardState.CUSTOM.getValue());
    public static final AccessPolicy MUSCLE = fromFlags(CardState.MUSCLE.getValue());

    private final int flags;

    private AccessPolicy(int flags) {
        this.flags = flags;
    }

    public static AccessPolicy fromFlags(int flags) {
        return flags >= 0 && flags < CACHE.length ? CACHE[flags] : new AccessPolicy(flags);
    }

    public static AccessPolicy fromValue(int value) {
        return fromFlags(value);
    }

    public int getFlags() {
        return this.flags;
    }

    public int getValue() {
        return this.flags;
    }

    public int getBitmask() {
        return this.flags;
    }

    private Object readResolve() {
        return fromFlags(this.flags);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccessPolicy && ((AccessPolicy) other).flags == this.flags;
    }

    @Override
    public int hashCode() {
        return this.flags;
    }
}
