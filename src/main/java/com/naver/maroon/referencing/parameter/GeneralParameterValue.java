/*
 * Parameter values, single or grouped, expose their defining descriptor.
 */
package com.naver.maroon.referencing.parameter;

public interface GeneralParameterValue {
	GeneralParameterDescriptor getDescriptor();
}
