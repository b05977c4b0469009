/*
 * Checks that SQLHelper turns SQL text into filters and arithmetic expressions that evaluate
 * against features built from key and value pairs. Its encoders write them back, and parsing that
 * text again gives an equal object. The tests also cover operator precedence, LIKE, IS NULL and
 * NOT IN on absent properties, registered and built-in functions, and how parse errors are
 * reported.
 */
package com.naver.maroon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.filter.Or;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Function;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SQLHelperTest {

    /**
     * Arguments alternate key and value, so "a", 1 gives a={1}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Feature feature(Object... keyValues) {
        Map<String, Object> properties = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new SimpleFeature(1, null, properties);
    }

    @Test
    public void styleRuleAndPickingFiltersEvaluateAndEncodeBack() {
        // a trailing parenthesised group must keep the condition before it
        Filter rule = SQLHelper.toFilter("category = 'cafe' AND (r_order <= 10 OR floor IS NULL)");
        // r_order 50 with no floor still passes through floor IS NULL, while r_order 50 with floor
        // 1 fails both sides of the OR.
        assertTrue(rule.evaluate(feature("category", "cafe", "r_order", 3, "floor", 1)));
        assertTrue(rule.evaluate(feature("category", "cafe", "r_order", 50)));
        assertFalse(rule.evaluate(feature("category", "cafe", "r_order", 50, "floor", 1)));
        assertFalse(rule.evaluate(feature("category", "shop", "r_order", 3)));

        String sql = SQLHelper.toSQL(rule);
        // toSQL double-quotes the columns and brackets each binary condition, including the outer
        // AND.
        assertEquals("(\"category\" = 'cafe' AND (\"r_order\" <= 10 OR \"floor\" IS NULL))", sql);
        // Parsing the encoded SQL again must give a filter equal to the original.
        assertEquals(rule, SQLHelper.toFilter(sql));

        // as the map picks: one local_num filter per picked feature, or gid of a route's place
        Filter picking = new Or(SQLHelper.toFilter("local_num ='101'"), SQLHelper.toFilter("local_num = 'B2'"));
        assertTrue(picking.evaluate(feature("local_num", "B2")));
        assertFalse(picking.evaluate(feature("local_num", "102")));
        // String.format gives "gid = 7 or store_gid = 7", which checks a lowercase or and a long
        // next to an int.
        Filter route = SQLHelper.toFilter(String.format("gid = %d or store_gid = %d", 7, 7));
        assertTrue(route.evaluate(feature("gid", 3L, "store_gid", 7)));
        // Without store_gid, only gid 3 remains, and that does not match 7.
        assertFalse(route.evaluate(feature("gid", 3L)));
    }

    @Test
    public void operatorWithoutSpaceAndBetweenParse() {
        Filter noSpace = SQLHelper.toFilter("r_order >10");
        assertTrue(noSpace.evaluate(feature("r_order", 11)));
        assertFalse(noSpace.evaluate(feature("r_order", 10)));
        Filter between = SQLHelper.toFilter("r_order BETWEEN 1 AND 10");
        assertTrue(between.evaluate(feature("r_order", 5)));
        assertFalse(between.evaluate(feature("r_order", 11)));
    }

    @Test
    public void andBindsBeforeOrAndDoubledParenthesesKeepWhatPrecedes() {
        // a = 0 OR (b = 2 AND c = 3)
        assertTrue(SQLHelper.toFilter("a = 0 OR b = 2 AND c = 3").evaluate(feature("a", 0)));
        // The doubled parentheses must keep "c = 0" before them, which the c=5 case checks.
        Filter grouped = SQLHelper.toFilter("c = 0 AND ((a = 1))");
        assertTrue(grouped.evaluate(feature("c", 0, "a", 1)));
        assertFalse(grouped.evaluate(feature("c", 5, "a", 1)));
        Filter inMiddle = SQLHelper.toFilter("c = 0 AND ((a = 1)) AND b = 2");
        assertTrue(inMiddle.evaluate(feature("c", 0, "a", 1, "b", 2)));
        assertFalse(inMiddle.evaluate(feature("c", 5, "a", 1, "b", 2)));
    }

    @Test
    public void arithmeticBindsMultiplicationFirstAndLeftToRight() throws Exception {
        // Multiplication binds first: 2 + 12 gives 14.0, and the result is a Double.
        assertEquals(14.0, SQLHelper.parseExpression("2 + 3 * 4").evaluate(null));
        assertEquals(20.0, SQLHelper.parseExpression("(2 + 3) * 4").evaluate(null));
        // Left to right gives (100 / 10) / 2 = 5.0, whereas grouping from the right would give
        // 20.0.
        assertEquals(5.0, SQLHelper.parseExpression("100 / 10 / 2").evaluate(null));
        // % and * share a level, so (7 % 4) * 2 = 6.0 and not 7 % 8 = 7.0.
        assertEquals(6.0, SQLHelper.parseExpression("7 % 4 * 2").evaluate(null));
        assertEquals(5.0, SQLHelper.parseExpression("10 - 3 - 2").evaluate(null));
        // This traces as 10 - 6 - 1 = 3.0.
        assertEquals(3.0, SQLHelper.parseExpression("10 - 2 * 3 - 1").evaluate(null));

        Expression exp = SQLHelper.parseExpression("floor * 10 + 1");
        // The encoder brackets every binary node.
        assertEquals("((\"floor\" * 10) + 1)", SQLHelper.encodeExpression(exp));
        // The string "-2" is parsed as a double, so -2 * 10 + 1 gives -19.0.
        assertEquals(-19.0, exp.evaluate(feature("floor", "-2")));
        // A missing floor makes the product null, and the null passes up through the addition.
        assertNull(exp.evaluate(feature()));
    }

    @Test
    public void likeNullAndNotIn() {
        // The SQL text is B?-\%%. The asserts show that ? matches exactly one character, \%
        // matches a literal percent sign and % matches the rest.
        Filter like = SQLHelper.toFilter("name LIKE 'B?-\\%%'");
        assertTrue(like.evaluate(feature("name", "B1-%off")));
        assertFalse(like.evaluate(feature("name", "B12-%off")));
        assertFalse(like.evaluate(feature("name", "B1-off")));
        // A missing name never matches.
        assertFalse(like.evaluate(feature()));

        Filter isNull = SQLHelper.toFilter("floor IS NULL");
        // An absent property counts as NULL.
        assertTrue(isNull.evaluate(feature()));
        assertFalse(isNull.evaluate(feature("floor", 1)));

        Filter notIn = SQLHelper.toFilter("category NOT IN ('cafe', 'shop')");
        assertTrue(notIn.evaluate(feature("category", "toilet")));
        assertFalse(notIn.evaluate(feature("category", "shop")));
        // NOT IN is false, not true, when the property is absent.
        assertFalse(notIn.evaluate(feature()));
        assertEquals(notIn, SQLHelper.toFilter(SQLHelper.toSQL(notIn)));
    }

    @Test
    public void registeredFunctionsAreCalledFromSql() {
        // ORDER_RATIO is registered globally. It divides r_order by 100, with "99" as the default,
        // so "30" gives 0.3, which passes the < 0.5 test, and "70" gives 0.7, which fails it.
        Function.registerFunction("ORDER_RATIO", (feature, args) ->
                Float.parseFloat(feature.getString("r_order", "99")) / 100);
        Filter filter = SQLHelper.toFilter("ORDER_RATIO() < 0.5 AND CONCAT(name, '-', floor) = 'Gate-1'");
        // CONCAT joins "Gate", "-" and the long 1 into "Gate-1".
        assertTrue(filter.evaluate(feature("r_order", "30", "name", "Gate", "floor", 1L)));
        assertFalse(filter.evaluate(feature("r_order", "70", "name", "Gate", "floor", 1L)));
        // a function that fails on a feature yields null for it
        assertTrue(SQLHelper.toFilter("ORDER_RATIO() IS NULL").evaluate(feature("r_order", "x")));
        try {
            SQLHelper.toFilter("NO_SUCH() = 1").evaluate(feature());
            fail();
        } catch (IllegalStateException e) {
            // An unregistered function must raise an IllegalStateException whose message names it.
            assertTrue(e.getMessage().contains("NO_SUCH"));
        }
    }

    @Test
    public void invalidSqlFailsAsTheParserSays() {
        try {
            SQLHelper.toFilter("gid = #3");
            fail();
        } catch (RuntimeException e) {
            // Parse errors come as a RuntimeException that wraps a ParseException, and the message
            // quotes the bad token in brackets.
            assertTrue(e.getCause() instanceof ParseException);
            assertTrue(e.getCause().getMessage().contains("[#3]"));
        }
        try {
            SQLHelper.toFilter("gid");
            fail();
        } catch (RuntimeException e) {
            // A bare column with no operator is also rejected, and its name appears bracketed.
            assertTrue(e.getCause().getMessage().contains("[gid]"));
        }
    }
}
