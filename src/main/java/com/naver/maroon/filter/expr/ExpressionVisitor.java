/*
 * Gives one callback per expression kind; Java picks the overload at compile time from the
 * argument's declared type.
 */
package com.naver.maroon.filter.expr;

/**
 * Interface to provide expression objects a way to traverse without instanceof() checks.
 */
public interface ExpressionVisitor {

    /**
     * Chosen when the argument's declared type is Expression, or a kind with no overload of its
     * own.
     */
    public void visit(Expression expr);
    public void visit(Literal expr);
    public void visit(Function expr);
    public void visit(PropertyName expr);
    public void visit(BinaryExpression expr);
    public void visit(Add expr);
    public void visit(Subtract expr);
    public void visit(Divide expr);
    public void visit(Multiply expr);
    public void visit(Modular expr);
}
