package com.garsadex.sdk.sandbox.config;

/**
 * The policy's entry for one hooked method of a module.
 */
public class Garsadex_d {

    private final int flags;

    public Garsadex_d(int flags) {
        this.flags = flags;
    }

    /**
     * @return the entry's flag bits
     */
    public int Garsadex_a() {
        return flags;
    }

    @Override
    public String toString() {
        return String.valueOf(flags);
    }
}
