package com.naver.maroon.filter;

/**
 * Marker interface of the filters that test geometries.
 */
public interface SpatialOperator extends Filter {
}
