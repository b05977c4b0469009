/*
 * Applies the JTS touches predicate to the geometries of its two expressions, through the
 * evaluateAssumeSameCRS hook of its base class, after settling the null cases itself.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.vividsolutions.jts.geom.Geometry;

/**
 * "touches" operator evaluates if the geometry of expression1 touches the geometry of
 * expression2.
 */
public class Touches extends BinarySpatialOperator {

    private static final long serialVersionUID = 6152398024876513870L;

    public Touches() {
    }

    public Touches(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
    
    /**
     * Both null yields true and exactly one null yields false. Otherwise the JTS touches predicate
     * decides.
     */
    protected boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2) {
        return geo1 == null || geo2 == null ? geo1 == geo2 : geo1.touches(geo2);
    }
}
