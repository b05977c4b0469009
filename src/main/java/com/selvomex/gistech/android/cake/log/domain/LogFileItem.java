/*
 * Holds a log file name, which toString returns unchanged as its text.
 */
package com.selvomex.gistech.android.cake.log.domain;

public class LogFileItem {
    public String fileName;

    @Override
    public String toString() {
        return fileName;
    }
}
