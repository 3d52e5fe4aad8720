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

    public static final AccessPolicy ORDINARY = fromValue(CardState.ORDINARY.getValue());
    public static final AccessPolicy EXPERT = fromValue(CardState.EXPERT.getValue());
    public static final AccessPolicy CUSTOM = fromValue(CardState.CUSTOM.getValue());
    public static final AccessPolicy MUSCLE = fromValue(CardState.MUSCLE.getValue());

    private final int flags;

    private AccessPolicy(int flags) {
        this.flags = flags;
    }

    public static AccessPolicy fromValue(int flags) {
        return flags >= 0 && flags < CACHE.length ? CACHE[flags] : new AccessPolicy(flags);
    }

    public int getValue() {
        return this.flags;
    }

    private Object readResolve() {
        return fromValue(this.flags);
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
