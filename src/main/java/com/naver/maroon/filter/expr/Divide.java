/*
 * Divides the first operand by the second in double arithmetic, so 7 and 2 give 3.5, and a zero
 * divisor gives infinity or NaN instead of an exception.
 */
package com.naver.maroon.filter.expr;

/**
 * The first value divided by the second.
 */
public class Divide extends StackBinaryExpression {

    private static final long serialVersionUID = -416598920375582219L;

    public Divide(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    protected Object evaluate(double num1, double num2) {
        return num1 / num2;
    }

    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
