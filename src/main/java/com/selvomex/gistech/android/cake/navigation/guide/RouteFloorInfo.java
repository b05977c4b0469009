/*
 * Describes one floor segment of a route: its link index ranges, the floor data read from a node,
 * the node types at both ends, and a toGo flag. setStartIndex and setEndIndex set routeIndex,
 * pathIndex and guideIndex together, so guideIndex can be narrowed only after setEndIndex has run.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

public class RouteFloorInfo {
	public int routeFloorIndex = 0;			// 현재 경로상에서 몇번째 층 정보인지
	public int clxIndex = 0;				// 현재 층의 파일 고유 번호
	public int cZOrder = 0;
	public int floorStringIndex = 0;
	public String floor = "";
	public int bzOrder = 0;					// 시작 층
	public int bzOrderEnd = 0;				// 끝 층
	public int zoneId = 0;
	public boolean toGo = true;
	/**
	 * Stored inverted: 0 means an escalator pass floor and 1 means not. Only setEscalatorPassFloor
	 * changes it.
	 */
	private int escalatorPassFloor = 0;
	
	public RouteIndex routeIndex;			// 전체 경로 상에서의 현재 층의 시작 ~ 끝 정보
	public RouteIndex pathIndex;
	public RouteIndex guideIndex;			// 안내용으로 조정된 현재 층의 시작 ~ 끝 정보
	
	public RouteNode routeNode;				// 현재 층의 노드 정보
	
	public RouteFloorInfo () {
		this.toGo = true;
		
		this.routeIndex = new RouteIndex();
		this.pathIndex = new RouteIndex();
		this.guideIndex = new RouteIndex();
		this.routeNode = new RouteNode();
	}
	
	public class RouteIndex {
		public int start = 0;
		public int end = 0;
		public RouteIndex () {
			start = 0;
			end = 0;
		}
	}
	
	public class RouteNode {
		public NodeType start = NodeType.kUnknown;
		public NodeType end = NodeType.kUnknown;
		public RouteNode() {
			this.start = NodeType.kUnknown;
			this.end = NodeType.kUnknown;
		}
	}
	
	/**
	 * Marks a pass floor when both ends are escalator nodes and the span is under four steps. For
	 * example, start 5 and end 8 give 3, a pass floor, while end 9 does not.
	 */
	public void setEscalatorPassFloor () {
		this.escalatorPassFloor = 1;
		if (NodeType.kInEscalatorNode == this.routeNode.start &&
			NodeType.kInEscalatorNode == this.routeNode.end) {
			if (4 > this.routeIndex.end - this.routeIndex.start) {
				this.escalatorPassFloor = 0;
			}
		}
	}
	
	public boolean isEscalatorPassFloor () {
		return (0 == this.escalatorPassFloor) ? true : false;
	}
	
	/**
	 * bzOrderEnd starts equal to bzOrder until the caller stores the end node's value.
	 */
	public void setNodeInfo (Node node) {
		this.bzOrder = node.getBzOrder();
		this.bzOrderEnd = this.bzOrder;
		this.cZOrder = node.getCzOrder();
		this.floorStringIndex = node.getFloorIndex();
		this.zoneId = node.getZid();
	}
	
	public void setStartIndex (int clxIndex, int index) {
		this.clxIndex = clxIndex;
		this.routeIndex.start = index;
		this.pathIndex.start = index;
		this.guideIndex.start = index;
	}
	
	public void setEndIndex (int index) {
		this.routeIndex.end = index;
		this.pathIndex.end = index;
		this.guideIndex.end = index;
	}
}
