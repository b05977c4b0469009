/*
 * Checks the data manager against the Backend in two stages. First it checks the start-up
 * metadata: complex names, the group list, the style and the category map. Then, after group
 * 392001001001 is downloaded, it checks the feature count of each style layer on floor 1 and how
 * the POI layer pages. DataProvider reads the downloaded group, so downloadGroupData has to come
 * before it.
 */
package com.naver.sally.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.map.nml.NMLComplexGroup;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.vividsolutions.jts.geom.Envelope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The app's data from the backend stand-in: the start-up load and the download of a group. */
@RunWith(RobolectricTestRunner.class)
public class ChunkDataManagerTest {
	private static final String GROUP = "392001001001";

	@Test
	public void startUpLoadsMetadataStyleAndCategoriesAndAGroupGivesItsFloors() throws Exception {
		// The Backend must be up before the data manager's metadata is read.
		Backend.start(new File("."));
		ChunkDataManager cdm = ChunkDataManager.getInstance();
		Metadata metadata = cdm.getMetadata();

		assertEquals("Sakura Station", metadata.getComplexNode("392001001001001").getName().toString("en-US"));
		assertEquals(GROUP, metadata.getGroupNodes().get(0).getId());
		NMLComplexGroup style = metadata.getNMLComplexGroup();
		assertEquals(0xFFEAEAEA, style.getBGColor());
		assertEquals(Float.valueOf(5), metadata.getCategoryMap().get("960"));

		cdm.downloadGroupData(metadata, GROUP, null);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		// Counts the features of each style layer on floor 1 inside the group's bounding box; any
		// feature with local_num 2023 must carry the English name Sora Cafe.
		for (int i = 0; i < style.getLayers().size(); i++) {
			NMLFeatureLayer layer = (NMLFeatureLayer) style.get(i);
			// The ground floor of the group: the station's 1F and the mall's 1F.
			FeatureIterator features = new DataProvider().getFeatures(GROUP, 1, layer,
					cdm.loadComplexGroupData(GROUP).getBoundingBox());
			int count = 0;
			while (features.hasNext()) {
				Feature f = features.next();
				if ("2023".equals(f.getString("local_num", null))) {
					assertEquals("Sora Cafe", f.getString("nmdp_en-US", null));
				}
				count++;
			}
			// Each iterator is closed before the next layer opens its own.
			features.close();
			counts.put(layer.getFeatureTypeName(), count);
		}
		assertEquals(Integer.valueOf(3), counts.get("SPACE"));
		assertEquals(Integer.valueOf(17), counts.get("POI"));
		// A limit of {offset, count} pages the POI: 17 in all.
		FeatureTransaction poi = new DataProvider().getFeatureStore(GROUP, 1).createTransaction(true);
		// A limit of {10, 5} returns a full page of 5, while {15, 5} returns only 2, because 17
		// minus 15 leaves 2.
		assertEquals(5, count(poi.getFeatures("POI", null, null, new long[] { 10, 5 })));
		assertEquals(2, count(poi.getFeatures("POI", null, null, new long[] { 15, 5 })));
		// The group download also leaves a route file in the group's directory.
		assertTrue(new File(cdm.getNBPDir(GROUP), "route").isFile());
	}

	private static int count(FeatureIterator features) throws Exception {
		int count = 0;
		// next() runs in the loop's update step only to advance, so hasNext alone decides the
		// count.
		for (; features.hasNext(); features.next()) count++;
		return count;
	}
}
