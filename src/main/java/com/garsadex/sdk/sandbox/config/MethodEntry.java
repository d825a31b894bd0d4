package com.garsadex.sdk.sandbox.config;

/**
 * The policy's entry for one hooked method of a module.
 */
public class MethodEntry {

    /**
     * Fixed once parsed; a policy update builds new entries instead.
     */
    private final int flags;

    public MethodEntry(int flags) {
        this.flags = flags;
    }

    /**
     * @return the entry's flag bits
     */
    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return String.valueOf(flags);
    }
}
