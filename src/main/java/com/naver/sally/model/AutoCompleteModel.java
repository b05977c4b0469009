/*
 * Holds an autocomplete response as nested lists. The typed query is the first element of query,
 * and the suggestion rows sit in the second entry of items, with each row's first string being the
 * phrase.
 */
package com.naver.sally.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>AutoCompleteModel</h2>Query autocomplete model
 */
public class AutoCompleteModel {
    public List<String> query = new ArrayList<>();
    public List<List<List<String>>> items = new ArrayList<>();

    public String getQuery() {
        return (query != null && !query.isEmpty()) ? query.get(0) : "";
    }

    public List<String> getItems() {
        List<String> ret = null;

        // Index 0 of items is never read; with fewer than two entries the result is null, not an
        // empty list.
        if (items != null && items.size() > 1) {
            ret = new ArrayList<>();

            List<List<String>> itemData = items.get(1);
            if (itemData != null && itemData.size() > 0) {
                // For example, items[1] = [["cafe","x"],["caf"]] yields ["cafe","caf"]; null or
                // empty rows are skipped.
                for (List<String> items : itemData) {
                    if (items != null && items.size() > 0) {
                        ret.add(items.get(0));
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Whether at least one non-empty autocomplete phrase exists
     */
    public boolean hasAutoCompleteList() {
        // getItems builds a new list on each call, so this check builds it twice.
        if (getItems() != null) {
            for (String autoCompletePhrase : getItems()) {
                if (!TextUtils.isEmpty(autoCompletePhrase)) {
                    return true;
                }
            }
        }
        return false;
    }
}
