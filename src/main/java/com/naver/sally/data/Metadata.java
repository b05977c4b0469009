/*
 * Keeps an in-memory index of a tree of map nodes (cities, towns, groups, complexes, zones and
 * others) and answers lookups by id, local number, city or town. addRootNode walks each root and
 * all of its descendants through indexNode, which fills the maps and lists. build should run after
 * the roots are added: it computes the padded version string and sorts the city and town lists.
 * City-scoped group queries ask the ChunkDataManager whether each group's data is stored or
 * invalidated. Subclasses supply versions, download paths, chunk streams, tag lookups, geofences
 * and town groups.
 */
package com.naver.sally.data;

import com.google.gson.JsonObject;
import com.naver.map.model.BuildingNode;
import com.naver.map.model.CityNode;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.ContainerNode;
import com.naver.map.model.GroupNode;
import com.naver.map.model.InternationalName;
import com.naver.map.model.Node;
import com.naver.map.model.TownNode;
import com.naver.map.model.ZoneNode;
import com.naver.map.nml.NMLComplexGroup;
import com.naver.map.util.ChunkInputStream;
import com.selvomex.gistech.android.cake.navigation.model.GeofenceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Metadata {
	private List<Node> fRootNodes = new ArrayList<Node>();

	/**
	 * Every indexed node with a non-empty id; a later node with the same id replaces the earlier
	 * one.
	 */
	private Map<String, Node> fNodes = new HashMap<String, Node>();

	private Map<String, GroupNode> fGroupNodes = new HashMap<String, GroupNode>();

	private Map<String, ComplexNode> fComplexNodes = new HashMap<String, ComplexNode>();

	private Map<String, ZoneNode> fZoneNodes = new HashMap<String, ZoneNode>();

	/**
	 * Groups listed under the id of their grandparent city.
	 */
	private Map<String, List<GroupNode>> fGroupNodesInCity = new HashMap<String, List<GroupNode>>();

	private Map<String, CityNode> fCityNodes = new HashMap<String, CityNode>();

	private Map<String, TownNode> fTownNodes = new HashMap<String, TownNode>();

	private List<CityNode> fCityNodeList = new ArrayList<CityNode>();

	private List<TownNode> fTownNodeList = new ArrayList<TownNode>();

	/**
	 * Zones listed under the id of their grandparent complex.
	 */
	private Map<String, List<ZoneNode>> fZonesInComplex = new HashMap<String, List<ZoneNode>>();

	/**
	 * Nodes by local number; on duplicates the last one indexed wins.
	 */
	private Map<String, Node> fLocalNums = new HashMap<String, Node>();
	/**
	 * Search-target nodes, also indexed by their city and town ids below.
	 */
	private Set<Node> fSearchTargetNodes = new HashSet<Node>();
	private Map<String, Set<Node>> fSearchNodeCityIndex = new HashMap<String, Set<Node>>();
	private Map<String, Set<Node>> fSearchNodeTownIndex = new HashMap<String, Set<Node>>();

	private ChunkDataManager fChunkDataManager;

	private NMLComplexGroup fNMLComplexGroup;

	private String fVersionString;

	private Map<String, Float> fCategoryMap;

	public Metadata(ChunkDataManager cdm) {
		fChunkDataManager = cdm;
	}

	public NMLComplexGroup getNMLComplexGroup() {
		return fNMLComplexGroup;
	}

	public void addRootNode(Node node) {
		fRootNodes.add(node);
		indexNode(node);
	}

	/**
	 * Returns a copy, so callers cannot change the root list itself.
	 */
	public List<Node> getRootNodes() {
		return new ArrayList<Node>(fRootNodes);
	}

	/**
	 * Left-pads with zeros up to size characters and leaves longer values as they are; for example
	 * pad("12", 6) gives "000012".
	 */
	private String pad(String value, int size) {
		StringBuffer sb = new StringBuffer(value);
		while (sb.length() < size)
			sb.insert(0, "0");
		return sb.toString();
	}

	protected void build() {
		// Expects a version with at least one dot: "3.14" becomes "000003000014", so versions
		// compare in order as plain strings as long as each part has at most six digits.
		String[] arr = getMetadataVersion().split("\\.");
		fVersionString = pad(arr[0], 6) + pad(arr[1], 6);

		// Towns sort by their parent's name first, then by their own name.
		Collections.sort(fTownNodeList, new Comparator<TownNode>() {
			public int compare(TownNode lhs, TownNode rhs) {
				int comp = lhs.getParent().getName().toString().compareTo(rhs.getParent().getName().toString());
				if (comp == 0)
					comp = lhs.getName().toString().compareTo(rhs.getName().toString());
				return comp;
			}
		});

		Collections.sort(fCityNodeList, new Comparator<CityNode>() {
			@Override
			public int compare(CityNode a, CityNode b) {
				return a.getName().toString().compareTo(b.getName().toString());
			}
		});
	}

	public String getMetadataVersionString() {
		return fVersionString;
	}

	protected void indexNode(Node node) {
		// Nodes with an empty id are not put in fNodes, so getNode cannot return them, although
		// the indexes below may still hold them.
		if (!node.getId().equals(""))
			fNodes.put(node.getId(), node);

		// Search targets are added to the city and town indexes only when those ids are non-null.
		if (node.isSearchTarget()) {
			fSearchTargetNodes.add(node);
			String cityId = node.getCityId();
			if (cityId != null) {
				Set<Node> nodes = fSearchNodeCityIndex.get(cityId);
				if (nodes == null) {
					nodes = new HashSet<Node>();
					fSearchNodeCityIndex.put(cityId, nodes);
				}
				nodes.add(node);
			}
			String townId = node.getTownId();
			if (townId != null) {
				Set<Node> nodes = fSearchNodeTownIndex.get(townId);
				if (nodes == null) {
					nodes = new HashSet<Node>();
					fSearchNodeTownIndex.put(townId, nodes);
				}
				nodes.add(node);
			}
		}

		if (node.getLocalNum() != null)
			fLocalNums.put(node.getLocalNum(), node);

		if (node instanceof CityNode) {
			fCityNodeList.add((CityNode) node);
			fCityNodes.put(node.getId(), (CityNode) node);
		} else if (node instanceof TownNode) {
			fTownNodeList.add((TownNode) node);
			fTownNodes.put(node.getId(), (TownNode) node);
		} else if (node instanceof GroupNode) {
			GroupNode group = (GroupNode) node;
			// A group's grandparent is taken as its city, so a group must have both a parent and a
			// grandparent when it is indexed.
			CityNode cn = group.getParent().getParent();
			List<GroupNode> groups = fGroupNodesInCity.get(cn.getId());
			if (groups == null) {
				groups = new ArrayList<GroupNode>();
				fGroupNodesInCity.put(cn.getId(), groups);
			}
			groups.add(group);

			fGroupNodes.put(node.getId(), group);
		} else if (node instanceof ComplexNode) {
			ComplexNode complexNode = (ComplexNode) node;
			fComplexNodes.put(node.getId(), complexNode);
		} else if (node instanceof ZoneNode) {
			ZoneNode zoneNode = (ZoneNode) node;
			fZoneNodes.put(zoneNode.getId(), zoneNode);

			String complexId = zoneNode.getParent().getParent().getId();

			List<ZoneNode> zones = fZonesInComplex.get(complexId);
			if (zones == null) {
				zones = new ArrayList<ZoneNode>();
				fZonesInComplex.put(complexId, zones);
			}
			zones.add(zoneNode);
		}
		// This check is separate from the type chain above, so a container of any type is indexed
		// first and then its children, recursively. One addRootNode call therefore indexes the
		// whole subtree.
		if (node instanceof ContainerNode) {
			ContainerNode cn = (ContainerNode) node;
			for (Object child : cn.getChildren()) {
				indexNode((Node) child);
			}
		}
	}

	public abstract List<Node> getNodesByTagName(String tagName);

	/**
	 * Returns the live list, which is only sorted once build has run.
	 */
	public List<TownNode> getTownNodes() {
		return fTownNodeList;
	}

	public List<CityNode> getCityNodes() {
		return fCityNodeList;
	}

	/**
	 * Returns null for a city with no indexed groups; the filters below iterate this result
	 * directly, so they need a city that has groups.
	 */
	public List<GroupNode> getGroupNodesInCity(String cityId) {
		return fGroupNodesInCity.get(cityId);
	}

	/**
	 * Keeps only the groups whose data the ChunkDataManager reports as stored; the next method
	 * returns the rest.
	 */
	public List<GroupNode> getCachedGroupNodesInCity(String cityId) {
		List<GroupNode> list = new ArrayList<GroupNode>();
		for (GroupNode gn : getGroupNodesInCity(cityId)) {
			if (fChunkDataManager.hasGroupData(gn.getId()))
				list.add(gn);
		}
		return list;
	}

	public List<GroupNode> getAbsentGroupNodesInCity(String cityId) {
		List<GroupNode> list = new ArrayList<GroupNode>();
		for (GroupNode gn : getGroupNodesInCity(cityId)) {
			if (!fChunkDataManager.hasGroupData(gn.getId()))
				list.add(gn);
		}
		return list;
	}

	public List<GroupNode> getInvalidatedGroupNodesInCity(String cityId) {
		List<GroupNode> list = new ArrayList<GroupNode>();
		for (GroupNode gn : getGroupNodesInCity(cityId)) {
			if (fChunkDataManager.isInvalidated(gn.getId()))
				list.add(gn);
		}
		return list;
	}

	public List<ZoneNode> getZoneNodesByComplexId(String complexId) {
		return fZonesInComplex.get(complexId);
	}

	/**
	 * Stops at the first group without stored data.
	 */
	public boolean hasAbsentGroupNodesInCity(String cityId) {
		for (GroupNode gn : getGroupNodesInCity(cityId)) {
			if (!fChunkDataManager.hasGroupData(gn.getId()))
				return true;
		}
		return false;
	}

	public List<ComplexNode> getComplexNodes() {
		return new ArrayList<ComplexNode>(fComplexNodes.values());
	}

	public List<GroupNode> getGroupNodes() {
		return new ArrayList<GroupNode>(fGroupNodes.values());
	}

	public Node getNode(String id) {
		return fNodes.get(id);
	}

	/**
	 * Returns the node's name, or a name built from the id when no node is known for it.
	 */
	public InternationalName getName(String id) {
		Node node = fNodes.get(id);
		return node == null ? new InternationalName(id) : node.getName();
	}

	public ComplexNode getComplexNode(String complexId) {
		return fComplexNodes.get(complexId);
	}

	public ZoneNode getZoneNode(String zoneId) {
		return fZoneNodes.get(zoneId);
	}

	public void setNMLComplexGroup(NMLComplexGroup nmlComplexGroup) {
		fNMLComplexGroup = nmlComplexGroup;
	}

	public Map<String, Float> getCategoryMap() {
		return fCategoryMap;
	}

	public void setCategoryMap(Map<String, Float> map) {
		fCategoryMap = map;
	}

	public GroupNode getGroupNode(String groupId) {
		return fGroupNodes.get(groupId);
	}

	public CityNode getCityNode(String cityId) {
		return fCityNodes.get(cityId);
	}

	public TownNode getTownNode(String townId) {
		return fTownNodes.get(townId);
	}

	public abstract ArrayList<GeofenceData> getGeofenceData();

	public abstract List<TownGroup> getTownGroupsByCityId(String id);

	public Object getNewVersion() {
		return null;
	}

	public Node getNodeByLocalNum(String localNum) {
		return fLocalNums.get(localNum);
	}

	/**
	 * Walks up the parent chain until it reaches a search target and returns null once past the
	 * root; a node whose parent is a target returns that parent.
	 */
	public Node getSearchTargetNode(Node node) {
		if (node == null)
			return null;
		if (node.isSearchTarget())
			return node;
		return getSearchTargetNode(node.getParent());
	}

	public Node getSearchTargetNode(String localNum) {
		return getSearchTargetNode(getNodeByLocalNum(localNum));
	}

	public Set<Node> getSearchTargetNodes() {
		return fSearchTargetNodes;
	}

	/**
	 * An unknown town id gives an immutable empty set rather than null.
	 */
	public Set<Node> getSearchNodesByTownId(String townId) {
		Set<Node> set = fSearchNodeTownIndex.get(townId);
		if (set == null)
			set = Collections.emptySet();
		return set;
	}

	public Set<Node> getSearchNodesByCityId(String cityId) {
		Set<Node> set = fSearchNodeCityIndex.get(cityId);
		if (set == null)
			set = Collections.emptySet();
		return set;
	}

	/**
	 * The id must belong to a BuildingNode or to no node, which gives null; a node of another type
	 * makes the cast throw.
	 */
	public BuildingNode getBuildingNode(String buildingId) {
		return (BuildingNode) getNode(buildingId);
	}

	public abstract String getResourceVersion();

	public abstract String getMetadataVersion();

	public abstract String getResourceDownloadPath();

	public abstract String getDataVersion(String filename);

	public abstract String getDataDownloadPath(String filename);

	public abstract ChunkInputStream open(String chunkName, int mode) throws IOException;

	public abstract void joinMetadata(JsonObject newVersion);
}
