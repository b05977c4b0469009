/*
 * Declares one visit callback per filter class, on top of the expression callbacks inherited from
 * ExpressionVisitor, so that a single object can handle both filter and expression nodes.
 */
package com.naver.maroon.util;

import com.naver.maroon.filter.And;
import com.naver.maroon.filter.BBox;
import com.naver.maroon.filter.BinaryComparisonOperator;
import com.naver.maroon.filter.BinaryLogicOperator;
import com.naver.maroon.filter.BinarySpatialOperator;
import com.naver.maroon.filter.Contains;
import com.naver.maroon.filter.Crosses;
import com.naver.maroon.filter.Disjoint;
import com.naver.maroon.filter.Equals;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.filter.Intersects;
import com.naver.maroon.filter.Not;
import com.naver.maroon.filter.Or;
import com.naver.maroon.filter.Overlaps;
import com.naver.maroon.filter.PropertyIsBetween;
import com.naver.maroon.filter.PropertyIsEqualTo;
import com.naver.maroon.filter.PropertyIsGreaterThan;
import com.naver.maroon.filter.PropertyIsGreaterThanOrEqualTo;
import com.naver.maroon.filter.PropertyIsIn;
import com.naver.maroon.filter.PropertyIsLessThan;
import com.naver.maroon.filter.PropertyIsLessThanOrEqualTo;
import com.naver.maroon.filter.PropertyIsLike;
import com.naver.maroon.filter.PropertyIsNotEqualTo;
import com.naver.maroon.filter.PropertyIsNotIn;
import com.naver.maroon.filter.PropertyIsNull;
import com.naver.maroon.filter.Touches;
import com.naver.maroon.filter.Within;
import com.naver.maroon.filter.expr.ExpressionVisitor;

/**
 * Interface to provide filter objects a way to traverse without instanceof()
 * checks.
 *
 */
public interface FilterVisitor extends ExpressionVisitor {

    /**
     * Java chooses an overload from the argument's static type. A value typed as Filter therefore
     * always lands here, even when the object is an And or a PropertyIsLike. The specific
     * overloads are reached only when the caller holds the concrete type.
     */
    public void visit(Filter filter);

    /**
     * The logic, bounding-box and spatial filters come first. Disjoint, Not and Or each get their
     * own callback here, although FilterHelper's bounding-box extraction ignores them.
     */
    public void visit(And filter);
    public void visit(BBox filter);
    public void visit(BinaryComparisonOperator filter);
    public void visit(BinaryLogicOperator filter);
    public void visit(BinarySpatialOperator filter);
    public void visit(Equals filter);
    public void visit(Contains filter);
    public void visit(Intersects filter);
    public void visit(Within filter);
    public void visit(Crosses filter);
    public void visit(Overlaps filter);
    public void visit(Touches filter);
    public void visit(Disjoint filter);
    public void visit(Not filter);
    public void visit(Or filter);

    /**
     * Property comparisons, including range, set membership, pattern matching and null tests, each
     * have a separate overload. Adding a new filter class therefore means adding a method here and
     * implementing it in every visitor.
     */
    public void visit(PropertyIsBetween filter);
    public void visit(PropertyIsEqualTo filter);
    public void visit(PropertyIsGreaterThan filter);
    public void visit(PropertyIsGreaterThanOrEqualTo filter);
    public void visit(PropertyIsIn filter);
    public void visit(PropertyIsLessThan filter);
    public void visit(PropertyIsLessThanOrEqualTo filter);
    public void visit(PropertyIsLike filter);
    public void visit(PropertyIsNotEqualTo filter);
    public void visit(PropertyIsNotIn filter);
    public void visit(PropertyIsNull filter);

}
