/*
 * Splits a recommended route's link list into per-floor segments and answers floor queries during
 * guidance. makeFloorInfo must run first. It clears all state, walks the links, and reads nodes
 * and links from the shared Route instance. It closes a segment whenever the file index or cZOrder
 * changes, then trims each segment's guideIndex around escalators, elevators and short POI stubs.
 * The query methods find segments by file index, cZOrder and link index through getFloorInfo, and
 * use each segment's toGo flag to track floors already behind.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import android.graphics.Point;

import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

import java.util.ArrayList;

public class RouteFloorData {
	/**
	 * These are the segments in route order, and each one's routeFloorIndex equals its position
	 * here. floorCount copies the size only when makeFloorInfo ends, and every lookup is bounded
	 * by it.
	 */
	private ArrayList<RouteFloorInfo> routeFloor = new ArrayList<RouteFloorInfo>();
	private int floorCount = 0;
	
	/**
	 * Holds link ids added through addDiscardLink, with discardCount kept equal to the list size.
	 * makeFloorInfo empties both.
	 */
	private ArrayList<Integer> discardLinks = new ArrayList<Integer>();
	private int discardCount = 0;

	private Route network;

	public RouteFloorData() {
		this.network = Route.getInstance();
	}
	
	/**
	 * Finds the segment for the current floor, then reports whether any later segment has the
	 * target cZOrder. It returns false once the current segment's toGo is cleared, and it does not
	 * compare the file indexes of later segments.
	 */
	public boolean isRouteInForwardFloor (int clxIndex, int cZOrder, int cZOrderCurrent, int routeIndex) {
		RouteFloorInfo routeFloorInfo = null;
		boolean findNextFloor = false;
		routeFloorInfo = this.getFloorInfo(null, clxIndex, cZOrderCurrent, routeIndex, 0, 0);
		if (routeFloorInfo != null) {
			for (int i = routeFloorInfo.routeFloorIndex + 1; i < this.routeFloor.size(); i++) {
				if (this.getFloorData(i).cZOrder == cZOrder && routeFloorInfo.toGo) {
					findNextFloor = true;
					break;
				}
			}
		}
		return findNextFloor;	
	}
	
	/**
	 * Returns the cZOrder of the segment right after the current one. It returns the given cZOrder
	 * when the floor is not found or is the last segment.
	 */
	public int getNextFloor (int clxIndex, int cZOrder, int routeIndex) {
		RouteFloorInfo routeFloorInfo = null;
		routeFloorInfo = this.getFloorInfo(null, clxIndex, cZOrder, routeIndex, 0, 0);
		if (routeFloorInfo == null) {
			return cZOrder;
		} else {
			if (routeFloorInfo.routeFloorIndex + 1 < this.floorCount) {
				return this.getFloorData(routeFloorInfo.routeFloorIndex + 1).cZOrder;
			} else {
				return cZOrder;
			}
		}
	}
	
	/**
	 * Clears toGo on segments 0 to index-1 and leaves the segment at index marked to go. index
	 * must not exceed the segment count.
	 */
	public void setRouteFloorPassed (int index) {
		if (this.routeFloor != null) {
			for (int i = 0; i < index; i++) {
				this.routeFloor.get(i).toGo = false;
			}
		}
	}
	
	/**
	 * Resolves the file id to its index and marks every segment before the matching one as passed.
	 * Nothing changes when no segment matches.
	 */
	public void setRouteFloorPassed (String clxId, int cZOrder, int routeIndex) {
		int clxIndex = this.network.getClxIndex(clxId);
		RouteFloorInfo routeFloorInfo = null;
		routeFloorInfo = this.getFloorInfo(null, clxIndex, cZOrder, routeIndex, 0, 0);
		if (routeFloorInfo != null) {
			this.setRouteFloorPassed(routeFloorInfo.routeFloorIndex);
		}
	}
	
	private void resetData () {
		this.discardCount = 0;
		this.discardLinks = null;
		this.discardLinks = new ArrayList<Integer>();
		this.floorCount = 0;
		this.routeFloor = null;
		this.routeFloor = new ArrayList<RouteFloorInfo>();
	}

	/**
	 * Rebuilds all segments from the route's path list; an empty list leaves zero segments.
	 * Example: links on floors A,A,B,B,B give segments [0..1] and [2..4].
	 */
	public void makeFloorInfo (RouteResult.RouteRecommend route) {
		Node node=null;
		Clx clx=null;
		int i, linkCount;

		this.resetData();

		linkCount = route.getPath().size();
		if (1 <= linkCount) {
			RouteFloorInfo floorInfo = new RouteFloorInfo();

			for (i = 0; i < linkCount; i++) {
				Link link=null;
				RouteResult.Path path = route.getPath().get(i);

				// This node, read for link i through getNodeIndexStart, decides by its file index
				// and cZOrder whether link i still belongs to the open segment.
				node = Node.parse(this.network.readNode(path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN()))); 
				if (i == 0) {
					floorInfo.setStartIndex(path.getB(), i);
					floorInfo.setNodeInfo(node);
					clx = this.network.readClxCache(floorInfo.clxIndex);
					floorInfo.floor = clx.floorIndexToFullFloor(floorInfo.floorStringIndex);
					// When the route starts at a POI node with fewer than two links and the first
					// link is under 500 long, guidance starts at link 1 and skips that stub.
					if (node.getPoiId() != -1 && i + 1 < linkCount && 
						node.getLinks().length < 2) {
						link = this.network.readLinkCache(path.getB(), path.getL());
						if (link.getLength() < 500) {
							floorInfo.guideIndex.start = i + 1;
						}
					}
				}
				// 층(또는 파일)이 바뀌거나 마지막 링크이면 현재 층 정보를 마무리
				if (floorInfo.clxIndex != path.getB() || floorInfo.cZOrder != node.getCzOrder() || i == linkCount - 1) {
					// Only the final link reaches here while still on the open floor, so it is
					// included. On a floor change, link i belongs to the next floor and the
					// segment ends at i-1.
					if (floorInfo.clxIndex == path.getB() && floorInfo.cZOrder == node.getCzOrder()) {
						floorInfo.setEndIndex(i);
					} else {
						floorInfo.setEndIndex(i - 1);
					}
					// On a floor change this is the type of the next floor's first node, which
					// tells the segment that it ends at an escalator or elevator.
					floorInfo.routeNode.end = node.getType();
					// This runs after setEndIndex, which overwrites guideIndex.end. For a segment
					// entered by escalator, guidance skips the escalator link. If the next link is
					// under 300 long and the one after it is within 10 in angle of the escalator
					// link, one more link is skipped. The first segment never gets here because
					// its routeNode.start stays kUnknown.
					if (NodeType.kInEscalatorNode == floorInfo.routeNode.start &&
						floorInfo.routeIndex.start < floorInfo.routeIndex.end) {
						floorInfo.guideIndex.start = floorInfo.routeIndex.start + 1;
						if (floorInfo.guideIndex.start + 1 < floorInfo.routeIndex.end) {
							RouteResult.Path pathEscalator = route.getPath().get(floorInfo.routeIndex.start);
							int angleEscalator1 = RouteSupport.getLinkAngle(pathEscalator); 
							pathEscalator = route.getPath().get(floorInfo.guideIndex.start);
							link = this.network.readLinkCache(floorInfo.clxIndex, pathEscalator.getL());
							if (link.getLength() < 300) {
								pathEscalator = route.getPath().get(floorInfo.guideIndex.start + 1);
								int angleEscalator2 = RouteSupport.getLinkAngle(pathEscalator);
								if (Coord.gapAngle(angleEscalator1, angleEscalator2) < 10) {
									floorInfo.guideIndex.start += 1;
								}
							}
						}
					}
					// For a segment entered by elevator, walks forward from the elevator link.
					// Guidance starts at the first link within 10 in angle of that link, or at the
					// first whose N-end node has no elevator-type neighbour. The lengths of links
					// passed add up, and the walk stops past 1500.
					if (NodeType.kInElevatorNode == floorInfo.routeNode.start &&
						floorInfo.routeIndex.start < floorInfo.routeIndex.end) {
						floorInfo.guideIndex.start = floorInfo.routeIndex.start + 1;
						int elevatorDistance = 0;
						int elevatorAngle = 0;
						for (int e = floorInfo.routeIndex.start; e <= floorInfo.routeIndex.end; e++) {
							RouteResult.Path pathElevator = route.getPath().get(e);
							link = this.network.readLinkCache(floorInfo.clxIndex, pathElevator.getL());
							int currentAngle = RouteSupport.getLinkAngle(pathElevator);;
							if (floorInfo.routeIndex.start == e) {
								elevatorAngle = currentAngle;
							} else {
								if (Coord.gapAngle(elevatorAngle, currentAngle) < 10) {
									floorInfo.guideIndex.start = e;
									break;
								} else {
									// Looks at the far endpoint, other than N, of each link at
									// this node. If none is an elevator node, the route has left
									// the elevator area.
									Node nodeElevatorConnect = this.network.readNodeCache(pathElevator.getB(), pathElevator.getN());
									boolean findElevatorConnect = false;
									for (int el = 0; el < nodeElevatorConnect.getLinks().length; el++) {
										Link linkElevatorConnect = this.network.readLinkCache(nodeElevatorConnect.getLinks()[el].getClxIdIndex(), nodeElevatorConnect.getLinks()[el].getIdLink());
										int nodeIdElevatorConnect = linkElevatorConnect.getIdNodeStart();
										if (linkElevatorConnect.getIdNodeStart() == pathElevator.getN())
											nodeIdElevatorConnect = linkElevatorConnect.getIdNodeEnd();
										Node nodeElevatorConnectNext = this.network.readNodeCache(nodeElevatorConnect.getLinks()[el].getClxIdIndex(), nodeIdElevatorConnect);
										if (NodeType.kInElevatorNode == nodeElevatorConnectNext.getType()) {
											findElevatorConnect = true;
										}
									}
									if (!findElevatorConnect) {
										floorInfo.guideIndex.start = e;
										break;
									} else {
										elevatorDistance += link.getLength();
									}
								}
							}
							if (1500 < elevatorDistance) break;
						}
					}
					
					// Mirrors the escalator start case: guidance ends one link before the exit
					// escalator link. It ends one link earlier still when that link is under 300
					// long and the one before it is within 10 in angle of the escalator link.
					if (NodeType.kInEscalatorNode == floorInfo.routeNode.end &&
						floorInfo.guideIndex.start < floorInfo.routeIndex.end) {
						floorInfo.guideIndex.end = floorInfo.routeIndex.end - 1;
						if (floorInfo.guideIndex.start < floorInfo.guideIndex.end - 1) {
							RouteResult.Path pathEscalator = route.getPath().get(floorInfo.routeIndex.end);
							int angleEscalator1 = RouteSupport.getLinkAngle(pathEscalator);
							pathEscalator = route.getPath().get(floorInfo.guideIndex.end);
							link = this.network.readLinkCache(floorInfo.clxIndex, pathEscalator.getL());
							if (link.getLength() < 300) {
								pathEscalator = route.getPath().get(floorInfo.guideIndex.end - 1);
								int angleEscalator2 = RouteSupport.getLinkAngle(pathEscalator);
								if (Coord.gapAngle(angleEscalator1, angleEscalator2) < 10) {
									floorInfo.guideIndex.end -= 1;
								}
							}
						}
					}
					if (NodeType.kInElevatorNode == floorInfo.routeNode.end &&
						floorInfo.guideIndex.start < floorInfo.routeIndex.end) {
						RouteResult.Path pathGoal = route.getPath().get(floorInfo.routeIndex.end);
						Node nodeGoal = Node.parse(this.network.readNode(pathGoal.getB(), RouteSupport.getNodeIndexStart(pathGoal.getB(), pathGoal.getL(), pathGoal.getN()))); 
						// If the goal node at the elevator is a POI with more than one link, the
						// whole segment stays in guidance. Otherwise the end is trimmed by walking
						// backward.
						if (nodeGoal.getPoiId() != -1 && 1 < nodeGoal.getLinks().length) {
							floorInfo.guideIndex.end = floorInfo.routeIndex.end;
						} else {
							floorInfo.guideIndex.end = floorInfo.routeIndex.end - 1;
							int elevatorDistance = 0;
							int elevatorAngle = 0;
							// Walks backward from the segment end and stops at the first of these:
							// a link longer than 600, a link whose far node touches no elevator
							// node, or a link within 10 in angle of the last link. Past 1500 of
							// summed length it keeps routeIndex.end - 1.
							for (int e = floorInfo.routeIndex.end; e >= floorInfo.guideIndex.start; e--) {
								RouteResult.Path pathElevator = route.getPath().get(e);
								link = this.network.readLinkCache(floorInfo.clxIndex, pathElevator.getL());
								if (600 < link.getLength()) {
									floorInfo.guideIndex.end = e;
									break;
								}
								if (e != floorInfo.routeIndex.end) {
									int backNode = link.getIdNodeStart();
									if (backNode == pathElevator.getN()) backNode = link.getIdNodeEnd();
									Node nodeConnect = this.network.readNodeCache(floorInfo.clxIndex, backNode);
									int nodeConnectLinkCount = nodeConnect.getLinks().length;
									boolean findNodeElevator = false;
									for (int n = 0; n < nodeConnectLinkCount; n++) {
										Link linkConnect = this.network.readLinkCache(nodeConnect.getLinks()[n].getClxIdIndex(), nodeConnect.getLinks()[n].getIdLink());
										Node nodeStart = this.network.readNodeCache(nodeConnect.getLinks()[n].getClxIdIndex(), linkConnect.getIdNodeStart());
										if (NodeType.kInElevatorNode == nodeStart.getType()) {
											findNodeElevator = true;
											break;
										}
										Node nodeEnd = this.network.readNodeCache(nodeConnect.getLinks()[n].getClxIdIndex(), linkConnect.getIdNodeEnd());
										if (NodeType.kInElevatorNode == nodeEnd.getType()) {
											findNodeElevator = true;
											break;
										}
									}
					
									if (!findNodeElevator) {
										floorInfo.guideIndex.end = e;
										break;
									}
								}
								int currentAngle = RouteSupport.getLinkAngle(pathElevator);;
								if (floorInfo.routeIndex.end == e) {
									elevatorAngle = currentAngle;
								} else {
									if (Coord.gapAngle(elevatorAngle, currentAngle) < 10) {// 꺽어지는 방향
										floorInfo.guideIndex.end = e;
										break;
									} else {
										elevatorDistance += link.getLength();
									}
								}
								if (1500 < elevatorDistance) break;
							}
						}
					}
					// On the final link, a goal POI node with fewer than two links, reached by a
					// link under 500 long, is left out by ending guidance at i-1. This applies
					// only while i-1 is not before guideIndex.start.
					if (i == linkCount - 1) {
						Node nodeLast = Node.parse(this.network.readNode(path.getB(), path.getN()));
						if (nodeLast.getPoiId() != -1 && floorInfo.guideIndex.start <= i - 1 && 
							nodeLast.getLinks().length < 2) {
							Link linkGoal = this.network.readLinkCache(path.getB(), path.getL());
							if (linkGoal.getLength() < 500) {
								floorInfo.guideIndex.end = i - 1;
							}
						}
					}
					
					floorInfo.setEscalatorPassFloor();
					floorInfo.routeFloorIndex = this.routeFloor.size();
					
					RouteResult.Path pathLast = route.getPath().get(floorInfo.routeIndex.end);
					Node nodeLast = Node.parse(this.network.readNode(pathLast.getB(), pathLast.getN()));
					floorInfo.bzOrderEnd = nodeLast.getBzOrder();
				
					// Stores the finished segment and opens the next one at link i with the node
					// just read, so its routeNode.start carries that node's type.
					this.routeFloor.add(floorInfo);
					floorInfo = null;
					floorInfo = new RouteFloorInfo();
					floorInfo.setStartIndex(path.getB(), i);
					floorInfo.setNodeInfo(node);
					clx = this.network.readClxCache(floorInfo.clxIndex);
					floorInfo.floor = clx.floorIndexToFullFloor(floorInfo.floorStringIndex);
					floorInfo.routeNode.start = node.getType();
				}
			}
			// A floor change on the final link leaves an open segment holding only that link, and
			// it is stored here without guide trimming. Example: floors A,A,A,A,B store [0..3] in
			// the loop and [4..4] here.
			if (linkCount > 0 && this.routeFloor.size() > 0) {
				int lastIndex = this.routeFloor.size() - 1;
				if (this.routeFloor.get(lastIndex).routeIndex.end != linkCount - 1) {
					floorInfo.setEndIndex(linkCount - 1);
					floorInfo.setEscalatorPassFloor();
					floorInfo.routeFloorIndex = this.routeFloor.size();
					RouteResult.Path pathLast = route.getPath().get(floorInfo.routeIndex.end);
					Node nodeLast = Node.parse(this.network.readNode(pathLast.getB(), pathLast.getN()));
					floorInfo.bzOrderEnd = nodeLast.getBzOrder();
					this.routeFloor.add(floorInfo);
				}			
			}
			this.floorCount = this.routeFloor.size();
		}
		node = null;
		clx = null;
	}
	
	/**
	 * Matches segments by cZOrder and file index, and returns the only match when there is one.
	 * With several matches, a non-negative routeIndex picks the segment whose link range contains
	 * it. A negative routeIndex picks the segment with a link nearest to (x, y), which needs
	 * selectedRoute. If nothing matches, the result is null.
	 */
	public RouteFloorInfo getFloorInfo (RouteResult.RouteRecommend selectedRoute, int clxIndex, int cZOrder, int routeIndex, int x, int y) {
		RouteFloorInfo floorData = null;
		ArrayList<Integer> findIndex = new ArrayList<Integer>(); 
		for (int i = 0; i < this.floorCount; i++) {
			if (this.routeFloor.get(i).cZOrder == cZOrder && this.routeFloor.get(i).clxIndex == clxIndex) {
				findIndex.add(i);
			}
		}
		if (1 == findIndex.size()) {
			floorData = this.getFloorData(findIndex.get(0));
		} else if (1 < findIndex.size()) {
			if (-1 < routeIndex) {
				for (int i = 0; i < findIndex.size(); i++) {
					RouteFloorInfo routeFloorInfo = this.getFloorData(findIndex.get(i));
					if (routeFloorInfo.routeIndex.start <= routeIndex && routeIndex <= routeFloorInfo.routeIndex.end) {
						return this.getFloorData(findIndex.get(i));
					}
				}
			} else {
				// 같은 층이 여러 번 나오면 좌표에서 가장 가까운 구간의 층을 선택
				int minIndex = 0, minDistance = Integer.MAX_VALUE, findDistance;
				for (int i = 0; i < findIndex.size(); i++) {
					int minFloorDistance = Integer.MAX_VALUE;
					RouteFloorInfo routeFloorInfo = this.getFloorData(findIndex.get(i));
					for (int j = routeFloorInfo.routeIndex.start; j <= routeFloorInfo.routeIndex.end; j++) {
						RouteResult.Path path = selectedRoute.getPath().get(j);
						Link link = this.network.readLinkCache(path.getB(), path.getL());
						Point[] knots = link.getKnots();
						DPoint ptResult = new DPoint();
						// Projects onto the straight line between the link's first and last knots,
						// not onto each part of the polyline.
						ptResult = Coord.Projection (knots[0].x, knots[0].y, knots[knots.length - 1].x, knots[knots.length - 1].y, x, y);
						findDistance = RouteSupport.distance(x, y, (int)ptResult.x, (int)ptResult.y,1,1);
						if (findDistance < minFloorDistance) minFloorDistance = findDistance;
					}
					// Strict comparison keeps the earliest segment when distances are equal.
					if (minFloorDistance < minDistance) {
						minDistance = minFloorDistance;
						minIndex = i;
					}
				}
				if (minDistance != Integer.MAX_VALUE) {
					return this.getFloorData(findIndex.get(minIndex));
				}
			}
		}
		return floorData;
	}
	
	public RouteFloorInfo getFloorData(int index) {
		if (0 <= index && this.floorCount > index) {
			return this.routeFloor.get(index);
		}
		return null;
	}
	
	public int getCount(){
		return this.floorCount;
	}
	
	/**
	 * Reports a discarded link only within distance 500. Beyond that, or with an empty list, it
	 * returns false without searching.
	 */
	public boolean isDiscardLink (int link, int distance) {
		if (500 < distance || 1 > this.discardCount) return false;
		
		boolean isDiscardLink = false;
		for (int i = 0; i < this.discardCount; i++) {
			if (this.discardLinks.get(i) == link) {
				isDiscardLink = true;
				break;
			}
		}
		return isDiscardLink;
	}
	
	/**
	 * Duplicates are kept, and each add refreshes discardCount.
	 */
	public void addDiscardLink (int link) {
		this.discardLinks.add(link);
		this.discardCount = this.discardLinks.size();
	}
	
	public void resetToGo () {
		for (int i = 0; i < this.floorCount; i++) {
			this.routeFloor.get(i).toGo = true;
		}
	}
	
	/**
	 * Returns the next segment that is not a short escalator-to-escalator pass floor, or -1 when
	 * none follows.
	 */
	public int getNextFloorString (int currentIndex) {
		int startIndex = -1;
		for (int i = currentIndex + 1; i < this.floorCount; i++) {
			if (!this.getFloorData(i).isEscalatorPassFloor()) {
				startIndex = i;
				break;
			}
		}
		return startIndex;
	}

	public int getNextFloorStringAll (int currentIndex) {
		if (currentIndex + 1 < this.floorCount) {
			return currentIndex + 1;
		} else {
			return -1;
		}
	}
	
	
	public boolean isFirstFloor (int index) {
		if (index == 0) return true;
		else return false;
	}
	
	public boolean isLastFloor (int index) {
		if (this.floorCount - 1 == index) return true;
		else return false;
	}
	
	public boolean isLastFloor (int clxIndex, int cZOrder, int routeIndex) {
		RouteFloorInfo routeFloorInfo = null;
		routeFloorInfo = this.getFloorInfo(null, clxIndex, cZOrder, routeIndex, 0, 0);
		if (routeFloorInfo != null) {
			return this.isLastFloor(routeFloorInfo.routeFloorIndex);
		} else {
			return false;
		}
	}
	
	public boolean isRouteFloor (String clx, int cZOrder) {
		int index = -1;
		if (this.routeFloor != null) {
			index = this.network.getClxIndex(clx);
			for (int i = 0; i < this.floorCount; i++) {
				if (this.routeFloor.get(i).cZOrder == cZOrder && this.routeFloor.get(i).clxIndex == index) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 for a single segment and needs at least one segment. The first segment's last link
	 * is read once and never replaced, so each later segment's first link is compared with it.
	 * When the building id differs, or the segment is the last, getFloorCountExceptDir of their
	 * bzOrders is added.
	 */
	public int totalMoveFloorCount(RouteResult.RouteRecommend route){
		int nTotal = 0;
		Link linkCurrent, linkNext;
		RouteResult.Path pathCurrent, pathNext;
		
		if (1 == this.floorCount)
			return 0;
		
		pathCurrent = route.getPath().get(this.routeFloor.get(0).routeIndex.end);
		linkCurrent = Link.parse(this.network.readLink(pathCurrent.getB(), pathCurrent.getL()));
		
		for (int i = 1; i < this.floorCount; i++) {
			pathNext = route.getPath().get(this.routeFloor.get(i).routeIndex.start);
			linkNext = Link.parse(this.network.readLink(pathNext.getB(), pathNext.getL()));
			if (this.isLastFloor(i) || linkCurrent.getBid() != linkNext.getBid() || this.isLastFloor(i)) {
				nTotal += RouteSupport.getFloorCountExceptDir(linkCurrent.getBzOrder(), linkNext.getBzOrder());
			}
		}
		return nTotal;
	}
}
