/*
 * Subtracts the second operand from the first, so 10 and 3 give 7.0 and swapping them gives -7.0.
 * The visit override passes this as a Subtract.
 */
package com.naver.maroon.filter.expr;

/**
 * The first value less the second.
 */
public class Subtract extends BinaryExpression {

    private static final long serialVersionUID = -5093371860245711807L;

    public Subtract(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    protected Object evaluate(double num1, double num2) {
        return num1 - num2;
    }

    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
