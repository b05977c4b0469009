/*
 * Adds the two operand values as doubles, so 2 and 3 give 5.0. The visit override passes this as
 * an Add, so the visitor's overload for Add is chosen.
 */
package com.naver.maroon.filter.expr;

/**
 * The sum of two values.
 */
public class Add extends BinaryExpression {

    private static final long serialVersionUID = 3905217458826610934L;

    public Add(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    protected Object evaluate(double num1, double num2) {
        return num1 + num2;
    }

    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
