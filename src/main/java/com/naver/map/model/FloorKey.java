/*
 * A value key made of a group z-order and a complex z-order, compared field by field.
 */
package com.naver.map.model;

public class FloorKey {

	private final int fGroupZOrder;
	private final int fComplexZOrder;

	public FloorKey(int groupZOrder, int complexZOrder) {
		fGroupZOrder = groupZOrder;
		fComplexZOrder = complexZOrder;
	}

	public int getGroupZOrder() {
		return fGroupZOrder;
	}

	public int getComplexZOrder() {
		return fComplexZOrder;
	}
	
	@Override
	public int hashCode() {
		// This equals complexZOrder * (groupZOrder + 1). For example, (2, 3) and (8, 1) both give
		// 9, and every key with complex z-order 0 hashes to 0.
		return (fGroupZOrder * fComplexZOrder + fComplexZOrder);
	}
	
	@Override
	public boolean equals(Object obj) {
		FloorKey fk = (FloorKey)obj;
		return (fGroupZOrder == fk.fGroupZOrder && fComplexZOrder == fk.fComplexZOrder);
	}
}
