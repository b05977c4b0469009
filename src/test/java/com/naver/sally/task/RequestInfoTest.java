/*
 * Starts Backend, runs a RequestInfo of the normal local search type for "cafe", and collects the
 * titles of the returned places in order.
 */
package com.naver.sally.task;

import static org.junit.Assert.assertEquals;

import com.naver.sally.model.LocalSearchModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** A search of the places in the backend stand-in, as the search screens make it. */
@RunWith(RobolectricTestRunner.class)
public class RequestInfoTest {

	@Test
	public void searchFindsThePlacesThatMatch() throws Exception {
		Backend.start(new File("."));
		RequestInfo search = new RequestInfo();
		search.searchType = RequestInfo.SEARCH_TYPE_LOCAL_NORMAL;
		search.query = "cafe";
		// execute returns an Object, cast here to LocalSearchModels; the search type and the query
		// are the only fields set.
		LocalSearchModels found = (LocalSearchModels) search.execute();

		List<String> titles = new ArrayList<String>();
		for (LocalSearchModels.Message.Result.LocalSearchModel place : found.getModels()) {
			titles.add(place.title);
		}
		// By title, or by the category of the coffee stand.
		assertEquals(List.of("Sakura Cafe", "Mame Coffee Stand", "Sora Cafe"), titles);
		assertEquals("cafe", found.getQuery());
	}
}
