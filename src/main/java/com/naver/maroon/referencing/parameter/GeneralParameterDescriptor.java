/*
 * Shared contract letting single and grouped parameter descriptors create their matching values.
 */
package com.naver.maroon.referencing.parameter;

import com.naver.maroon.referencing.Authority;

public interface GeneralParameterDescriptor<T> {
	GeneralParameterValue createValue();

	Authority getAuthority();

	int getMinimumOccurs();

	String getName();
}
