/*
 * Callable function body that computes a value from a feature and already evaluated arguments, and
 * may throw.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;

public interface FunctionImpl {

    public Object evaluate(Feature feature, Object[] args) throws Exception;
}
