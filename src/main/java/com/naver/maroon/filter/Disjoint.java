/*
 * Passes when the first geometry is disjoint from the second, using JTS Geometry.disjoint. Unlike
 * its sibling operators it is not marked BoundedSpatialOperator.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "disjoint" operator evaluates whether the geometry of expression1 is disjoint from
 * the geometry of expression2.
 */
public class Disjoint extends BinarySpatialOperator {

    private static final long serialVersionUID = 2679706592053367322L;

    public Disjoint() {
    }

    public Disjoint(Expression exp1, Expression exp2) {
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
            result = geo1.disjoint(geo2);
        }

        return result;
    }
}
