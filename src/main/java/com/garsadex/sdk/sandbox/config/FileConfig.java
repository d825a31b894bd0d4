package com.garsadex.sdk.sandbox.config;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The file isolation's config ("file_operation"). Isolation is on, with every method hooked, when
 * the sandbox starts with fileIsolateEnable; the policy's part may say otherwise. The white list
 * (fileIsolateWhiteList, comma separated) names the shared-storage folders whose files stay
 * outside the sandbox.
 */
public class FileConfig extends ModuleConfig {

    private final List<String> whiteList = new ArrayList<>();

    public FileConfig() {
        SandboxManager sandbox = SandboxManager.getInstance();
        // Without a start config, isolation and hooking are off.
        boolean isolate = sandbox.mSFSandboxConfig != null && sandbox.getFileIsolationEnableStatus();
        setEnabled(isolate);
        // Both flags follow the start setting. A later policy update may change either.
        hookEnabled = isolate;
        String list = sandbox.mSFSandboxConfig != null ? sandbox.getFileIsolationExtra() : null;
        if (!TextUtils.isEmpty(list)) {
            // E.g. " DCIM, ,Download " gives [DCIM, Download]; names are trimmed and empty pieces
            // dropped.
            for (String folder : list.split(",")) {
                if (!folder.trim().isEmpty()) {
                    whiteList.add(folder.trim());
                }
            }
        }
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    /**
     * @return whether the path (of a file, or of a content or document URI) lies in a white-listed
     * folder
     */
    public boolean isWhiteListed(String path) {
        if (path == null) {
            return false;
        }
        // Splitting on '/' and ':' lets a document ID such as "primary:Download/a.txt" yield
        // "Download". A name matches as a whole segment at any depth. An entry containing '/' can
        // never match.
        for (String part : path.split("[/:]")) {
            if (whiteList.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "{whiteList=" + whiteList + "}";
    }
}
