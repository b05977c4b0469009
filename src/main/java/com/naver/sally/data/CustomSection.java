/*
 * Pairs a tag name with a list of local number strings, both stored as given and returned
 * unchanged.
 */
package com.naver.sally.data;

import java.util.List;

public class CustomSection {
    private String fTagName;
    private List<String> fLocalNums;

    public CustomSection(String tagName, List<String> localNumList) {
        fTagName = tagName;
        fLocalNums = localNumList;
    }

    public String getTagName() {
        return fTagName;
    }

    public List<String> getLocalNums() {
        return fLocalNums;
    }
}
