package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

/**
 * The PropertyIsBetween operator is used to match a literal between two boundary values,
 * inclusive.
 *  
 */
public class PropertyIsBetween implements Filter {

    private static final long serialVersionUID = 1456035315568472952L;
    
    private Expression fExpression;
    private Expression fLower;
    private Expression fUpper;

    public PropertyIsBetween(Expression exp, Expression lower, Expression upper) {
        fExpression = exp;
        fLower = lower;
        fUpper = upper;
    }

    /**
     * Evaluate if the given feature's expression values is between lower and upper, inclusive.
     * If the value is a number, numerical compare rules are used, else the values are compared as strings.
     * The result is "false" if expression or one of its boundaries evaluates to null.
     */
    public boolean evaluate(Feature feature) {
        boolean result = true;
        // Each value must be Comparable, otherwise a ClassCastException is thrown.
        Comparable<?> obj = (Comparable<?>)fExpression.evaluate(feature);
        Comparable<?> lower = (Comparable<?>)fLower.evaluate(feature);
        Comparable<?> upper = (Comparable<?>)fUpper.evaluate(feature);

        if (obj == null || lower == null || upper == null) {
            result = false;
        } else if (obj instanceof Number) {
            double vLower, vUpper;
            double v = ((Number)obj).doubleValue();

            if (lower instanceof Number) {
                vLower = ((Number)lower).doubleValue();
            } else {
                vLower = Double.parseDouble(lower.toString());
            }

            if (upper instanceof Number) {
                vUpper = ((Number)upper).doubleValue();
            } else {
                vUpper = Double.parseDouble(upper.toString());
            }

            // The negated inclusive test makes a NaN value or bound fail.
            if (!(v >= vLower && v <= vUpper)) {
                result = false;
            }
        } else {
            // Otherwise the string forms are compared lexicographically, so "10" lies between "1"
            // and "2".
            if (obj.toString().compareTo(lower.toString()) < 0
                    || obj.toString().compareTo(upper.toString()) > 0) {
                result = false;
            }
        }

        return result;
    }

    public Expression getExpression() {
        return fExpression;
    }

    public Expression getLowerBoundary() {
        return fLower;
    }

    public Expression getUpperBoundary() {
        return fUpper;
    }

    public int hashCode() {
        return fExpression.hashCode() + fLower.hashCode() + fUpper.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                final PropertyIsBetween other = (PropertyIsBetween)obj;
                result = fExpression.equals(other.fExpression)
                && fLower.equals(other.fLower)
                && fUpper.equals(other.fUpper);
            }
        }

        return result;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fExpression.accept(visitor);
        fLower.accept(visitor);
        fUpper.accept(visitor);
    }
}
