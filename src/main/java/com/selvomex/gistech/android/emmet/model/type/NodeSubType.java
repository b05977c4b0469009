/*
 * Maps stored sub type codes to constants with a linear search over values(). This valueOf(int)
 * sits beside the enum's built-in valueOf(String). An unmatched code returns ksUnknown, so it
 * never throws.
 */
package com.selvomex.gistech.android.emmet.model.type;

/**
 * Sub type of a route network node, the byte after the POI id in the node record (see
 * Node.parse). ksExpress marks an express elevator; any other code is ksUnknown.
 */
public enum NodeSubType {
	ksUnknown(0),
	ksExpress(1);

	private final int code;

	NodeSubType(int code) {
		this.code = code;
	}

	public static NodeSubType valueOf(int code) {
		for (NodeSubType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return ksUnknown;
	}
}
