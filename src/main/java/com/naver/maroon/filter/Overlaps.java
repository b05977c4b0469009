/*
 * Passes when the first geometry overlaps the second, using JTS Geometry.overlaps after the base
 * class evaluates both expressions.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "overlaps" operator evaluates if the geometry of expression1 overlaps the geometry
 * of expression2.
 */
public class Overlaps extends BinarySpatialOperator implements BoundedSpatialOperator {

    private static final long serialVersionUID = 5382716292157209595L;

    public Overlaps() {
    }

    public Overlaps(Expression exp1, Expression exp2) {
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
            result = geo1.overlaps(geo2);
        }

        return result;
    }
}
