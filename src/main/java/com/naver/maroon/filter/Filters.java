/*
 * Holds shared filter constants. INCLUDE accepts every feature.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.FilterVisitor;

public class Filters {

    /**
     * Filter that includes all features.
     */
    public static Filter INCLUDE = new Filter() {
        
        private static final long serialVersionUID = 8965320428796783187L;

        // Does nothing, so a visitor walking a tree never sees this node.
        public void accept(FilterVisitor visitor) {
        }
        
        public boolean evaluate(Feature feature) {
            return true;
        }
    };  
}
