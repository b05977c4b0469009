/*
 * Holds the values for a ParameterDescriptorGroup in one list, nested groups included. The
 * constructor creates values from the descriptor up front; parameter and groups then find them by
 * case-insensitive name, and parameter appends a new value when none is present. equals walks this
 * list and looks each name up in both groups.
 */
package com.naver.maroon.referencing.parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParameterValueGroup implements GeneralParameterValue, Serializable {
	private static final long serialVersionUID = 2083494123472556120L;
	
	private List<GeneralParameterValue> fValues = new ArrayList<GeneralParameterValue>();
	private ParameterDescriptorGroup fDescriptor;
	
	public ParameterValueGroup(ParameterDescriptorGroup descriptor) {
		fDescriptor = descriptor;
		Iterator<GeneralParameterDescriptor> iter = descriptor.descriptors().iterator();
		
		while(iter.hasNext()) {
			GeneralParameterDescriptor desc = iter.next();
			
			// Creates at least one value even for optional descriptors: minimum occurs 0 gives 1
			// value, 3 gives 3. A nested group descriptor yields a ParameterValueGroup built by
			// this same constructor.
			int count = Math.max(1, desc.getMinimumOccurs());
			
			while (count > 0) {
				fValues.add(desc.createValue());
				count--;
			}
		}
	}

	public GeneralParameterDescriptor getDescriptor() {
		return fDescriptor;
	}
	
	/**
	 * Returns every nested group with that name in list order, or an empty list when none match.
	 */
	public List<ParameterValueGroup> groups(String name) {
		List<ParameterValueGroup> list = new ArrayList<ParameterValueGroup>();
		
		for(GeneralParameterValue value : fValues) {
			if (value instanceof ParameterValueGroup) {
				if(value.getDescriptor().getName().equalsIgnoreCase(name)) {
					list.add((ParameterValueGroup) value);
				}
			}	
		}
		
		return list;
	}
	
	/**
	 * Returns the first matching value, so with several occurrences of a name only the first is
	 * reachable here.
	 */
	public ParameterValue parameter(String name) {
		Iterator iterator = fValues.iterator();
		GeneralParameterValue value;
		
		while(iterator.hasNext()) {
			value = (GeneralParameterValue) iterator.next();
			
			if (value instanceof ParameterValue) {
				if (value.getDescriptor().getName().equalsIgnoreCase(name)) {
					ParameterValue pv = (ParameterValue) value;
					return pv;
				}
			}
		}
		
		// not yet present: create it from the matching descriptor
		iterator = fDescriptor.descriptors().iterator();
		
		while(iterator.hasNext()) {
			GeneralParameterDescriptor desc = (GeneralParameterDescriptor) iterator.next();
			
			if (desc.getName().equalsIgnoreCase(name)) {
				value = desc.createValue();
				fValues.add(value);
				
				ParameterValue pv = (ParameterValue) value;
				return pv;
			}
		}
		
		throw new RuntimeException("ParameterNotFoundException");
	}
	
	/**
	 * Returns the live list, so removing an entry lets parameter recreate it from the descriptor
	 * on the next lookup.
	 */
	public List<GeneralParameterValue> values() {
		return fValues;
	}

	@Override
	public ParameterValueGroup clone() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		// Only the number of values counts, so groups of equal size share a hash.
		return fValues.size();
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ParameterValueGroup)) {
				return false;
			}

			List<GeneralParameterValue> values = values();
			ParameterValueGroup group = (ParameterValueGroup) obj;
			if (values.size() != group.values().size()) {
				return false;
			}

			for (GeneralParameterValue gpv : this.values()) {
				if (gpv.getDescriptor() instanceof ParameterDescriptorGroup) {
					String name = gpv.getDescriptor().getName();
					// Nested groups are compared pairwise by position; if the other group has
					// fewer with this name, the index error lands in the catch and gives false.
					List<ParameterValueGroup> v1 = this.groups(name);
					List<ParameterValueGroup> v2 = group.groups(name);

					for (int i = 0; i < v1.size(); i++) {
						if (!v1.get(i).equals(v2.get(i))) {
							return false;
						}
					}
				} else {
					String name = gpv.getDescriptor().getName();
					ParameterValue v1 = this.parameter(name);
					// Looking up the other group can append a default value to it when it lacks
					// this name.
					ParameterValue v2 = group.parameter(name);
					
					if (!v1.equals(v2)) {
						return false;
					}
				}
			}

			return true;

		} catch (Exception ex) {
			return false;
		}
	}
}
