/*
 * A complex node sits in the location tree between a group and its buildings. It adds an optional
 * geometry and a Nips flag that starts true. Ancestor ids come from parent hops: one for the
 * group, two for the town and three for the city. Visiting covers the complex, then each building
 * subtree in order.
 */
package com.naver.map.model;

import com.vividsolutions.jts.geom.Geometry;

public class ComplexNode extends ContainerNode<GroupNode, BuildingNode>{
	private Geometry fGeometry;
	/**
	 * Starts true, and only setNipsSupported changes it.
	 */
	private boolean fNipsSupported = true;
	
	public ComplexNode(GroupNode parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		super(parent, id, localNum, searchTarget, name);
	}
	
	public boolean isNipsSupported() {
		return fNipsSupported;
	}
	
	public void setNipsSupported(boolean b) {
		fNipsSupported = b;
	}
	
	public void setGeometry(Geometry geometry) {
		fGeometry = geometry;
	}
	
	public Geometry getGeometry() {
		return fGeometry;
	}
	
	public String getGroupId() {
		return getParent().getId();
	}
	
	public String getComplexId() {
		return getId();
	}
	
	public String getBuildingId() {
		return null;
	}
	
	public String getZoneId() {
		return null;
	}
	
	public String getTownId() {
		return getParent().getParent().getId();
	}
	
	public String getCityId() {
		return getParent().getParent().getParent().getId();
	}
	
	public void accept(NodeVisitor nv) {
		nv.accept(this);
		for(BuildingNode child: getChildren()) {
			child.accept(nv);
		}
	}
}
