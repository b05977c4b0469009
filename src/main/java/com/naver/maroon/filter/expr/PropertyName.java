/*
 * Reads one named property from the feature being evaluated; equality and hashing use only the
 * name.
 */
package com.naver.maroon.filter.expr;

import com.naver.maroon.feature.Feature;

/**
 * The value of a feature's property. The name is matched exactly, so case counts.
 */
public class PropertyName extends Expression {

    private static final long serialVersionUID = -2561302846139208125L;

    private String fPropertyName;

    public PropertyName(String propertyName) {
        fPropertyName = propertyName;
    }

    public String getPropertyName() {
        return fPropertyName;
    }

    /**
     * A missing property, or a null feature, yields null.
     */
    public Object evaluate(Feature feature) {
        // The null check comes first, so a filter can be evaluated with no feature at all.
        return feature == null ? null : feature.getObject(fPropertyName, null);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public int hashCode() {
        return fPropertyName.hashCode();
    }

    public boolean equals(Object obj) {
        // The comparison is case-sensitive, unlike Function names: PropertyName("Name") and
        // PropertyName("name") are different.
        return obj instanceof PropertyName
                && fPropertyName.equals(((PropertyName)obj).fPropertyName);
    }
}
