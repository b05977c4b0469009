/*
 * Extends the no-op expression visitor with an empty body for every FilterVisitor callback, so one
 * subclass can handle filter nodes and the expressions inside them by overriding only the cases it
 * cares about. Nothing here walks the child filters of And, Or or Not, or the operands of
 * comparisons and spatial tests; any traversal has to be written in the overriding methods.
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

/**
 * Being concrete rather than abstract, it can also be created as-is to act as a visitor that does
 * nothing.
 */
public class AbstractFilterVisitor extends AbstractExpressionVisitor implements FilterVisitor {
    /**
     * Catch-all for a filter whose static type is only Filter; the specific overloads below run
     * only when the caller's argument type already matches them.
     */
    @Override
    public void visit(Filter filter) {
    }

    /**
     * Receives And or Or only when they are typed as the shared BinaryLogicOperator; overriding
     * just this method does not change calls typed And or Or, whose own overloads stay empty.
     */
    @Override
    public void visit(BinaryLogicOperator filter) {
    }

    @Override
    public void visit(And filter) {
    }

    @Override
    public void visit(Or filter) {
    }

    @Override
    public void visit(Not filter) {
    }

    @Override
    public void visit(BinarySpatialOperator filter) {
    }

    @Override
    public void visit(Intersects filter) {
    }

    @Override
    public void visit(Contains filter) {
    }

    @Override
    public void visit(Touches filter) {
    }

    @Override
    public void visit(Crosses filter) {
    }

    @Override
    public void visit(Overlaps filter) {
    }

    @Override
    public void visit(Disjoint filter) {
    }

    @Override
    public void visit(Within filter) {
    }

    @Override
    public void visit(Equals filter) {
    }

    @Override
    public void visit(BBox filter) {
    }

    /**
     * Same rule for comparisons: a subclass that overrides only this method still gets nothing for
     * calls made with a concrete type such as PropertyIsEqualTo.
     */
    @Override
    public void visit(BinaryComparisonOperator filter) {
    }

    @Override
    public void visit(PropertyIsEqualTo filter) {
    }

    @Override
    public void visit(PropertyIsBetween filter) {
    }

    @Override
    public void visit(PropertyIsGreaterThan filter) {
    }

    @Override
    public void visit(PropertyIsGreaterThanOrEqualTo filter) {
    }

    @Override
    public void visit(PropertyIsLessThan filter) {
    }

    @Override
    public void visit(PropertyIsLessThanOrEqualTo filter) {
    }

    @Override
    public void visit(PropertyIsIn filter) {
    }

    @Override
    public void visit(PropertyIsNull filter) {
    }

    @Override
    public void visit(PropertyIsNotIn filter) {
    }

    @Override
    public void visit(PropertyIsLike filter) {
    }

    @Override
    public void visit(PropertyIsNotEqualTo filter) {
    }
}
