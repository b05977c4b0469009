/*
 * Base of every tree level that has children. Its constructor links a new node into the parent's
 * child list, and it supplies null defaults for all the id getters, which each level overrides for
 * itself and its ancestors.
 */
package com.naver.map.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ContainerNode<ParenNode extends ContainerNode, ChildNode extends Node> extends Node {
	private List<ChildNode> fChildren;
	
	public ContainerNode(ContainerNode parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		super(parent, id, localNum, searchTarget, name);
		// Attaches the node to its parent as soon as it is constructed, so building a child is
		// enough to link it. A null parent makes a root.
		if(parent != null) {
			parent.addChild(this);
		}
	}
	
	public ParenNode getParent() {
		// Unchecked cast of the stored parent to this level's declared parent type.
		return (ParenNode) super.getParent(); 
	}
	
	public List<ChildNode> getChildren() {
		// Returns an immutable empty list until the first child is added, so leaves allocate no
		// list.
		return (fChildren == null) ? Collections.emptyList() : fChildren;
	}
	
	public void addChild(ChildNode node) {
		if(fChildren == null) {
			fChildren = new ArrayList<ChildNode>();
		}
		fChildren.add(node);
	}
	
	public String getGroupId() {
		return null;
	};
	
	public String getComplexId() {
		return null;
	};
	
	public String getBuildingId() {
		return null;
	};
	
	public String getZoneId() {
		return null;
	}
	
	public String getCityId() {
		return null;
	};
	
	public String getTownId() {
		return null;
	};
}
