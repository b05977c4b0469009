/*
 * Holds integer x, y, z sample points in one public list.
 */
package com.selvomex.gistech.android.emmet.model;

import java.util.ArrayList;

public class NipsSamplePoints {

    /**
     * Non-static, so constructing a Nips needs an enclosing NipsSamplePoints instance.
     */
    public class Nips {
        public int x = -1;
        public int y = 0;
        public int z = 0;
    }
    public ArrayList<Nips> nips = new ArrayList<>();
}
