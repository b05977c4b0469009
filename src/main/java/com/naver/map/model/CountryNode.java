/*
 * A country node holds cities under any container parent, and its accept visits the country and
 * then each city subtree in order.
 */
package com.naver.map.model;

public class CountryNode<ParenNode extends ContainerNode> extends ContainerNode<ParenNode, CityNode> {
	
	public CountryNode(ParenNode parent, String id, String localNum, boolean searchTarget, InternationalName name) {
		super(parent, id, localNum, searchTarget, name);
	}
	
	public void accept(NodeVisitor nv) {
		nv.accept(this);
		for(CityNode child: getChildren()) {
			child.accept(nv);
		}
	}
}
