/*
 * Town node in the node hierarchy: it answers its own id as the town id and its parent city's id
 * as the city id, and null for the group, complex, building and zone ids. A visitor is walked
 * depth-first, seeing the town first and then each group child in turn.
 */
package com.naver.map.model;

import java.util.Iterator;

/**
 * 마을노드
 * 
 */
public class TownNode extends ContainerNode<CityNode, GroupNode> {
    private String fImageURL;

    public TownNode(CityNode parent, String id, String localNum,
	    boolean searchTarget, InternationalName name) {
	super(parent, id, localNum, searchTarget, name);
    }

    public void setImageURL(String imageURL) {
	fImageURL = imageURL;
    }

    public String getImageURL() {
	return fImageURL;
    }

    @Override
    public String getGroupId() {
	return null;
    }

    @Override
    public String getComplexId() {
	return null;
    }

    @Override
    public String getBuildingId() {
	return null;
    }

    @Override
    public String getZoneId() {
	return null;
    }

    @Override
    public String getCityId() {
	return getParent().getId();
    }

    @Override
    public String getTownId() {
	return getId();
    }

    @Override
    public void accept(NodeVisitor nv) {
	nv.accept(this);
	Iterator<GroupNode> iterator = getChildren().iterator();
	while (iterator.hasNext()) {
	    GroupNode child = iterator.next();
	    child.accept(nv);
	}
    }
}
