/*
 * Reduces within to containment by handing the geometries to a new Contains in swapped order.
 * Contains alone then decides both the spatial test and the null handling.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "within" operator evaluates if the geometry of expression1 is within the geometry of
 * expression2.
 */
public class Within extends BinarySpatialOperator {

    private static final long serialVersionUID = -3920514887135207351L;

    public Within() {
    }

    public Within(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
    
    /**
     * Both null yields true and exactly one null yields false, as for Contains.
     */
    protected boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2) {
        // geo1 lies within geo2 exactly when geo2 contains geo1
        return new Contains().evaluateAssumeSameCRS(geo2, geo1);
    }
}
