/*
 * Abstract base for filters that compare two expressions, which are set by the constructor or the
 * setters. Subclasses supply evaluate and read the protected fields directly. A visitor walks the
 * node first, then expression1, then expression2. Equality needs the same concrete class, equal
 * expressions and the same case flag.
 */
package com.naver.maroon.filter;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

/**
 * A Binary Comparison operator compares two expressions.
 * 
 */
public abstract class BinaryComparisonOperator implements Filter {

    private static final long serialVersionUID = -5812637871247111458L;
    
    /**
     * Starts true in both constructors and has no setter here, so it stays true unless a subclass
     * changes it; among the subclasses in this package only PropertyIsEqualTo reads it, in its
     * String branch.
     */
    protected boolean fMatchingCase;
    protected Expression fExpression1;
    protected Expression fExpression2;

    public BinaryComparisonOperator() {
        // match case by default
        fMatchingCase = true;
    }

    public BinaryComparisonOperator(Expression exp1, Expression exp2) {
        // match case by default
        fMatchingCase = true;
        fExpression1 = exp1;
        fExpression2 = exp2;
    }

    public Expression getExpression1() {
        return fExpression1;
    }

    public Expression getExpression2() {
        return fExpression2;
    }

    public boolean isMatchingCase() {
        return fMatchingCase;
    }

    public void setExpression1(Expression expression1) {
        this.fExpression1 = expression1;
    }

    public void setExpression2(Expression expression2) {
        this.fExpression2 = expression2;
    }
    
    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fExpression1.accept(visitor);
        fExpression2.accept(visitor);
    }

    /**
     * Uses only the two expressions, which equals also requires to match, so equal operators get
     * equal hashes.
     */
    public int hashCode() {
        return fExpression1.hashCode() + fExpression2.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                final BinaryComparisonOperator other = (BinaryComparisonOperator)obj;
                result = fExpression1.equals(other.fExpression1)
                && fExpression2.equals(other.fExpression2)
                && fMatchingCase == other.fMatchingCase;
            }
        }

        return result;
    }
}
