/*
 * Checks one expression for a null value per feature. That same expression is what the visitor
 * walks and what equality and the hash compare, so two filters on equal expressions are equal.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

/**
 * The PropertyIsNull operator is satisified if the expression value is null, e.g. a property the
 * feature does not have.
 */
public class PropertyIsNull implements Filter {

    private static final long serialVersionUID = -4427031685530284619L;

    private Expression fExpression;

    public PropertyIsNull(Expression exp) {
        fExpression = exp;
    }

    public boolean evaluate(Feature feature) {
        return fExpression.evaluate(feature) == null;
    }

    public Expression getExpression() {
        return fExpression;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        // The visitor sees the filter before its expression.
        fExpression.accept(visitor);
    }

    public int hashCode() {
        return fExpression.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof PropertyIsNull && fExpression.equals(((PropertyIsNull)obj).fExpression);
    }
}
