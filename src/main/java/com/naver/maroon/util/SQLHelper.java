/*
 * Converts between SQL-like text and the filter, expression and sort object trees, in both
 * directions. Filter parsing runs in two passes: toFilter splits the text at comparison
 * characters, parentheses, quotes and whitespace, hands each operand's text to parseExpression,
 * and lays operands, operator words and parenthesis markers into a flat list; buildFilter then
 * walks that list from its end, pairing each operator with the items beside it and joining results
 * with And, Or and Not. Expression parsing links a right-leaning chain of TempBinExp placeholders
 * that buildExp regroups into Add, Subtract, Multiply, Divide and Modular nodes. Token and Result
 * carry a running character offset (or list index) and a parenthesis balance through the recursive
 * calls. toSQL and encodeExpression write objects back, double-quoting property names and
 * single-quoting text literals.
 */
package com.naver.maroon.util;

import com.naver.maroon.feature.sort.OrderBy;
import com.naver.maroon.feature.sort.Sort;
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
import com.naver.maroon.filter.expr.Add;
import com.naver.maroon.filter.expr.BinaryExpression;
import com.naver.maroon.filter.expr.Divide;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.ExpressionVisitor;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.Modular;
import com.naver.maroon.filter.expr.Multiply;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.filter.expr.StackBinaryExpression;
import com.naver.maroon.filter.expr.Subtract;
import com.vividsolutions.jts.geom.Geometry;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * SQL Parser  
 */
public class SQLHelper {
    /**
     * Shared US-locale number parser, so '.' is the decimal mark. It is used only through
     * parseNumber, which locks it, because NumberFormat instances are not synchronized.
     */
    private static final NumberFormat NF;

    /**
     * Characters that split expression text; they come back as tokens too. '.' is absent, so
     * 123.34 stays one token, while the comma ends a function argument.
     */
    private static final String EXPR_DELIMITERS = " \t\r\n+-*/%()'\",";

    /**
     * Characters that split filter text, also returned as tokens. Arithmetic signs and commas are
     * absent, so '1+2' or 'F(a,b)' stay inside one operand's text, and '>=' arrives as the two
     * tokens '>' and '='.
     */
    private static final String FILTER_DELIMITERS = " \t\r\n><=()'\"";

    /**
     * Net parenthesis balance of one expression parse: each '(' and each function opening adds
     * one, each ')' subtracts one. Positive means groups opened in the operand text but not closed
     * there; negative means closers for groups opened in earlier text.
     */
    private static class Result {
        private int fStackCount = 0;
    }

    /**
     * Placeholder for an operator whose grouping is not decided yet: parseExpression links a
     * right-hand chain of these, each keeping its operator character, and buildExp replaces them
     * with real arithmetic nodes. It evaluates to null and ignores visitors.
     */
    private static class TempBinExp extends BinaryExpression {

        /**
         * Defualt Generated
         */
        private static final long serialVersionUID = 1L;

        /**
         * Operator character, one of + - * / %, as checked by getTempBinExp.
         */
        private char fOp;

        /**
         * @param expr1
         * @param operator
         * @param expr2
         */
        public TempBinExp(Expression expr1, char operator, Expression expr2) {
            super(expr1, expr2);
            fOp = operator;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.naver.maroon.filter.expr.BinaryExpression#evaluate(double,
         * double)
         */
        @Override
        protected Object evaluate(double num1, double num2) {
            return null;
        }

        @Override
        public void accept(ExpressionVisitor visitor) {
            // temp exp
        }

    }

    /**
     * Upper-cased operator words and symbols that end an operand in filter text; toFilter compares
     * each token's upper-cased form against this set.
     */
    private static HashSet<String> FNAME = new HashSet<String>();

    /**
     * Mutable position shared by recursive calls: while tokenizing it is the number of characters
     * consumed so far, so it ends just past the last token; buildFilter reuses it as the index of
     * the next list item, counting down.
     */
    private static class Token {
        private int fOffset;
    }

    static {
        FNAME.add("EQUALS");
        FNAME.add("INTERSECTS");
        FNAME.add("CONTAINS");
        FNAME.add("WITHIN");
        FNAME.add("TOUCHES");
        FNAME.add("OVERLAPS");
        FNAME.add("CROSSES");
        FNAME.add("DISJOINT");
        FNAME.add(">");
        FNAME.add(">=");
        FNAME.add("<");
        FNAME.add("<=");
        FNAME.add("=");
        FNAME.add(">");
        FNAME.add("<>");
        FNAME.add("NOT");
        FNAME.add("AND");
        FNAME.add("OR");
        FNAME.add("BETWEEN");
        FNAME.add("LIKE");
        FNAME.add("IS");
        FNAME.add("IN");

        NF = NumberFormat.getInstance(Locale.US);
    }

    /**
     * SQL 문으로 부터 Filter 구조를 생성한다.
     * 
     * @param sql
     * @return
     */
    public static Filter toFilter(String sql) {
        try {
            // Delimiters are returned as tokens so operators and parentheses are seen one at a
            // time.
            StringTokenizer st = new StringTokenizer(sql, FILTER_DELIMITERS, true);

            Token t = new Token();
            return toFilter(sql, st, t);
        }
        catch (Exception e) {
            // The cause carries the ParseException with the failing position, so callers get it
            // inside an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param sql
     * @param st
     * @param tok
     * @return
     * @throws Exception
     */
    private static Filter toFilter(String sql, StringTokenizer st, Token tok) throws Exception {
        // First pass of filter parsing. Text between operator words is gathered in sb; when an
        // operator word arrives, sb is parsed as one expression and list receives any '(' markers,
        // the expression, any ')' markers and then the operator name. For 'A = B AND C > 1' the
        // list becomes [A, "=", B, "AND", C, ">", 1].
        String t = null;
        StringBuffer sb = new StringBuffer();

        // Set when the lookahead after '>' or '<' read a token that is not part of the operator;
        // that token is then handled by the next pass of the loop without reading a new one.
        boolean skip = false;

        List<Object> list = new ArrayList<Object>();

        while (skip || st.hasMoreTokens()) {
            if (!skip) {
                t = st.nextToken();

                // End position of the current token in sql, used for error messages.
                tok.fOffset += t.length();
            }
            else {
                skip = false;
            }

            try {
                // StringTokenizer never returns an empty token, so the first character exists.
                char c = t.charAt(0);

                if (!Character.isWhitespace(c)) {
                    // Operator words match in any case, but filterName keeps the text as written;
                    // buildFilter compares names ignoring case.
                    if (FNAME.contains(t.toUpperCase())) {
                        String filterName = t;
                        // '>' 이후가 '=' 가 아닌 경우는 skip
                        if (">".equalsIgnoreCase(t)) {
                            // Lookahead for '>='; if '>' is the last token, nextToken throws and
                            // the catch below reports it as a ParseException.
                            String nt = st.nextToken();
                            tok.fOffset += nt.length();
                            if (nt.charAt(0) == '=') {
                                filterName = ">=";
                            }
                            else {
                                t = nt;
                                skip = true;
                            }
                        }
                        // '<' 이후가 '=' 가 아닌 경우는 skip
                        else if ("<".equalsIgnoreCase(t)) {
                            // Lookahead for '<=' and '<>'; any other token is pushed back through
                            // skip, so 'A<B' yields '<' followed later by the operand B.
                            String nt = st.nextToken();
                            tok.fOffset += nt.length();
                            if (nt.charAt(0) == '=') {
                                filterName = "<=";
                            }
                            else if (nt.charAt(0) == '>') {
                                filterName = "<>";
                            }
                            else {
                                t = nt;
                                skip = true;
                            }
                        }

                        // The operand on the left of this operator, e.g. 'A' in 'A = B'. When the
                        // text is empty, as before a leading NOT, parseExpression returns null and
                        // only the operator name is listed.
                        String trim = sb.toString().trim();
                        Result r = new Result();
                        StringTokenizer est = new StringTokenizer(trim, EXPR_DELIMITERS, true);
                        // A fresh Token makes error offsets and the ')' test inside function
                        // arguments count from the start of trim.
                        Expression exp = parseExpression(trim, est, new Token(), null, '\0', r);

                        // 식 뒤에 남은 닫는 괄호
                        while (est.hasMoreTokens()) {
                            // parseExpression stops after one operand, so for 'B))' it counts the
                            // first ')' and leaves the second here, giving a balance of -2 and two
                            // ')' markers.
                            if (")".equals(est.nextToken())) r.fStackCount--;
                        }

                        // Unclosed '(' from the operand text become markers before the expression,
                        // e.g. '(C' in '(C = D' gives '(' then C, so buildFilter can find where
                        // the group starts.
                        if (r.fStackCount > 0) {
                            for (int i = 0; i < r.fStackCount; i++) {
                                list.add("(");
                            }
                        }

                        if (exp != null) list.add(exp);

                        // Surplus ')' become markers after the expression; buildFilter, walking
                        // backwards, meets them first and opens a nested group.
                        if (r.fStackCount < 0) {
                            for (int i = r.fStackCount; i < 0; i++) {
                                list.add(")");
                            }
                        }

                        // 함수의 이름 설정
                        list.add(filterName);
                        // The next operand starts empty.
                        sb.setLength(0);

                        // IN is put back in front of the following parenthesized list, so "('x',
                        // 'y')" is parsed as a function named IN whose arguments are the listed
                        // literals; buildFilter reads the values from that function.
                        if ("IN".equalsIgnoreCase(filterName)) {
                            sb.append("IN");
                        }

                        // Skips the append at the bottom, so the operator word never becomes
                        // operand text.
                        continue;
                    }
                    else if ('\'' == c) {
                        // Quoted text is copied with its quotes, including any delimiter
                        // characters inside it, so 'a=b' is not split at '=' and reaches
                        // parseExpression as one literal.
                        String nt = getNextToken(st, '\'', tok);
                        sb.append('\'').append(nt).append('\'');
                        continue;
                    }
                    else if ('"' == c) {
                        // A double-quoted name is copied the same way and later parsed as a
                        // PropertyName.
                        String nt = getNextToken(st, '"', tok);
                        sb.append('"').append(nt).append('"');
                        continue;
                    }
                    // Whitespace tokens never reach this line, so operand text is rebuilt without
                    // spaces outside quotes: '1 + 2' is handed to parseExpression as '1+2'.
                    sb.append(t);
                }
            }
            catch (Exception e) {
                // tok.fOffset is the end of the current token, so subtracting its length gives
                // where it starts in sql.
                int i = (t == null) ? tok.fOffset : tok.fOffset - t.length();
                e.printStackTrace();
                throw getException(sql, t, i);
            }
        }

        // The operand after the last operator, such as B in 'A = B'; only surplus ')' markers are
        // added for it.
        if (sb.length() > 0) {
            String trim = sb.toString().trim();

            Result r = new Result();
            StringTokenizer est = new StringTokenizer(trim, EXPR_DELIMITERS, true);
            Expression exp = parseExpression(trim, est, new Token(), null, '\0', r);

            list.add(exp);

            // 식 뒤에 남은 닫는 괄호
            while (est.hasMoreTokens()) {
                if (")".equals(est.nextToken())) r.fStackCount--;
            }

            for (int i = r.fStackCount; i < 0; i++) {
                list.add(")");
            }
        }

        // buildFilter reads the list from its last item back to its first.
        Token fTok = new Token();
        fTok.fOffset = list.size() - 1;

        Filter filter = buildFilter(list, fTok);
        // An empty list, or one with no operator, yields no filter: for the text 'A' the list is
        // [A] and nothing is built.
        if (filter == null) throw new RuntimeException("[" + sql + "] 잘못된 연산자 입니다.");
        return filter;
    }

    /**
     * @param list
     * @param tok
     * @return
     * @throws Exception
     */
    private static Filter buildFilter(List<Object> list, Token tok) throws Exception {
        // Second pass: turns the flat list into a filter tree by reading it from tok.fOffset down
        // to 0, so each binary operator finds its right operand at the next index and its left at
        // the previous one. A ')' ... '(' stretch recurses, filters to the right of AND are
        // gathered in right, and OR splits the list into everything left of it and the AND group
        // right of it.
        Filter filter = null;
        // AND 는 OR 보다 우선하므로 오른쪽 피연산자를 모아 둔다
        Filter right = null;

        // For [A, "=", B, "AND", C, "=", D, "OR", E, "=", F] the walk builds E = F, meets OR and
        // recurses over the left part, which gives And(A = B, C = D), then returns Or(And(A = B, C
        // = D), E = F).
        while (tok.fOffset >= 0) {
            // Expressions are passed over here; the operator on their left picks them up by index.
            Object obj = list.get(tok.fOffset--);

            // Connectives are acted on only when a filter has already been built to their right.
            // An AND met while filter is still null, like the one in BETWEEN low AND high, falls
            // through to the branch that skips it.
            if (filter != null && obj instanceof String) {
                String name = obj.toString();
                if ("(".equalsIgnoreCase(name)) {
                    // The '(' marker closes the group opened by the ')' handled in the caller; the
                    // group's AND operands are joined before returning.
                    return joinAnd(filter, right);
                }
                else if ("AND".equalsIgnoreCase(name)) {
                    // Saves the filter on the right of AND and starts a new one; for A AND B AND
                    // C, right becomes C, then And(B, C), and the end of the list gives And(A,
                    // And(B, C)).
                    right = joinAnd(filter, right);
                    filter = null;
                    continue;
                }
                else if ("OR".equalsIgnoreCase(name)) {
                    // Everything left of OR is built by a recursive call over the same shared
                    // index, which stops at a '(' marker or the list start.
                    filter = new Or(buildFilter(list, tok), joinAnd(filter, right));
                    return filter;
                }
                else if ("NOT".equalsIgnoreCase(name)) {
                    // Wraps the filter built so far and ends this level of the walk, returning it
                    // joined with the AND operands gathered to its right.
                    filter = new Not(filter);
                    return joinAnd(filter, right);
                }
            }

            if (obj instanceof String) {
                String name = obj.toString();

                // A ')' marker, met first because of the backward walk, makes the recursive call
                // build the group up to its '(' marker.
                if (")".equalsIgnoreCase(name)) {
                    filter = buildFilter(list, tok);
                }
                else if ("=".equalsIgnoreCase(name)) {
                    // With the operator at index i, fOffset is now i - 1: the right operand is at
                    // i + 1, the left at i - 1, and the decrement moves past the left operand. The
                    // comparison, LIKE, IS and spatial branches below read the list the same way.
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsEqualTo(exp1, exp2);
                }
                else if ("<".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsLessThan(exp1, exp2);
                }
                else if (">".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsGreaterThan(exp1, exp2);
                }
                else if (">=".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsGreaterThanOrEqualTo(exp1, exp2);
                }
                else if ("<=".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsLessThanOrEqualTo(exp1, exp2);
                }
                else if ("<>".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsNotEqualTo(exp1, exp2);
                }
                else if ("BETWEEN".equalsIgnoreCase(name)) {
                    // Layout is [value, BETWEEN, low, AND, high] with fOffset on value; the AND
                    // checked here is the one the walk already skipped.
                    Expression exp1 = (Expression) list.get(tok.fOffset);
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp3 = (Expression) list.get(tok.fOffset + 4);
                    if (!"AND".equalsIgnoreCase(list.get(tok.fOffset + 3).toString())) {
                        throw getException(name, list.get(tok.fOffset + 3).toString(), -1);
                    }
                    tok.fOffset--;
                    filter = new PropertyIsBetween(exp1, exp2, exp3);
                }
                else if ("LIKE".equalsIgnoreCase(name)) {
                    // The pattern must be a Literal; its value's text becomes the like pattern,
                    // and any other expression fails the cast.
                    Literal exp2 = (Literal) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new PropertyIsLike(exp1, exp2.getValue().toString(), "%", "?", "\\");
                }
                else if ("IS".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    // 'IS NULL' reaches here as a PropertyName named NULL, because parseExpression
                    // reads a bare word as a property; any other right side is compared with
                    // PropertyIsEqualTo.
                    if (exp2 instanceof PropertyName
                            && "NULL".equalsIgnoreCase(((PropertyName) exp2).getPropertyName())) {
                        filter = new PropertyIsNull(exp1);
                    }
                    else {
                        filter = new PropertyIsEqualTo(exp1, exp2);
                    }
                }
                else if ("IN".equalsIgnoreCase(name)) {
                    // The item after IN is the function built from the 'IN(...)' text. Each
                    // parameter must be a Literal, and its value's text becomes one member of the
                    // set, so duplicates collapse.
                    Function f = (Function) list.get(tok.fOffset + 2);
                    Object p = list.get(tok.fOffset);
                    if (p instanceof Expression) {
                        tok.fOffset--;
                        Expression exp1 = (Expression) p;

                        Set<String> values = new HashSet<String>();
                        for (Expression exp : f.getParameters()) {
                            values.add(((Literal) exp).getValue().toString());
                        }

                        filter = new PropertyIsIn(exp1, values);
                    }
                    // IN 앞에 NOT 이 있을 경우
                    else if ("NOT".equalsIgnoreCase(p.toString())) {
                        // Layout [value, NOT, IN, list]: the operand text between NOT and IN is
                        // empty, so no expression was listed there. The two decrements step over
                        // NOT and then the value.
                        tok.fOffset--;
                        Expression exp1 = (Expression) list.get(tok.fOffset--);

                        Set<String> values = new HashSet<String>();
                        for (Expression exp : f.getParameters()) {
                            values.add(((Literal) exp).getValue().toString());
                        }

                        filter = new PropertyIsNotIn(exp1, values);
                    }

                }
                else if ("INTERSECTS".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Intersects(exp1, exp2);
                }
                else if ("CONTAINS".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Contains(exp1, exp2);
                }
                else if ("EQUALS".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Equals(exp1, exp2);
                }
                else if ("CROSSES".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Crosses(exp1, exp2);
                }
                else if ("WITHIN".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Within(exp1, exp2);
                }
                else if ("TOUCHES".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Touches(exp1, exp2);
                }
                else if ("OVERLAPS".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Overlaps(exp1, exp2);
                }
                else if ("DISJOINT".equalsIgnoreCase(name)) {
                    Expression exp2 = (Expression) list.get(tok.fOffset + 2);
                    Expression exp1 = (Expression) list.get(tok.fOffset--);

                    filter = new Disjoint(exp1, exp2);
                }
                else if ("AND".equalsIgnoreCase(name)) {
                    // BETWEEN 의 AND 는 BETWEEN 에서 처리
                    continue;
                }
                else throw new RuntimeException("[" + name + "] 잘못된 연산자 입니다.");
            }
        }

        // End of the list: the last filter built is joined with the gathered AND operands.
        return joinAnd(filter, right);
    }

    /**
     * @param left
     * @param right
     * @return
     */
    private static Filter joinAnd(Filter left, Filter right) {
        // Without gathered AND operands the filter is returned alone; otherwise And(left, right).
        return (right == null) ? left : new And(left, right);
    }

    /**
     * @param s
     * @return
     * @throws ParseException
     */
    private static Number parseNumber(String s) throws ParseException {
        // Locks the shared parser because NumberFormat instances are not synchronized. The US
        // format returns a Long for whole numbers and a Double otherwise: '1234' gives 1234L and
        // '123.34' gives 123.34.
        synchronized (NF) {
            return NF.parse(s);
        }
    }

    public static Expression parseExpression(String sql) throws Exception {
        // Parses one arithmetic expression without tracking parenthesis balance; null text gives
        // null.
        return (sql != null) ? parseExpression(sql, null) : null;
    }

    /**
     * @param sql
     * @return
     * @throws Exception
     */
    private static Expression parseExpression(String sql, Result r) throws Exception {
        // Delimiters come back as tokens so the parser sees every operator, parenthesis, quote and
        // comma.
        StringTokenizer st = new StringTokenizer(sql, EXPR_DELIMITERS, true);

        Token t = new Token();
        return parseExpression(sql, st, t, null, '\0', r);
    }

    /**
     * @param sql
     * @param st
     * @param tok
     * @param prev
     *            피연산자
     * @param prevOp
     * @return
     * @throws Exception
     */
    private static Expression parseExpression(String sql, StringTokenizer st, Token tok, Expression prev, char prevOp,
            Result r) throws Exception {
        // Parses one operand and then, if an operator follows, the rest of the chain. prev is
        // non-null only when this call parses the right side of an operator; such calls return a
        // TempBinExp chain, and only the head call (prev null) turns the chain into real nodes
        // through buildExp. A call returns at ',' or ')', which end a function argument or a
        // group, after counting ')' in r.
        Expression current = null;

        // nt keeps the lookahead read after a name, so the operator search below starts with it
        // instead of reading a new token.
        String t, nt = null;

        while (st.hasMoreTokens()) {
            t = st.nextToken();
            tok.fOffset += t.length();

            try {
                char c = t.charAt(0);

                if (!Character.isWhitespace(c)) {
                    // A leading sign belongs to a number: '-' is joined to the next non-blank
                    // token before parsing, so '- 1.5' and '-1.5' both give -1.5, while '-A' fails
                    // to parse and is reported as a ParseException.
                    if (c == '+' || c == '-') {
                        current = (c == '+')
                                ? new Literal(parseNumber(getNextToken(st, tok)))
                                : new Literal(parseNumber(c + getNextToken(st, tok)));
                    }
                    else if ('0' <= c && c <= '9') {
                        // Digits start a number; '.' is not a delimiter, so '123.34' arrives as
                        // one token.
                        current = new Literal(parseNumber(t));
                    }
                    else if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
                        // A word is a function name only when the next non-blank token is '(';
                        // otherwise it is a property name and that token stays in nt.
                        nt = getNextToken(st, tok);
                        // 함수이면
                        if (nt != null && nt.charAt(0) == '(') {

                            // The function's '(' counts like a group; the ')' that ends its last
                            // argument subtracts it again.
                            if (r != null) r.fStackCount++;

                            nt = null;

                            List<Expression> params = new ArrayList<Expression>();

                            while (st.hasMoreTokens()) {
                                // Each argument is parsed by a recursive call that returns at the
                                // ',' or ')' after it; a null result, as for 'F()' at the end of
                                // the text, ends the list.
                                Expression exp = parseExpression(sql, st, tok, null, '\0', r);
                                if (exp == null) {
                                    break;
                                }

                                params.add(exp);
                                // 함수의 마지막 문자가 ')' 이면 break
                                if (sql.charAt(tok.fOffset - 1) == ')') {
                                    break;
                                }
                            }

                            // The name keeps its case, e.g. SUBSTRING(A, B + C, MOD(D * E, 2))
                            // gives a Function with three parameters, the second being Add(B, C).
                            current = new Function(t, params.toArray(new Expression[params.size()]));

                            // Leaves the operand loop; the operator search below continues after
                            // the closing ')'.
                            break;
                        }
                        else {
                            current = new PropertyName(t);
                        }
                    }
                    else if ('\'' == c) {
                        // Single quotes give a text literal, with the quotes removed and a
                        // backslash-escaped quote kept as written.
                        current = new Literal(getNextToken(st, '\'', tok));
                    }
                    else if ('"' == c) {
                        // Double quotes give a property name, allowing spaces or delimiter
                        // characters in it.
                        current = new PropertyName(getNextToken(st, '"', tok));
                    }
                    else if (c == ')') {
                        // A ')' before any operand closes a group; scanning goes on for an
                        // operand, so the call returns null if none follows.
                        if (r != null) r.fStackCount--;
                        // Expression 종료
                        current = null;
                        continue;
                    }
                    else if (c == '(') {

                        // A group is parsed by a recursive head-of-chain call, so it comes back as
                        // one finished node that later operators treat as a single operand: A * (B
                        // + C) + D gives Add(Multiply(A, Add(B, C)), D).
                        if (r != null) r.fStackCount++;
                        // 괄호 내부 Expression 파싱
                        c = 0;
                        current = null;
                        current = parseExpression(sql, st, tok, current, c, r);
                    }
                    else throw new RuntimeException();

                    // One operand has been read; stop looking for operands.
                    break;
                }
            }
            catch (Exception e) {
                // tok.fOffset is the end of the failing token; subtracting its length gives its
                // start in sql.
                int i = (t == null) ? tok.fOffset : tok.fOffset - t.length();
                throw getException(sql, t, i);
            }
        }

        // Operator search after the operand; non-blank tokens other than ',', ')' and the five
        // operators are passed over.
        if (current != null) {
            while (nt != null || st.hasMoreTokens()) {
                if (nt != null) {
                    t = nt;
                    nt = null;
                }
                else {
                    t = st.nextToken();

                    tok.fOffset += t.length();
                }

                char c = t.charAt(0);

                if (!Character.isWhitespace(c)) {
                    switch (c) {
                    // ',' ends a function argument; it is already consumed, so the argument loop's
                    // offset check sees it.
                    case ',':
                        return current;
                    case ')':

                        // ')' ends the current group or argument list.
                        if (r != null) r.fStackCount--;

                        return current;
                    case '+':
                    case '-':
                    case '*':
                    case '/':
                    case '%':
                        // The rest of the text is parsed as the right side, with current as prev,
                        // so it comes back as a chain of TempBinExp; for A + B + 2 the right side
                        // is TempBinExp(B, '+', 2).
                        Expression next = parseExpression(sql, st, tok, current, c, r);

                        if (prev != null) {
                            // Inside a chain the operator is kept in a placeholder, and grouping
                            // is left to the head call.
                            current = getTempBinExp(current, c, next);
                            return current;
                        }

                        // At the head of the chain the real node is built and regrouped: Add(A,
                        // TempBinExp(B, '+', 2)) becomes Add(Add(A, B), 2).
                        current = buildExp(getBinaryExpression(current, c, next));

                        return current;
                    default:
                        break;
                    }
                }
            }
        }

        return current;
    }

    /**
     * @param expression
     */
    private static Expression buildExp(BinaryExpression expression) {
        // Regroups a node whose right operand may be a TempBinExp chain. When the pending operator
        // is + or -, or the node is a StackBinaryExpression, the placeholder's left operand
        // becomes this node's right operand and a new node with the pending operator is built on
        // top, recursing for the rest, so the chain groups from the left.
        Expression expression1 = expression;
        Expression exp2 = expression.getExpression2();

        if (exp2 instanceof TempBinExp) {
            TempBinExp temp = (TempBinExp) exp2;

            if (expression instanceof StackBinaryExpression || !isReverseOrderOp(temp.fOp)) {
                // For Add(A, TempBinExp(B, '+', 2)) the Add takes B, then Add(Add(A, B), 2) is
                // rebuilt with nothing left to regroup.
                expression.setExpression2(temp.getExpression1());
                expression1 = buildExp(getBinaryExpression(expression, temp.fOp, temp.getExpression2()));
            }
            else {
                // after + or -, the run of *, / and % is built first, then the chain goes on from left to right
                Expression run = temp.getExpression1();
                while (isReverseOrderOp(temp.fOp) && temp.getExpression2() instanceof TempBinExp) {
                    TempBinExp rest = (TempBinExp) temp.getExpression2();
                    run = getBinaryExpression(run, temp.fOp, rest.getExpression1());
                    temp = rest;
                }
                // The chain ended on *, / or %, so its last operand closes the run and the run
                // becomes this node's right side.
                if (isReverseOrderOp(temp.fOp)) {
                    expression.setExpression2(getBinaryExpression(run, temp.fOp, temp.getExpression2()));
                }
                else {
                    // A + or - follows the run: the run fills this node, and the rest is built on
                    // top from the left.
                    expression.setExpression2(run);
                    expression1 = buildExp(getBinaryExpression(expression, temp.fOp, temp.getExpression2()));
                }
            }
        }

        return expression1;
    }

    /**
     * @param c
     * @return
     */
    private static boolean isReverseOrderOp(char c) {
        // True for the operators that bind tighter than + and -: *, / and %.
        boolean result = false;
        switch (c) {
        case '*':
        case '/':
        case '%':
            result = true;
            break;
        }

        return result;
    }


    /**
     * @param st
     * @param d
     * @return
     */
    private static String getNextToken(StringTokenizer st, char d, Token tok) {
        // Gathers tokens up to the closing delimiter d, which is consumed but not returned. A
        // token starting with d counts as text when the text so far ends in a backslash, so quoted
        // it\'s gives it\'s with the backslash kept. Empty quotes give an empty string; a missing
        // closing delimiter gives the rest of the input.
        StringBuffer sb = new StringBuffer();

        while (st.hasMoreTokens()) {
            String nt = st.nextToken();

            // The closing delimiter is counted in the offset too.
            tok.fOffset += nt.length();

            if (nt.charAt(0) != d || (sb.length() != 0 && sb.charAt(sb.length() - 1) == '\\')) {
                sb.append(nt);
                continue;
            }

            break;
        }

        return sb.toString();
    }

    /**
     * @param exp1
     * @param operator
     * @param exp2
     * @return
     */
    private static TempBinExp getTempBinExp(Expression exp1, char operator, Expression exp2) {
        // Accepts only the five arithmetic operators that getBinaryExpression knows, so buildExp
        // can turn each placeholder into a real node.
        TempBinExp exp;

        switch (operator) {
        case '+':
            exp = new TempBinExp(exp1, operator, exp2);
            break;
        case '-':
            exp = new TempBinExp(exp1, operator, exp2);
            break;
        case '/':
            exp = new TempBinExp(exp1, operator, exp2);
            break;
        case '*':
            exp = new TempBinExp(exp1, operator, exp2);
            break;
        case '%':
            exp = new TempBinExp(exp1, operator, exp2);
            break;
        default:
            throw new RuntimeException("[" + operator + "] 잘못된 오퍼레이터 입니다.");
        }

        return exp;
    }

    /**
     * @param st
     * @return
     */
    private static String getNextToken(StringTokenizer st, Token tok) {
        // Returns the next non-blank token, or null if no tokens remain. If only blanks remain,
        // the last blank is returned, and the operator search passes it over.
        String t = null;

        while (st.hasMoreTokens()) {
            t = st.nextToken();

            tok.fOffset += t.length();

            char c = t.charAt(0);

            if (!Character.isWhitespace(c)) break;
        }

        return t;
    }

    /**
     * @param exp1
     * @param operator
     * @param exp2
     * @return
     */
    private static BinaryExpression getBinaryExpression(Expression exp1, char operator, Expression exp2) {
        // Maps the operator character to its node, keeping the operands in left and right order.
        BinaryExpression expression;

        switch (operator) {
        case '+':
            expression = new Add(exp1, exp2);
            break;
        case '-':
            expression = new Subtract(exp1, exp2);
            break;
        case '/':
            expression = new Divide(exp1, exp2);
            break;
        case '*':
            expression = new Multiply(exp1, exp2);
            break;
        case '%':
            expression = new Modular(exp1, exp2);
            break;
        default:
            throw new RuntimeException("[" + operator + "] 잘못된 오퍼레이터 입니다.");
        }

        return expression;
    }

    /**
     * @param sql
     * @param t
     * @param offset
     * @return
     */
    private static Exception getException(String sql, String t, int offset) {
        // The message holds the text, the offset and the token, and the offset is also the
        // exception's error offset; buildFilter passes -1 when no position is known.
        return new ParseException("[" + sql + "] " + offset + " 위치의 문자열 [" + t + "] 에 오류가 있습니다.", offset);
    }

    /**
     * 정렬 문자열에서 Sort 객체를 생성
     * 
     * @param sql
     * @return
     */
    public static Sort toSort(String sql) {
        // Reads a comma-separated list of items; each item is split on single spaces, the first
        // piece becomes the property name and the second sets the order code: ASC gives 1, DESC
        // gives 2, anything else or no second piece gives 0. 'A ASC,B' gives orders 1 and 0.
        String[] fields = sql.split(",");
        List<OrderBy> list = new ArrayList<OrderBy>();
        for (String s : fields) {
            String[] brr = s.split(" ");
            int order = 0;
            if (brr.length > 1) {
                if (brr[1].equalsIgnoreCase("ASC")) {
                    order = 1;
                }
                else if (brr[1].equalsIgnoreCase("DESC")) {
                    order = 2;
                }
            }
            list.add(new OrderBy(new PropertyName(brr[0]), order));
        }
        return new Sort(list);
    }

    /**
     * @param sort
     * @return
     */
    public static String toSQL(Sort sort) {
        // Items are separated by ',' and each target is encoded by encodeExpression, so a property
        // comes out double-quoted; codes 1 and 2 add ' ASC' or ' DESC' and 0 adds nothing,
        // matching the codes toSort assigns.
        StringBuffer sb = new StringBuffer();

        int i = 0;
        for (OrderBy orderBy : sort.getOrders()) {
            if (i++ > 0) sb.append(",");
            sb.append(SQLHelper.encodeExpression(null, orderBy.getTarget()));
            switch (orderBy.getOrder()) {
            case 1:
                sb.append(" ASC");
                break;
            case 2:
                sb.append(" DESC");
                break;
            default:
                break;
            }

        }

        return sb.toString();
    }

    /**
     * Filter 객체를 SQL 문자열로 변환
     * 
     * @param f
     * @return
     */
    public static String toSQL(Filter f) {
        // Writes a filter tree back as SQL text, recursing through logic and Not nodes. Branches
        // are tested in order and the first match wins; a filter matching none yields an empty
        // string. Operator words come from getOperator, so spatial tests are written in mixed
        // case, such as Intersects.
        StringBuffer sb = new StringBuffer();

        String op = getOperator(f);

        if (f instanceof PropertyIsNull) {
            PropertyIsNull bin = ((PropertyIsNull) f);
            Expression exp1 = bin.getExpression();
            sb.append(SQLHelper.encodeExpression(null, exp1));
            sb.append(" IS NULL");
        }
        else if (f instanceof BinaryComparisonOperator) {
            BinaryComparisonOperator bco = ((BinaryComparisonOperator) f);
            Expression exp1 = bco.getExpression1();
            Expression exp2 = bco.getExpression2();
            sb.append(SQLHelper.encodeExpression(null, exp1));
            sb.append(" ").append(op).append(" ");
            sb.append(SQLHelper.encodeExpression(null, exp2));
        }
        else if (f instanceof BinaryLogicOperator) {
            BinaryLogicOperator blo = ((BinaryLogicOperator) f);
            List<Filter> children = blo.getChildren();
            int size = children.size();
            // Each logic node is wrapped in parentheses, so nesting is kept in the text: Or inside
            // And is written '(x AND (y OR z))'.
            sb.append("(");
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    sb.append(" ").append(op).append(" ");
                }
                Filter child = children.get(i);
                sb.append(SQLHelper.toSQL(child));
            }
            sb.append(")");
        }
        else if (f instanceof Not) {
            Not not = (Not) f;
            // Written as the word NOT followed by the inner filter in parentheses.
            sb.append(op).append(" (");
            sb.append(toSQL(not.getFilter()));
            sb.append(")");
        }
        else if (f instanceof BinarySpatialOperator) {
            BinarySpatialOperator bso = ((BinarySpatialOperator) f);
            Expression exp1 = bso.getExpression1();
            Expression exp2 = bso.getExpression2();
            sb.append(SQLHelper.encodeExpression(null, exp1));
            sb.append(" ").append(op).append(" ");
            sb.append(SQLHelper.encodeExpression(null, exp2));
        }
        else if (f instanceof PropertyIsLike) {
            PropertyIsLike like = (PropertyIsLike) f;
            sb.append(SQLHelper.encodeExpression(null, like.getExpression()));
            sb.append(" ").append(op);
            sb.append(" '");
            // The pattern text is escaped and single-quoted; the expression side is encoded as
            // usual.
            sb.append(escapeLiteral(like.getLiteral()));
            sb.append("'");
        }
        else if (f instanceof PropertyIsBetween) {
            PropertyIsBetween bet = (PropertyIsBetween) f;
            sb.append(SQLHelper.encodeExpression(null, bet.getExpression()));
            sb.append(" ").append(op).append(" ");
            sb.append(SQLHelper.encodeExpression(null, bet.getLowerBoundary()));
            sb.append(" AND ");
            sb.append(SQLHelper.encodeExpression(null, bet.getUpperBoundary()));
        }
        else if (f instanceof PropertyIsIn) {
            PropertyIsIn in = (PropertyIsIn) f;
            sb.append(SQLHelper.encodeExpression(null, in.getExpression()));
            sb.append(" ").append(op).append(" (");

            // IN values are strings, so each is written as a quoted text literal whatever its
            // original type.
            Set<String> values = in.getValues();
            int i = 0;
            for (String value : values) {
                if (i++ > 0) {
                    sb.append(", ");
                }
                sb.append("'").append(escapeLiteral(value)).append("'");
            }
            sb.append(")");
        }
        else if (f instanceof PropertyIsNotIn) {
            PropertyIsNotIn in = (PropertyIsNotIn) f;
            sb.append(SQLHelper.encodeExpression(null, in.getExpression()));
            sb.append(" ").append(op).append(" (");

            Set<String> values = in.getValues();
            int i = 0;
            for (String value : values) {
                if (i++ > 0) {
                    sb.append(", ");
                }
                sb.append("'").append(escapeLiteral(value)).append("'");
            }
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * 필터내에 포함된 속성 이름 추출
     * 
     * @param filter
     * @param names
     */
    public static void getPropertyNamesInFilter(Filter filter, Set<String> names) {
        // Adds to names the upper-cased property names used by the filter, recursing through logic
        // and Not nodes. Only comparison, spatial, between, like and null filters contribute;
        // other types add nothing, and a null filter is ignored.
        if (filter == null) return;

        if (filter instanceof BinaryLogicOperator) {
            BinaryLogicOperator blo = (BinaryLogicOperator) filter;
            List<Filter> children = blo.getChildren();
            for (Filter f : children) {
                getPropertyNamesInFilter(f, names);
            }
        }
        else if (filter instanceof BinaryComparisonOperator) {
            BinaryComparisonOperator bco = ((BinaryComparisonOperator) filter);
            getPropertyNamesInExpression(bco.getExpression1(), names);
            getPropertyNamesInExpression(bco.getExpression2(), names);
        }
        else if (filter instanceof BinarySpatialOperator) {
            BinarySpatialOperator bso = ((BinarySpatialOperator) filter);
            getPropertyNamesInExpression(bso.getExpression1(), names);
            getPropertyNamesInExpression(bso.getExpression2(), names);
        }
        else if (filter instanceof Not) {
            Not not = (Not) filter;
            getPropertyNamesInFilter(not.getFilter(), names);
        }
        else if (filter instanceof PropertyIsBetween) {
            PropertyIsBetween between = (PropertyIsBetween) filter;
            getPropertyNamesInExpression(between.getExpression(), names);
            getPropertyNamesInExpression(between.getLowerBoundary(), names);
            getPropertyNamesInExpression(between.getUpperBoundary(), names);
        }
        else if (filter instanceof PropertyIsLike) {
            PropertyIsLike like = (PropertyIsLike) filter;
            getPropertyNamesInExpression(like.getExpression(), names);
        }
        else if (filter instanceof PropertyIsNull) {
            PropertyIsNull isNull = (PropertyIsNull) filter;
            getPropertyNamesInExpression(isNull.getExpression(), names);
        }
    }

    /**
     * 표현식에 포함된 속성 이름 추출
     * 
     * @param exp
     * @param names
     */
    public static void getPropertyNamesInExpression(Expression exp, Set<String> names) {
        // Names are upper-cased, so 'a' and 'A' count once. Arithmetic nodes and function
        // parameters are searched recursively; literals add nothing.
        if (exp == null) return;

        if (exp instanceof PropertyName) {
            names.add(((PropertyName) exp).getPropertyName().toUpperCase());
        }
        else if (exp instanceof BinaryExpression) {
            BinaryExpression bin = (BinaryExpression) exp;
            getPropertyNamesInExpression(bin.getExpression1(), names);
            getPropertyNamesInExpression(bin.getExpression2(), names);
        }
        else if (exp instanceof Function) {
            Function func = (Function) exp;
            for (Expression e : func.getParameters()) {
                getPropertyNamesInExpression(e, names);
            }

        }

    }

    /**
     * @param f
     * @return
     */
    public static String getOperator(Filter f) {
        // Gives the word toSQL writes for a filter, testing types in order and falling back to
        // '<Unknown>'. PropertyIsNull maps to 'ISNULL', though toSQL writes ' IS NULL' itself for
        // that type.
        return f instanceof And ? "AND"
                : f instanceof Or ? "OR"
                        : f instanceof Not ? "NOT"
                                : f instanceof PropertyIsEqualTo ? "="
                                        : f instanceof PropertyIsNotEqualTo ? "<>"
                                                : f instanceof PropertyIsLessThan ? "<"
                                                        : f instanceof PropertyIsLessThanOrEqualTo ? "<="
                                                                : f instanceof PropertyIsGreaterThan ? ">"
                                                                        : f instanceof PropertyIsGreaterThanOrEqualTo ? ">="
                                                                                : f instanceof PropertyIsLike ? "LIKE"
                                                                                        : f instanceof PropertyIsBetween ? "BETWEEN"
                                                                                                : f instanceof PropertyIsNull ? "ISNULL"
                                                                                                        : f instanceof BBox ? "BBOX"
                                                                                                                : f instanceof Intersects ? "Intersects"
                                                                                                                        : f instanceof Contains ? "Contains"
                                                                                                                                : f instanceof Disjoint ? "Disjoint"
                                                                                                                                        : f instanceof Equals ? "Equals"
                                                                                                                                                : f instanceof Crosses ? "Crosses"
                                                                                                                                                        : f instanceof Touches ? "Touches"
                                                                                                                                                                : f instanceof Overlaps ? "Overlaps"
                                                                                                                                                                        : f instanceof Within ? "Within"
                                                                                                                                                                                : f instanceof PropertyIsIn ? "In"
                                                                                                                                                                                        : f instanceof PropertyIsNotIn ? "Not In"
                                                                                                                                                                                                : "<Unknown>";
    }

    /**
     * @param ex
     * @return op의 문자열 표현
     */
    public static Object getOperatorValue(BinaryExpression ex) {
        // Symbol used by encodeExpression; any other BinaryExpression, a TempBinExp included,
        // throws UnsupportedOperationException.
        String s;
        if (ex instanceof Add) {
            s = "+";
        }
        else if (ex instanceof Subtract) {
            s = "-";
        }
        else if (ex instanceof Multiply) {
            s = "*";
        }
        else if (ex instanceof Divide) {
            s = "/";
        }
        else if (ex instanceof Modular) {
            s = "%";
        }
        else {
            throw new UnsupportedOperationException();
        }

        return s;
    }

    /**
     * @param expr
     * @return
     */
    public static String encodeExpression(Expression expr) {
        // A null expression gives null; otherwise each literal's own value class decides how it is
        // written.
        return (expr != null) ? encodeExpression(null, expr) : null;
    }

    /**
     * @param binding
     * @param expr
     * @return
     */
    public static String encodeExpression(Class<?> binding, Expression expr) {
        // Writes an expression as SQL text. binding, when given, decides how a literal is written
        // in place of the value's own class. Any failure, such as a function without a name, is
        // rethrown as a RuntimeException.
        try {
            StringBuffer sb = new StringBuffer();
            // Arguments are separated by ', ' and written with the same binding as the function.
            if (expr instanceof Function) {
                Function ex = (Function) expr;
                String name = ex.getName();
                if (name == null) throw new IllegalArgumentException();
                sb.append(name);
                Expression[] params = ex.getParameters();

                int index = 0;
                sb.append('(');
                if (params != null) {
                    for (Expression param : params) {
                        // 파라미터의 구분자
                        if (index++ > 0) {
                            sb.append(", ");
                        }
                        sb.append(encodeExpression(binding, param));
                    }
                }
                sb.append(')');
            }
            // 속성명 추출
            else if (expr instanceof PropertyName) {
                PropertyName ex = (PropertyName) expr;
                sb.append('"');
                // A double quote inside the name is doubled: a"b is written "a""b".
                sb.append(String.valueOf(ex.getPropertyName()).replace("\"", "\"\""));
                sb.append('"');
            }
            // 리터럴
            else if (expr instanceof Literal) {
                Literal ex = (Literal) expr;
                Object obj = ex.evaluate(null);
                // Without a binding the value's own class decides; a null value fails here and
                // surfaces through the RuntimeException below.
                if (binding == null) binding = obj.getClass();

                // Numbers are written bare through their text form, e.g. 2 or 123.34.
                if (Number.class.isAssignableFrom(binding)) {
                    sb.append(obj);
                }
                else if (Boolean.class == binding) {
                    // Booleans are written as quoted text, e.g. 'true'.
                    sb.append("'").append(escapeLiteral(obj)).append("'");
                }
                else if (Geometry.class.isAssignableFrom(binding)) {
                    Geometry geo = (Geometry) obj;
                    // A JTS Geometry's text form is WKT, so it is written inside
                    // GeomFromText('...').
                    sb.append("GeomFromText('");
                    sb.append(geo);
                    sb.append("')");
                }
                else {
                    sb.append('\'');
                    sb.append(escapeLiteral(obj));
                    sb.append('\'');
                }

            }
            // 사칙연산
            else if (expr instanceof BinaryExpression) {

                // Arithmetic is written only for a numeric or absent binding.
                if (binding != null && !Number.class.isAssignableFrom(binding)) {
                    throw new RuntimeException();
                }

                BinaryExpression ex = (BinaryExpression) expr;
                sb.append('(');
                // Both sides are written with Number as binding, so each literal inside arithmetic
                // is written bare, and every node is parenthesized: A + B + 2 gives (("A" + "B") +
                // 2).
                sb.append(encodeExpression(Number.class, ex.getExpression1()));
                sb.append(' ');
                sb.append(getOperatorValue(ex));
                sb.append(' ');
                sb.append(encodeExpression(Number.class, ex.getExpression2()));
                sb.append(')');
            }
            return sb.toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 문자열 리터럴 내부의 따옴표와 역슬래시를 처리
     * 
     * @param value
     * @return
     */
    private static String escapeLiteral(Object value) {
        // Prepares text for a single-quoted SQL literal: a quote is doubled, a backslash and the
        // character after it are copied unchanged, and a lone trailing backslash is doubled. it's
        // gives it''s, it\'s stays it\'s, and a\ gives a\\. A null value is written as the text
        // null.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\') {
                if (i + 1 < s.length()) {
                    // Stepping past the escaped character keeps a backslash-quote pair from
                    // becoming a doubled quote.
                    sb.append(ch).append(s.charAt(++i));
                }
                else {
                    sb.append("\\\\");
                }
            }
            else if (ch == '\'') {
                sb.append("''");
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        // Prints the SQL written back from sample expressions and filters, exercising parsing and
        // encoding together.
        try {
            System.out.println(encodeExpression(null, parseExpression("(1234 * (123.34 / 2 + 1))")));
            System.out.println(encodeExpression(null, parseExpression("(1234 * (123 * (234 + 1)))")));
            System.out.println(encodeExpression(null, parseExpression("'test \\'문자열'")));
            System.out.println(encodeExpression(null, parseExpression("\"test 컬럼명\" + 1")));
            System.out.println(encodeExpression(null, parseExpression("A + B + 2")));
            System.out.println(encodeExpression(null, parseExpression("A * (B * (C + D) / E + -1.5) / 2")));
            System.out.println(encodeExpression(null, parseExpression("SUBSTRING(A, B + C, MOD(D * E, 2))")));

            // 필터 테스트
            Filter f = SQLHelper.toFilter("A = B AND (C = D OR E = F AND MOD(1, SUBSTRING(A, 4, 5)) > 1)");
            System.out.println(SQLHelper.toSQL(f));


            f = SQLHelper.toFilter("A IS NULL");
            System.out.println(SQLHelper.toSQL(f));


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
