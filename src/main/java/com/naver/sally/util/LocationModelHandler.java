/*
 * Resolves complex ids and names from zone and complex ids through the metadata tree, where a
 * complex sits two parent levels above its zones.
 */
package com.naver.sally.util;

import com.naver.map.model.ComplexNode;
import com.naver.map.model.ZoneNode;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;

import java.util.List;

public class LocationModelHandler {

	/**
	 * Fetched once, when the class loads, so ChunkDataManager must already hold metadata by then;
	 * hasMultiZone asks for it again on every call.
	 */
	private static Metadata meta = ChunkDataManager.getInstance().getMetadata();

	/**
	 * Same walk as getComplexIdByZoneId: returns the id of the zone's grandparent complex, or null
	 * for a null zone id.
	 */
	public static String getSearchObjId(final String zoneId) {
		if (zoneId != null) {
			ZoneNode zoneNode = meta.getZoneNode(zoneId);
			ComplexNode complexNode = zoneNode.getParent().getParent();
			return complexNode.getId();
		} else
			return null;
	}

	public static String getComplexIdByZoneId(final String zoneId) {
		if (zoneId != null) {
			ZoneNode zoneNode = meta.getZoneNode(zoneId);
			ComplexNode complexNode = zoneNode.getParent().getParent();
			return complexNode.getId();
		} else
			return null;
	}

	/**
	 * True only when the complex has at least two zones; a null list gives false.
	 */
	public static boolean hasMultiZone(final String complexId) {
		List<ZoneNode> zoneNodes = ChunkDataManager.getInstance().getMetadata().getZoneNodesByComplexId(complexId);
		if (zoneNodes != null && zoneNodes.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	public static String getComplexNameByComplexId(final String complexId) {
		ComplexNode complexNode = meta.getComplexNode(complexId);
		if (complexNode != null) {
			String fullname = complexNode.getName().toFullNameString();
			if (fullname != null)
				return fullname;
			else
				return null;
		} else
			return null;
	}

}
