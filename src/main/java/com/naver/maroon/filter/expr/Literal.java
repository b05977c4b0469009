/*
 * Holds one value that every evaluation returns, whatever the feature, null included.
 */
package com.naver.maroon.filter.expr;

import com.naver.maroon.feature.Feature;

/**
 * A constant value, the same for every feature.
 */
public class Literal extends Expression {

    private static final long serialVersionUID = 4873925706150423215L;

    private Object fValue;

    public Literal(Object value) {
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }

    public Object evaluate(Feature feature) {
        return fValue;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public int hashCode() {
        return fValue == null ? 0 : fValue.hashCode();
    }

    public boolean equals(Object obj) {
        // Compares with the value's own equals, so a Literal of Integer 1 differs from one of
        // Double 1.0; two null values are equal and hash to 0.
        return obj instanceof Literal && (fValue == null ? ((Literal)obj).fValue == null
                : fValue.equals(((Literal)obj).fValue));
    }
}
