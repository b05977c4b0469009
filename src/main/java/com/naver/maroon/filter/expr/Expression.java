/*
 * Base of the filter expression tree: each node computes a value from a feature, accepts a
 * visitor, and defines value equality for use in filters.
 */
package com.naver.maroon.filter.expr;

import com.naver.maroon.feature.Feature;

import java.io.Serializable;

/**
 * Computes a value from a feature. The feature may be null: an expression that needs one then
 * yields null.
 */
public abstract class Expression implements Serializable {

    private static final long serialVersionUID = -1867309361396436112L;

    public abstract Object evaluate(Feature feature);

    public abstract void accept(ExpressionVisitor visitor);

    /**
     * Implementations need value equality, because filters compare and hash their expressions.
     */
    public abstract boolean equals(Object obj);

    /**
     * Must agree with equals, so that equal expressions hash alike when filters hash them.
     */
    public abstract int hashCode();
}
