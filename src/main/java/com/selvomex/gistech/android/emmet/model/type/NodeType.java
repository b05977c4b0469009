/*
 * Decodes a node type code with a linear scan of values(). This valueOf(int) sits beside the
 * enum's built-in valueOf(String). Unmatched codes, such as 7 or -1, return kUnknown instead of
 * throwing.
 */
package com.selvomex.gistech.android.emmet.model.type;

/**
 * Type of a route network node, stored as one byte in the node record (see Node.parse). The codes
 * are the ones the route library writes; any other code is kUnknown.
 */
public enum NodeType {
	kUnknown(0),
	kInStairNode(1),
	kInElevatorNode(2),
	kInEscalatorNode(3),
	kDoor(4),
	kInEnterBuildNode(5),
	kInEnterOtherBuildNode(6);

	private final int code;

	NodeType(int code) {
		this.code = code;
	}

	public static NodeType valueOf(int code) {
		for (NodeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return kUnknown;
	}
}
