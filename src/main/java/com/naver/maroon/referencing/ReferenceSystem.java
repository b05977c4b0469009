/*
 * Adds no state or behaviour to IdentifiedObject, only a common supertype.
 */
package com.naver.maroon.referencing;

import java.io.Serializable;

/**
 * system that positions are referred to: a datum or a coordinate reference system.
 */
public abstract class ReferenceSystem extends IdentifiedObject implements Serializable {

	private static final long serialVersionUID = -6117318745870214428L;

	public ReferenceSystem(String name, Authority auth) {
		super(name, auth);
	}
}
