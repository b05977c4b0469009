/*
 * Pairs a target expression with a sort direction, one of three int constants, to describe one
 * sort key.
 */
package com.naver.maroon.feature.sort;

import com.naver.maroon.filter.expr.Expression;

import java.io.Serializable;

public class OrderBy implements Serializable
{
    public static final int ORDER_NATURAL = 0;
    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = 2;

    private static final long serialVersionUID = 2826369759212272316L;

    private Expression fTarget;
    /**
     * Meant to hold ORDER_NATURAL, ORDER_ASCENDING or ORDER_DESCENDING; neither constructor nor
     * setter checks the value.
     */
    private int fOrder;

    public OrderBy(Expression target, int order)
    {
        fTarget = target;
        fOrder = order;
    }

    public Expression getTarget()
    {
        return fTarget;
    }

    public void setTarget(Expression target)
    {
        fTarget = target;
    }
    public int getOrder()
    {
        return fOrder;
    }

    public void setOrder(int order)
    {
        fOrder = order;
    }
}
