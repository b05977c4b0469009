/*
 * Inverts the result of one wrapped filter. Hash and equality come from the wrapped filter, and a
 * visitor sees this node before the wrapped one.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.FilterVisitor;

/**
 * The Not operator represents the logical NOT, and will be satisified if the subfilter
 * evaluates to false.
 * 
 */
public class Not implements Filter {

    private static final long serialVersionUID = -5894544493320744440L;
    
    private Filter fFilter;

    public Not(Filter filter) {
        fFilter = filter;
    }
    
    public boolean evaluate(Feature feature) {
        // Every feature the inner filter rejects passes, including ones rejected for a missing
        // value: Not(PropertyIsEqualTo(a, b)) passes when a is null and b is not, because the
        // inner test returns false.
        return !fFilter.evaluate(feature);
    }

    public Filter getFilter() {
        return fFilter;
    }

    public int hashCode() {
        return fFilter.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                final Not other = (Not)obj;
                result = fFilter.equals(other.fFilter);
            }
        }

        return result;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fFilter.accept(visitor);
    }
}
