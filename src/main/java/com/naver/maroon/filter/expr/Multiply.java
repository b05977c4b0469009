/*
 * Multiplies the two operand values as doubles, so 3 and 4 give 12.0. The visit override passes
 * this as a Multiply, so the visitor's overload for Multiply is chosen.
 */
package com.naver.maroon.filter.expr;

/**
 * The product of two values.
 */
public class Multiply extends StackBinaryExpression {

    private static final long serialVersionUID = 7128046538211946013L;

    public Multiply(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    protected Object evaluate(double num1, double num2) {
        return num1 * num2;
    }

    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
