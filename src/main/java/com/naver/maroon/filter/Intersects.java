/*
 * Passes when the first geometry intersects the second, using JTS Geometry.intersects after the
 * base class evaluates both expressions.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "intersects" operator evaluates whether geometry of expression1 intersects geometry
 * of expression2.
 */
public class Intersects extends BinarySpatialOperator implements BoundedSpatialOperator {

    private static final long serialVersionUID = -2740934877194326191L;

    public Intersects() {
    }

    public Intersects(Expression exp1, Expression exp2) {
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
            result = geo1.intersects(geo2);
        }

        return result;
    }
}
