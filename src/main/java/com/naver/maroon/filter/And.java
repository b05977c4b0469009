package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;

import java.util.Arrays;
import java.util.List;

/**
 * The And operator represents the logical AND, and will be satisified if all subfilters
 * evaluate to true.
 * 
 */
public class And extends BinaryLogicOperator {

    private static final long serialVersionUID = -420289355932971430L;
    
    public And() {
    }

    public And(List<Filter> children) {
        super(children);
    }

    public And(Filter... children) {
        super(Arrays.asList(children));
    }
    
    /**
     * Children are checked in list order and evaluation stops at the first false. An empty list
     * yields true. The child list must be set before evaluating.
     */
    public boolean evaluate(Feature feature) {
        for (Filter f : getChildren()) {
            if (!f.evaluate(feature)) {
                return false;
            }
        }

        return true;
    }
}
