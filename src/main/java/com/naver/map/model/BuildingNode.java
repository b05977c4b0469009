/*
 * A building sits in the location tree under a complex and above its zones. It reads every
 * ancestor id by walking parent links upward, and accept visits the building before each zone
 * subtree, depth first.
 */
package com.naver.map.model;

public class BuildingNode extends ContainerNode<ComplexNode, ZoneNode>{
	
	public BuildingNode(ComplexNode parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		super(parent, id, localNum, searchTarget, name);
	}
	
	/**
	 * Walks four parent links up from the building: complex, group, town, then the town's parent,
	 * whose id is returned.
	 */
	public String getCityId() {
		return getParent().getParent().getParent().getParent().getId();
	}
	
	public String getTownId() {
		return getParent().getParent().getParent().getId();
	}
	
	public String getGroupId() {
		return getParent().getParent().getId();
	}
	
	public String getComplexId() {
		return getParent().getId();
	}
	
	public String getBuildingId() {
		return getId();
	}
	
	public String getZoneId() {
		return null;
	}
	
	public void accept(NodeVisitor nv) {
		nv.accept(this);
		for(ZoneNode child: getChildren()) {
			child.accept(nv);
		}
	}
}
