package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;

import java.util.Arrays;
import java.util.List;

/**
 * The Or operator represents the logical OR, and will be satisified if one of the subfilters
 * evaluates to true.
 * 
 */
public class Or extends BinaryLogicOperator {

    private static final long serialVersionUID = -3675262045191543033L;

    public Or() {
    }

    public Or(List<Filter> children) {
        super(children);
    }

    public Or(Filter... children) {
        super(Arrays.asList(children));
    }

    /**
     * Children are checked in list order and evaluation stops at the first true. An empty list
     * yields false. The child list must be set before evaluating.
     */
    public boolean evaluate(Feature feature) {
        for (Filter f : getChildren()) {
            if (f.evaluate(feature)) {
                return true;
            }
        }

        return false;
    }
}
