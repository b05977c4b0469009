/*
 * Combines the less-than and equality filters over the same two expressions, building both afresh
 * on every evaluation rather than holding them.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;

/**
 * The PropertyIsLessThanOrEqualTo operator compares two expressions, and will be satisified if
 * the first operand is less than the second (PropertyIsLessThan) or equal to it
 * (PropertyIsEqualTo), under the rules of those two.
 */
public class PropertyIsLessThanOrEqualTo extends BinaryComparisonOperator {

    private static final long serialVersionUID = -6702548915386402337L;

    public PropertyIsLessThanOrEqualTo() {
    }

    public PropertyIsLessThanOrEqualTo(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    public boolean evaluate(Feature feature) {
        // The equality filter runs only when less-than is false.
        return new PropertyIsLessThan(fExpression1, fExpression2).evaluate(feature)
                || new PropertyIsEqualTo(fExpression1, fExpression2).evaluate(feature);
    }
}
