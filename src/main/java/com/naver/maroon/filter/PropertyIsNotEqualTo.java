/*
 * Negates a fresh equality filter built on the same two expressions at every evaluation, so every
 * rule of equality, nulls included, carries over inverted.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;

/**
 * The PropertyIsNotEqualTo operator is satisified where PropertyIsEqualTo is not, so two nulls
 * are not unequal and exactly one null is.
 */
public class PropertyIsNotEqualTo extends BinaryComparisonOperator {

    private static final long serialVersionUID = -1958624520935175362L;

    public PropertyIsNotEqualTo() {
    }

    public PropertyIsNotEqualTo(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    public boolean evaluate(Feature feature) {
        return !new PropertyIsEqualTo(fExpression1, fExpression2).evaluate(feature);
    }
}
