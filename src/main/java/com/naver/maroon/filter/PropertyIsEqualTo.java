/*
 * Tests two evaluated expressions for equality. The runtime type of the first value picks the
 * rule: numbers compare as doubles, booleans against a textual flag, strings with or without case,
 * and anything else through Object.equals. Both values null counts as equal, and exactly one null
 * as unequal.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;

/**
 * The PropertyIsEqualTo operator compares two expressions for equality.
 * 
 */
public class PropertyIsEqualTo extends BinaryComparisonOperator {

    private static final long serialVersionUID = 5742712313215884041L;

    public PropertyIsEqualTo() {
    }

    public PropertyIsEqualTo(Expression exp1, Expression exp2) {
        super(exp1, exp2);
    }

    public boolean evaluate(Feature feature) {
        boolean result = true;
        Object obj1 = fExpression1.evaluate(feature);
        Object obj2 = fExpression2.evaluate(feature);

        // Both values null skips every branch and leaves the result true.
        if (obj1 != null || obj2 != null) {// not both null
            if (obj1 != null && obj2 == null) {
                result = false;
            } else if (obj1 == null && obj2 != null) {
                result = false;
            } else {
                // Integer 3 and Double 3.0 are equal because both become 3.0, and Integer 3
                // against the String "3.0" is equal too, since that text parses to 3.0.
                if (obj1 instanceof Number) {
                    double v1, v2;
                    v1 = ((Number)obj1).doubleValue();

                    if (obj2 instanceof Number) {
                        v2 = ((Number)obj2).doubleValue();
                    } else {
                        // Text that is not numeric, such as 3 against "abc", throws
                        // NumberFormatException from here, not a false result.
                        v2 = Double.parseDouble(obj2.toString());
                    }

                    if (v1 != v2) {
                        result = false;
                    }
                } else if (obj1 instanceof Boolean) {
                    String str = obj2.toString();
                    // The second value counts as true if its text is "1" or "true" in any case:
                    // TRUE against "1" or "True" matches, and TRUE against "yes" does not.
                    result = obj1.equals("1".equals(str) || Boolean.valueOf(str)
                            .booleanValue());
                } else if (obj1 instanceof String) {
                    // Only this branch reads the case flag, so "abc" against "ABC" matches only
                    // when case matching is off.
                    if (isMatchingCase()) {
                        result = obj1.toString().equals(obj2.toString());
                    } else {
                        result = obj1.toString().equalsIgnoreCase(obj2.toString());
                    }
                } else {
                    result = obj1.equals(obj2);
                }
            }
        }

        return result;
    }
}
