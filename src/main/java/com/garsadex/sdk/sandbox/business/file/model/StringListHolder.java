/*
 * A mutable holder for a list of strings, stored and returned by reference without copying.
 */
package com.garsadex.sdk.sandbox.business.file.model;

import java.util.List;

public class StringListHolder {
    private List<String> values;

    public StringListHolder() {
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
