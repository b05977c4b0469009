/*
 * Base of every location tree node. It holds the parent link, id, local number, search flag and
 * name, all fixed at construction, plus a mutable image URL, opening hours and distance. Each
 * level answers the six id getters for itself and its ancestors and implements accept to drive a
 * NodeVisitor over its subtree.
 */
package com.naver.map.model;

public abstract class Node<Parent extends ContainerNode> {
	public final static String NO_ID = "";
	private final Parent fParent;
	private final String fId;
	private final String fLocalNum;
	private final boolean fSearchTarget;
	private final InternationalName fName;
	private String fImageUrl;
	private String fOpenHours;
	/**
	 * Transient, so Java serialization skips it and it reads back as 0.0.
	 */
	private transient double fDistance;
	
	public Node(Parent parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		fParent = parent;
		fId = id;
		fLocalNum = localNum;
		fSearchTarget = searchTarget;
		fName = name;
	}
	
	public Parent getParent() {
		return fParent;
	}
	
	public String getId() {
		return fId;
	}
	
	public String getLocalNum() {
		return fLocalNum;
	}
	
	public InternationalName getName() {
		return fName;
	}
	
	public boolean isSearchTarget() {
		return fSearchTarget;
	}
	
	public void setImageUrl(String imageUrl) {
		fImageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return fImageUrl;
	}
	
	public void setOpenHours(String openHours) {
		fOpenHours = openHours;
	}
	
	public String getOpenHours() {
		return fOpenHours;
	}
	
	public void setDistance(double distance) {
		fDistance = distance;
	}
	
	public double getDistance() {
		return fDistance;
	}
	
	public abstract String getGroupId();
	public abstract String getComplexId();
	public abstract String getBuildingId();
	public abstract String getZoneId();
	public abstract String getCityId();
	public abstract String getTownId();
	
	/**
	 * Each container level calls the visitor on itself before its children, which gives a
	 * pre-order walk.
	 */
	public abstract void accept(NodeVisitor nv);
}
