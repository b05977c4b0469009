/*
 * Describes a named group of child descriptors, which may be single parameters or nested groups,
 * with its own occurrence bounds. createValue builds a ParameterValueGroup, whose constructor
 * fills in values from the children returned by descriptors().
 */
package com.naver.maroon.referencing.parameter;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;

import java.io.Serializable;
import java.util.List;

public class ParameterDescriptorGroup extends IdentifiedObject implements GeneralParameterDescriptor, Serializable {
	private static final long serialVersionUID = 4825774125368989908L;
	
	private List<GeneralParameterDescriptor> fParamDescriptors;
	private int fMinOccurs;
	private int fMaxOccurs;
	
	public ParameterDescriptorGroup(String name, Authority auth, List<GeneralParameterDescriptor> paramDescriptors, int minOccurs, int maxOccurs) {
		super(name, auth);
		
		fParamDescriptors = paramDescriptors;
		fMinOccurs = minOccurs;
		fMaxOccurs = maxOccurs;
	}
	
	@Override
	public ParameterValueGroup createValue() {
		ParameterValueGroup pvg = new ParameterValueGroup(this);
		return pvg;
	}

	/**
	 * Returns the first child whose name matches ignoring case, so "Scale" finds "scale"; with no
	 * match it throws a RuntimeException.
	 */
	public GeneralParameterDescriptor descriptor(String name) {
		for(GeneralParameterDescriptor desc : fParamDescriptors) {
			if(desc.getName().equalsIgnoreCase(name)) {
				return desc;
			}
		}
		
		throw new RuntimeException("ParameterNotFoundException");
	}
	
	/**
	 * Returns the very list given to the constructor, so changes to it show in later lookups and
	 * value groups.
	 */
	public List<GeneralParameterDescriptor> descriptors() {
		return fParamDescriptors;
	}
	
	public int getMaximumOccurs() {
		return fMaxOccurs;
	}

	public int getMinimumOccurs() {
		return fMinOccurs;
	}
	
	public String toWKT() throws UnsupportedOperationException {
		return null;
	}
}
