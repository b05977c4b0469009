/*
 * Base for filters built from a list of child filters, which And and Or walk in evaluate. The list
 * is held as given, with no copy, and may be replaced through setChildren. A visitor reaches this
 * node first, then each child in list order.
 */
package com.naver.maroon.filter;

import com.naver.maroon.util.FilterVisitor;

import java.util.HashSet;
import java.util.List;

/**
 * A BinaryLogicOperator represents a logic operator with "children" Filter(s).
 * 
 */
public abstract class BinaryLogicOperator implements Filter {

    private static final long serialVersionUID = 1136754854902009381L;
    
    private List<Filter> fChildren;

    public BinaryLogicOperator() {
    }

    public BinaryLogicOperator(List<Filter> children) {
        fChildren = children;
    }
    
    public List<Filter> getChildren() {
        return fChildren;
    }
    
    public void setChildren(List<Filter> children) {
        this.fChildren = children;
    }
    
    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        
        // A node made with the no-argument constructor and no setChildren call has a null list,
        // and this check lets it be visited without failing.
        if (fChildren != null) {
            for (Filter child : fChildren) {
                child.accept(visitor);
            }
        }
    }

    public int hashCode() {
        return fChildren.size();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                BinaryLogicOperator other = (BinaryLogicOperator)obj;
                // Children are compared as sets, so order does not count and duplicates merge:
                // And(a, b) equals And(b, a), and And(a, a, b) equals And(a, b).
                result = new HashSet<Filter>(fChildren).equals(new HashSet<Filter>(other.fChildren));
            }
        }

        return result;
    }
}
