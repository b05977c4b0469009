/*
 * A visitor with an empty callback for each node level, so subclasses override only the levels
 * they need while the nodes drive the traversal.
 */
package com.naver.map.model;

public abstract class NodeVisitor {
	public void accept(CountryNode cn){}
	
	public void accept(TownNode cn){}
	
	public void accept(GroupNode cn){}
	
	public void accept(ComplexNode cn){}
	
	public void accept(BuildingNode cn){}
	
	public void accept(ZoneNode cn){}
	
	public void accept(CityNode cn){}
}
