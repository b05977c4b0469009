package com.naver.maroon.filter.expr;

import com.naver.maroon.feature.Feature;

/**
 * Arithmetic on the values of two expressions, taken as doubles. A number gives its double value,
 * any other value is parsed from its string form. Either value null gives null.
 */
public abstract class BinaryExpression extends Expression {

    private static final long serialVersionUID = -3270946317530212847L;

    private Expression fExpression1;
    private Expression fExpression2;

    public BinaryExpression(Expression exp1, Expression exp2) {
        fExpression1 = exp1;
        fExpression2 = exp2;
    }

    public Expression getExpression1() {
        return fExpression1;
    }

    public Expression getExpression2() {
        return fExpression2;
    }

    public void setExpression2(Expression expression2) {
        fExpression2 = expression2;
    }

    public Object evaluate(Feature feature) {
        Object obj1 = fExpression1.evaluate(feature);
        Object obj2 = fExpression2.evaluate(feature);
        if (obj1 == null || obj2 == null) {
            return null;
        }
        return evaluate(toDouble(obj1), toDouble(obj2));
    }

    private static double toDouble(Object obj) {
        return obj instanceof Number ? ((Number)obj).doubleValue() : Double.parseDouble(obj.toString());
    }

    protected abstract Object evaluate(double num1, double num2);

    /**
     * The visitor sees this expression before its two operands.
     */
    public void accept(ExpressionVisitor visitor) {
        visit(visitor);
        fExpression1.accept(visitor);
        fExpression2.accept(visitor);
    }

    /**
     * Calls the visitor's method for this class; each operator overrides it with its own.
     */
    protected void visit(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public int hashCode() {
        return fExpression1.hashCode() + fExpression2.hashCode();
    }

    public boolean equals(Object obj) {
        return obj != null && getClass().equals(obj.getClass())
                && fExpression1.equals(((BinaryExpression)obj).fExpression1)
                && fExpression2.equals(((BinaryExpression)obj).fExpression2);
    }
}
