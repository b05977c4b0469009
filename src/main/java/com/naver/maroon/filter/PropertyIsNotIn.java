/*
 * Wraps a PropertyIsIn built from the same expression and values and answers through it:
 * evaluation negates it after a null check, the getters read from it, and equality and hashing
 * defer to it.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

import java.util.Set;

/**
 * The PropertyIsNotIn operator is satisified if the expression value is not in a specified set
 * of values, compared as PropertyIsIn compares them.
 */
public class PropertyIsNotIn implements Filter {

    private static final long serialVersionUID = 8843171536920381462L;

    private PropertyIsIn fIn;

    public PropertyIsNotIn(Expression exp, Set<String> values) {
        fIn = new PropertyIsIn(exp, values);
    }

    public boolean evaluate(Feature feature) {
        // As in SQL, a null value is in no set and out of none, so it never matches.
        return fIn.getExpression().evaluate(feature) != null && !fIn.evaluate(feature);
    }

    public Expression getExpression() {
        return fIn.getExpression();
    }

    public Set<String> getValues() {
        return fIn.getValues();
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        // Visits this filter and then its expression, not the wrapped PropertyIsIn.
        fIn.getExpression().accept(visitor);
    }

    public int hashCode() {
        return fIn.hashCode();
    }

    public boolean equals(Object obj) {
        // The instanceof check keeps a PropertyIsIn with the same parts from being equal to this
        // filter.
        return obj instanceof PropertyIsNotIn && fIn.equals(((PropertyIsNotIn)obj).fIn);
    }
}
