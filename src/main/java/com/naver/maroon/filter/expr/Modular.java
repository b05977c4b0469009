package com.naver.maroon.filter.expr;

/**
 * The remainder of the first value divided by the second.
 */
public class Modular extends StackBinaryExpression {

    private static final long serialVersionUID = 2634158873202159420L;

    public Modular(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    protected Object evaluate(double num1, double num2) {
        return num1 % num2;
    }

    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
