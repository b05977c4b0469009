/*
 * A group node sits between a town and its complexes and carries a data hash and a size fixed at
 * construction. Town and city ids come from one and two parent hops. Visiting covers the group,
 * then each complex subtree in order.
 */
package com.naver.map.model;

public class GroupNode extends ContainerNode<TownNode, ComplexNode>{
	private final String fDataHash;
	private final long fSize;
	
	public GroupNode(TownNode parent, String id, String localNum, boolean searchTarget, InternationalName name, String dataHash, long size) {
		super(parent, id, localNum, searchTarget, name);
		fDataHash = dataHash;
		fSize = size;
	}
	
	public String getDataHash() {
		return fDataHash;
	}
	
	public long getDataSize() {
		return fSize;
	}
	
	public String getGroupId() {
		return getId();
	}
	
	public String getComplexId() {
		return null;
	}
	
	public String getBuildingId() {
		return null;
	}
	
	public String getZoneId() {
		return null;
	}
	
	public String getCityId() {
		return getParent().getParent().getId();
	}
	
	public String getTownId() {
		return getParent().getId();
	}
	
	public void accept(NodeVisitor nv) {
		nv.accept(this);
		for(ComplexNode child: getChildren()) {
			child.accept(nv);
		}
	}
}
