/*
 * Compares dotted version strings numerically to tell whether one is older, and applies this to
 * stored preferences to decide if a new-version badge shows.
 */
package com.naver.sally.util;

import com.naver.sally.preference.LineMapPreferences;

public class VersionUtil {
    /**
     * Returns false if either version is null. Parts are compared as integers, so "1.2.3" vs
     * "1.10" stops at index 1 and 2 < 10 gives true.
     */
    public static boolean needToUpdate(String currentVersion, String latestVersion) {
        boolean retVal = false;
        if (currentVersion != null && latestVersion != null) {

            String[] vals1 = currentVersion.split("\\.");
            String[] vals2 = latestVersion.split("\\.");
            int i = 0;
            while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
                i++;
            }

            // compare first non-equal ordinal number
            if (i < vals1.length && i < vals2.length) {
                int diff =Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
                retVal = (Integer.signum(diff) < 0);
            } else {
                // the strings are equal or one string is a substring of the other
                // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
                retVal = (Integer.signum(vals1.length - vals2.length) < 0);
            }

        }
        return retVal;
    }

    public static boolean needToShowNewBageForLatestVersion() {
        String latestVersion = LineMapPreferences.getLatestVersion();
        String confirmVersion = LineMapPreferences.getConfirmLatestVersion();
        // The confirmed version plays the current one, so the badge shows while it is older than
        // the latest.
        return needToUpdate(confirmVersion, latestVersion);
    }


}
