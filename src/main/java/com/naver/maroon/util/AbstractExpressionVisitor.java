/*
 * Supplies an empty body for every ExpressionVisitor callback, so a subclass overrides only the
 * expression kinds it needs and the rest are ignored; no method here walks into operands or
 * arguments.
 */
package com.naver.maroon.util;

import com.naver.maroon.filter.expr.Add;
import com.naver.maroon.filter.expr.BinaryExpression;
import com.naver.maroon.filter.expr.Divide;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.ExpressionVisitor;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.Modular;
import com.naver.maroon.filter.expr.Multiply;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.filter.expr.Subtract;

public class AbstractExpressionVisitor implements ExpressionVisitor {
    @Override
    public void visit(Expression expr) {
    }

    @Override
    public void visit(Literal expr) {
    }

    @Override
    public void visit(Function expr) {
    }

    @Override
    public void visit(PropertyName expr) {
    }

    /**
     * Java picks an overload by the argument's compile-time type, so an Add passed as a plain
     * Expression or BinaryExpression lands here or in visit(Expression), not in visit(Add).
     */
    @Override
    public void visit(BinaryExpression expr) {
    }

    @Override
    public void visit(Add expr) {
    }

    @Override
    public void visit(Subtract expr) {
    }

    @Override
    public void visit(Divide expr) {
    }

    @Override
    public void visit(Multiply expr) {
    }

    @Override
    public void visit(Modular expr) {
    }
}
