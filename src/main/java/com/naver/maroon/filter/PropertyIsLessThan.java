/*
 * Passes when the first evaluated value is less than the second. A number on the left compares as
 * a double, and any other left value compares by the text of both values. Both values null passes,
 * and exactly one null fails.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;

/**
 * The PropertyIsLessThan operator compares two expressions, and will be satisified if
 * the first operand is less than the second.
 * 
 */
public class PropertyIsLessThan extends BinaryComparisonOperator {

    private static final long serialVersionUID = 1123427029798275903L;

    public PropertyIsLessThan() {
    }

    public PropertyIsLessThan(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    @SuppressWarnings("unchecked")
    public boolean evaluate(Feature feature) {
        boolean result = true;
        Comparable<?> obj1 = (Comparable<?>)fExpression1.evaluate(feature);
        Comparable<?> obj2 = (Comparable<?>)fExpression2.evaluate(feature);

        // Both values null skips the comparison and leaves the result true.
        if (obj1 != null || obj2 != null) {// not both null
            if (obj1 != null && obj2 == null) {
                result = false;
            } else if (obj1 == null && obj2 != null) {
                result = false;
            } else {
                if (obj1 instanceof Number) {
                    double v1, v2;
                    v1 = ((Number)obj1).doubleValue();

                    if (obj2 instanceof Number) {
                        v2 = ((Number)obj2).doubleValue();
                    } else {
                        // The right value is parsed from its text, so 3 against "4" passes, while
                        // non-numeric text throws NumberFormatException.
                        v2 = Double.parseDouble(obj2.toString());
                    }

                    // Written as a negation, so a NaN on either side fails the test.
                    if (!(v1 < v2)) {
                        result = false;
                    }
                } else if (obj1.toString().compareTo(obj2.toString()) >= 0) {
                    result = false;
                }
            }
        }

        return result;
    }
}
