package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

/**
 * The type of a pin title: the union of the type bits of its pins. PinTypeFlag takes its values
 * from here. One instance is kept per value, so instances compare with ==.
 */
public final class CardState implements Serializable {

    private static final CardState[] CACHE = new CardState[32];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new CardState(i);
        }
    }

    public static final CardState UNSET = CACHE[0];
    public static final CardState ORDINARY = CACHE[1];
    public static final CardState EXPERT = CACHE[2];
    public static final CardState CUSTOM = CACHE[4];
    public static final CardState MUSCLE = CACHE[8];
    public static final CardState EXPORT = CACHE[16];

    private final int value;

    private CardState(int value) {
        this.value = value;
    }

    public static CardState fromValue(int value) {
        return value >= 0 && value < CACHE.length ? CACHE[value] : new CardState(value);
    }

    public static CardState merge(CardState state, CardState other) {
        return fromValue(bits(state) | bits(other));
    }

    public static CardState combine(CardState state, PinTypeFlag flag) {
        return fromValue(bits(state) | (flag == null ? 0 : flag.getValue()));
    }

    public static boolean matches(CardState state, CardState other) {
        return (bits(state) & bits(other)) != 0;
    }

    private static int bits(CardState state) {
        return state == null ? 0 : state.value;
    }

    public int getValue() {
        return this.value;
    }

    /** The bits that an AccessPolicy can hold: ordinary, expert, custom and muscle. */
    public int getPolicyFlags() {
        return this.value & (ORDINARY.value | EXPERT.value | CUSTOM.value | MUSCLE.value);
    }

    private Object readResolve() {
        return fromValue(this.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CardState && ((CardState) other).value == this.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }
}
