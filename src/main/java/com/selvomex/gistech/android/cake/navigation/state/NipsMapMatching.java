package com.selvomex.gistech.android.cake.navigation.state;

import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

/**
 * Map Matching Interface for checking nips data
 */
public interface NipsMapMatching {
	/**
	 * Implementations update mmResult in place from the nips event and return nothing.
	 */
	public void moveNips(MMResult mmResult, NipsEvent event);
}
