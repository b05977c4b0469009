package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "contains" operator evaluates whether the geometry of expression1 contains the
 * geometry of expression2.
 */
public class Contains extends BinarySpatialOperator implements BoundedSpatialOperator {

    private static final long serialVersionUID = -7541331565688411652L;

    public Contains() {
    }

    public Contains(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
    
    /**
     * Two null geometries count as a match and exactly one null as a mismatch. Otherwise geo1 must
     * contain geo2, not the reverse.
     */
    protected boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2) {
        boolean result;

        // geo1 and geo2 in the same CRS
        if (geo1 == null && geo2 == null) {
            result = true;
        } else if (geo1 == null || geo2 == null) {
            result = false;
        } else {
            result = geo1.contains(geo2);
        }

        return result;
    }
}
