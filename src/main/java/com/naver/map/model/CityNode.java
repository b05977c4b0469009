/*
 * A city node compares, hashes and sorts by id alone, so two instances with the same id are equal
 * in sets and maps and sort in string order of their ids. It answers only its own city id, and
 * every other id getter returns null. Visiting is depth first over its towns.
 */
package com.naver.map.model;

public class CityNode extends ContainerNode<ContainerNode, TownNode> implements Comparable<CityNode> {
	
	public CityNode(ContainerNode parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		super(parent, id, localNum, searchTarget, name);
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null as well as for other node types, so both return false here.
		if (o instanceof CityNode == false) {
			return false;
		}
		return getId().equals(((CityNode)o).getId());
	}
	
	@Override
	public int compareTo(CityNode o) {
		return getId().compareTo(o.getId());
	}
	
	@Override
	public String getGroupId() {
		return null;
	};
	
	@Override
	public String getComplexId() {
		return null;
	};
	
	@Override
	public String getBuildingId() {
		return null;
	};
	
	@Override
	public String getZoneId() {
		return null;
	}
	
	@Override
	public String getCityId() {
		return getId();
	}
	
	@Override
	public String getTownId() {
		return null;
	};
	
	@Override
	public void accept(NodeVisitor nv) {
		nv.accept(this);
		for(TownNode child: getChildren()) {
			child.accept(nv);
		}
	}
}
