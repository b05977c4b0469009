/*
 * Marker subtype of SpatialOperator with no members of its own.
 */
package com.naver.maroon.filter;

public interface BoundedSpatialOperator extends SpatialOperator {
}
