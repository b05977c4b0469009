package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.FilterVisitor;

import java.io.Serializable;

/*
 * Represents an expression that evaluates to true or false.
 *
 */
public interface Filter extends Serializable {
    
    boolean evaluate(Feature feature);
    void accept(FilterVisitor visitor);
    /**
     * Implementations need value equality, because BinaryLogicOperator compares its children in
     * hash sets.
     */
    boolean equals(Object obj);
    int hashCode();
    
}
