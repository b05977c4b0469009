/*
 * Abstract base for datums: adds an optional anchor point description and realization epoch to the
 * name and authority kept by ReferenceSystem, while subclasses supply the WKT form.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.ReferenceSystem;

import java.io.Serializable;
import java.util.Date;

/**
 * abstract datum.
 */
public abstract class Datum extends ReferenceSystem implements Serializable {

	private static final long serialVersionUID = 5430956117831869876L;

	private String fAnchorPoint; // description of anchor point
	private Date fRealizationEpoch; // date this datum was first made available

	/**
	 * Leaves both the anchor point and the realization epoch null.
	 */
	public Datum(String name, Authority auth) {
		this(name, auth, null, null);
	}

	public Datum(String name, Authority auth, String anchorPoint,
			Date realizationEpoch) {
		super(name, auth);
		fAnchorPoint = anchorPoint;
		fRealizationEpoch = realizationEpoch;
	}

	public String getAnchorPoint() {
		return fAnchorPoint;
	}

	public Date getRealizationEpoch() {
		return fRealizationEpoch;
	}
}
