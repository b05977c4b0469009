/*
 * Groups the multiplicative operators under one type, adding no behaviour of its own beyond
 * BinaryExpression.
 */
package com.naver.maroon.filter.expr;

/**
 * The operators that bind tighter than + and -: *, / and %. SQLHelper reorders a run of them so
 * that they associate to the left.
 */
public abstract class StackBinaryExpression extends BinaryExpression {

    private static final long serialVersionUID = 8450326019753410268L;

    public StackBinaryExpression(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }
}
