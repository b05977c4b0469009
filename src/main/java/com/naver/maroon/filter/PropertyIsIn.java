/*
 * Passes when the text form of one evaluated expression is a member of a given set of strings. The
 * set is kept as given, with no copy. Equality needs the same expression and an equal set, and a
 * visitor sees this node and then the expression.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

import java.util.Set;

/**
 * The PropertyIsIn operator is satisified if the expression value is in a specified set
 * of values. e.g. t = 1, or t = 4, or t = 5
 * 
 */
public class PropertyIsIn implements Filter {

    private static final long serialVersionUID = -6329844219972616685L;
    
    private Expression fExpression;
    private Set<String> fValues;

    public PropertyIsIn(Expression exp, Set<String> values) {
        fExpression = exp;
        fValues = values;
    }

    public boolean evaluate(Feature feature) {
        // values are compared by their string form
        Object obj1 = fExpression.evaluate(feature);
        // Matching is by exact text: Integer 5 becomes "5", so it matches a set holding "5" but
        // not one holding "5.0", and a null value never matches.
        return obj1 != null ? fValues.contains(obj1.toString()) : false;
    }

    public Expression getExpression() {
        return fExpression;
    }

    public Set<String> getValues() {
        return fValues;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fExpression.accept(visitor);
    }

    public int hashCode() {
        // Adds only the set's size, so sets that are equal, and so have equal sizes, keep the hash
        // consistent with equals.
        return fExpression.hashCode() + fValues.size();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                final PropertyIsIn other = (PropertyIsIn)obj;
                // Set equality ignores order, so {"1", "4"} and {"4", "1"} count as the same.
                result = fExpression.equals(other.fExpression) && fValues.equals(other.fValues);
            }
        }

        return result;
    }
}
