/*
 * Tests a value's string form against a like-pattern. The constructor translates the pattern once
 * into a Java regular expression, and each evaluation matches the whole string against it. The
 * escape, wild card and single-char strings shape only that translation and equality.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.FilterVisitor;

import java.util.regex.Pattern;

/**
 * The PropertyIsLike operator matches the string form of the expression value, case included,
 * against a pattern: the wild card stands for any run of characters, the single char for one
 * character, and the escape makes the character after it stand for itself. A null value never
 * matches.
 */
public class PropertyIsLike implements Filter {

    private static final long serialVersionUID = 2399367415236154532L;

    private Expression fExpression;
    private String fLiteral;
    private String fWildCard;
    private String fSingleChar;
    private String fEscape;
    private Pattern fPattern;

    public PropertyIsLike(Expression exp, String literal, String wildCard, String singleChar,
            String escape) {
        fExpression = exp;
        fLiteral = literal;
        fWildCard = wildCard;
        fSingleChar = singleChar;
        fEscape = escape;

        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            // The escape is checked first, and only when a character follows it; that one
            // character is quoted, so with escape ! the literal a!* matches only the text a*. An
            // escape at the very end falls through to the other cases.
            if (literal.startsWith(escape, i) && i + escape.length() < literal.length()) {
                i += escape.length();
                regex.append(Pattern.quote(literal.substring(i, i + 1)));
            } else if (literal.startsWith(wildCard, i)) {
                // The loop adds 1 afterwards, so i skips the rest of a multi-character wild card;
                // the single-char case below works the same way.
                i += wildCard.length() - 1;
                regex.append(".*");
            } else if (literal.startsWith(singleChar, i)) {
                i += singleChar.length() - 1;
                regex.append('.');
            } else {
                regex.append(Pattern.quote(literal.substring(i, i + 1)));
            }
        }
        // DOTALL lets .* and . cross line breaks. For example, with wild card *, the literal a*b
        // matches axyzb and also a, a line break, then b.
        fPattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    public boolean evaluate(Feature feature) {
        Object obj = fExpression.evaluate(feature);
        // matches() needs the whole string to fit, so with wild card * the literal a* does not
        // match ba.
        return obj != null && fPattern.matcher(obj.toString()).matches();
    }

    public Expression getExpression() {
        return fExpression;
    }

    public String getLiteral() {
        return fLiteral;
    }

    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
        fExpression.accept(visitor);
    }

    /**
     * Uses only the expression and the literal, a subset of what equals compares, so equal filters
     * always hash alike.
     */
    public int hashCode() {
        return fExpression.hashCode() + fLiteral.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof PropertyIsLike) {
            final PropertyIsLike other = (PropertyIsLike)obj;
            result = fExpression.equals(other.fExpression) && fLiteral.equals(other.fLiteral)
                    && fWildCard.equals(other.fWildCard) && fSingleChar.equals(other.fSingleChar)
                    && fEscape.equals(other.fEscape);
        }
        return result;
    }
}
