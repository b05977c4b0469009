/*
 * Base for spatial predicates over two expressions. evaluate computes both against the feature,
 * casts the results to JTS geometries and hands them to the subclass's evaluateAssumeSameCRS. No
 * coordinate transform happens, so both expressions must yield geometries in the same reference
 * system. A visitor sees this node, then expression1, then expression2.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;
import com.vividsolutions.jts.geom.Geometry;

public abstract class BinarySpatialOperator implements Filter {

    private static final long serialVersionUID = -5252197465931078266L;
    
    private Expression fExpression1;
    private Expression fExpression2;

    public BinarySpatialOperator() {
    }

    public BinarySpatialOperator(Expression exp1, Expression exp2) {
        fExpression1 = exp1;
        fExpression2 = exp2;
    }

    public Expression getExpression1() {
        return fExpression1;
    }

    public Expression getExpression2() {
        return fExpression2;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fExpression1.accept(visitor);
        fExpression2.accept(visitor);
    }
    
    /**
     * Evaluates the two expressions and geometricaly compares them.
     */
    public boolean evaluate(Feature f) {
        // A result that is not a Geometry fails here with a ClassCastException, while null passes
        // through to the subclass, which decides how a missing geometry counts.
        Geometry geo1 = (Geometry)fExpression1.evaluate(f);
        Geometry geo2 = (Geometry)fExpression2.evaluate(f);

        return evaluateAssumeSameCRS(geo1, geo2);
    }

    public void setExpression1(Expression expression1) {
        this.fExpression1 = expression1;
    }

    public void setExpression2(Expression expression2) {
        this.fExpression2 = expression2;
    }

    public int hashCode() {
        return fExpression1.hashCode() + fExpression2.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                final BinarySpatialOperator other = (BinarySpatialOperator)obj;
                result = fExpression1.equals(other.fExpression1)
                && fExpression2.equals(other.fExpression2);
            }
        }

        return result;
    }

    /**
     * Takes geometries already in one reference system, and either of them may be null.
     */
    protected abstract boolean evaluateAssumeSameCRS(Geometry geo1, Geometry geo2);
}
