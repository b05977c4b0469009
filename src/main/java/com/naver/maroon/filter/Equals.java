/*
 * Passes when the two evaluated geometries are equal, through the JTS equals(Geometry) overload,
 * which tests topological equality, not exact coordinate sequences.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "equals" operator evaluates whether the geometry of expression1 is equal to the
 * geometry of expression2.
 */
public class Equals extends BinarySpatialOperator implements BoundedSpatialOperator {

    private static final long serialVersionUID = 5693176336484724678L;

    public Equals() {
    }

    public Equals(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
    
    protected boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2) {
        boolean result;

        // Two missing geometries match and a single missing one does not, so JTS never receives
        // null.
        if (geo1 == null && geo2 == null) {
            result = true;
        } else if (geo1 == null || geo2 == null) {
            result = false;
        } else {
            result = geo1.equals(geo2);
        }

        return result;
    }
}
