package com.garsadex.sdk.sandbox.config;

import org.json.JSONObject;

/**
 * The clipboard's config: "mode" bits (1 copy to the system clipboard, 2 use the system
 * clipboard, 4 tell the app's other processes, 8 secure clipboard) and "copyLength", the length
 * of text that may reach the system clipboard.
 */
public class ClipboardConfig extends ModuleConfig {

    private int mode;
    private int copyLength;

    @Override
    public void updateFromPolicy(JSONObject policy) {
        super.updateFromPolicy(policy);
        // A missing key keeps the current value, so a partial update changes only what it names.
        // Both start at 0.
        mode = policy.optInt("mode", mode);
        copyLength = policy.optInt("copyLength", copyLength);
    }

    /**
     * Bits combine; e.g. mode 5 is 1 + 4: copy to the system clipboard and tell the other
     * processes.
     */
    public int getMode() {
        return mode;
    }

    /**
     * @return the length of text that may be copied to the system clipboard
     */
    public int getCopyLength() {
        return copyLength;
    }

    @Override
    public String toString() {
        return super.toString() + "{mode=" + mode + ", copyLength=" + copyLength + "}";
    }
}
