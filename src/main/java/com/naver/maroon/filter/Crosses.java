/*
 * Passes when the first geometry crosses the second, using JTS Geometry.crosses after the base
 * class evaluates both expressions.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "crosses" operator evaluates if the geometry of expression1 crosses the geometry of
 * expression2.
 */
public class Crosses extends BinarySpatialOperator implements BoundedSpatialOperator {

    private static final long serialVersionUID = -8671726234152819048L;

    public Crosses() {
    }

    public Crosses(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
    
    protected boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2) {
        boolean result;

        // Two missing geometries count as a match and a single missing one as a miss, so JTS never
        // receives null.
        if (geo1 == null && geo2 == null) {
            result = true;
        } else if (geo1 == null || geo2 == null) {
            result = false;
        } else {
            result = geo1.crosses(geo2);
        }

        return result;
    }
}
