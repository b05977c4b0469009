/*
 * Leaf node for a zone under a building. It links itself into a non-null parent on construction
 * and reads its other ids by climbing the ancestors: building, complex, group, town, then city. A
 * visitor sees only this node.
 */
package com.naver.map.model;

public class ZoneNode extends Node<BuildingNode> {
    /** 기본층 */
    private int fDefaultComplexZOrder;

    public ZoneNode(BuildingNode parent, String id, String localNum,
	    boolean searchTarget, InternationalName name) {
	super(parent, id, localNum, searchTarget, name);

	if (parent != null) {
	    parent.addChild(this);
	}
    }

    public void setDefaultComplexZOrder(int defaultComplexZOrder) {
	fDefaultComplexZOrder = defaultComplexZOrder;
    }

    public int getDefaultComplexZOrder() {
	return fDefaultComplexZOrder;
    }

    @Override
    public String getGroupId() {
	// Three levels up: building, then complex, then group.
	return getParent().getParent().getParent().getId();
    }

    @Override
    public String getComplexId() {
	return getParent().getParent().getId();
    }

    @Override
    public String getBuildingId() {
	return getParent().getId();
    }

    @Override
    public String getZoneId() {
	return getId();
    }

    @Override
    public String getCityId() {
	return getParent().getParent().getParent().getParent()
		.getParent().getId();
    }

    @Override
    public String getTownId() {
	return getParent().getParent().getParent().getParent().getId();
    }

    @Override
    public void accept(NodeVisitor nv) {
	nv.accept(this);
    }
}
