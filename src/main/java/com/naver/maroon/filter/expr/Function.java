/*
 * Calls a function implementation, found by name at evaluation time, with the values its parameter
 * expressions compute for the same feature. Names are kept in a static registry under their
 * US-locale upper case, so lookup, equality and hashing all ignore case. A visitor sees the
 * function first, then each parameter in order.
 */
package com.naver.maroon.filter.expr;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.naver.maroon.filter.expr.functions.Area;
import com.naver.maroon.filter.expr.functions.ArrayOf;
import com.naver.maroon.filter.expr.functions.BitFlag;
import com.naver.maroon.filter.expr.functions.Concat;
import com.naver.maroon.filter.expr.functions.FID;
import com.naver.maroon.filter.expr.functions.GeomFromWKT;
import com.naver.maroon.filter.expr.functions.GetDefaultGeometry;
import com.naver.maroon.filter.expr.functions.IndexOf;
import com.naver.maroon.filter.expr.functions.Length;
import com.naver.maroon.filter.expr.functions.Split;
import com.naver.maroon.filter.expr.functions.Substring;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named function over the values of its parameters. The name is looked up, ignoring case, among
 * the registered implementations only when the function is evaluated, so the parser may also use
 * a Function to carry the values of an IN list.
 */
public class Function extends Expression {

    private static final long serialVersionUID = 6203846071359270151L;

    /**
     * Shared by all Function instances; a ConcurrentHashMap lets registration run while other
     * threads evaluate.
     */
    private static final Map<String, FunctionImpl> FUNCTIONS = new ConcurrentHashMap<String, FunctionImpl>();

    static {
        // Keys are upper-cased on registration, so "CONCAT" and "Concat" would be the same entry.
        registerFunction("CONCAT", new Concat());
        registerFunction("Area", new Area());
        registerFunction("ArrayOf", new ArrayOf());
        registerFunction("BitFlag", new BitFlag());
        registerFunction("FID", new FID());
        registerFunction("GeomFromWKT", new GeomFromWKT());
        // the name SQLHelper writes geometry literals with
        registerFunction("GeomFromText", new GeomFromWKT());
        registerFunction("GetDefaultGeometry", new GetDefaultGeometry());
        registerFunction("IndexOf", new IndexOf());
        registerFunction("Length", new Length());
        registerFunction("Split", new Split());
        registerFunction("Substring", new Substring());
    }

    private String fName;
    private Expression[] fParameters;

    public Function(String name, Expression... parameters) {
        fName = name;
        // Keeps the array itself, so a caller that passes an array rather than separate arguments
        // shares it, and getParameters hands out that same array.
        fParameters = parameters;
    }

    /**
     * Replaces any implementation registered under the same name.
     */
    public static void registerFunction(String name, FunctionImpl impl) {
        // Locale.US keeps the upper-casing independent of the default locale, so a name such as
        // "IndexOf" maps to the same key everywhere.
        FUNCTIONS.put(name.toUpperCase(Locale.US), impl);
    }

    public String getName() {
        return fName;
    }

    public Expression[] getParameters() {
        return fParameters;
    }

    /**
     * Evaluates every parameter with the same feature and hands the values to the implementation.
     * An implementation that throws yields null, so one feature's bad value does not stop the
     * others; a name that nothing is registered under throws IllegalStateException.
     */
    public Object evaluate(Feature feature) {
        // Looked up on every call, so an implementation registered after this Function was built
        // is still found.
        FunctionImpl impl = FUNCTIONS.get(fName.toUpperCase(Locale.US));
        if (impl == null) {
            throw new IllegalStateException("no function registered as " + fName);
        }
        Object[] args = new Object[fParameters.length];
        // Parameters are evaluated outside the try below, so an exception thrown by a parameter
        // reaches the caller; an empty parameter list passes an empty array.
        for (int i = 0; i < args.length; i++) {
            args[i] = fParameters[i].evaluate(feature);
        }
        try {
            return impl.evaluate(feature, args);
        } catch (Exception e) {
            return null;
        }
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
        for (Expression parameter : fParameters) {
            parameter.accept(visitor);
        }
    }

    public int hashCode() {
        // Upper-casing the name matches equalsIgnoreCase in equals, and both array helpers depend
        // on parameter order, so CONCAT(a, b) equals concat(a, b) but not CONCAT(b, a).
        return fName.toUpperCase(Locale.US).hashCode() + Arrays.hashCode(fParameters);
    }

    public boolean equals(Object obj) {
        return obj instanceof Function && fName.equalsIgnoreCase(((Function)obj).fName)
                && Arrays.equals(fParameters, ((Function)obj).fParameters);
    }
}
