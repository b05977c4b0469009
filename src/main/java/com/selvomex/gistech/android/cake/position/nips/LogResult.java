/*
 * Holder for a list of WifiLogList entries. The list is created empty in the constructor and is
 * publicly mutable.
 */
package com.selvomex.gistech.android.cake.position.nips;

import com.selvomex.gistech.android.cake.log.domain.WifiLogList;

import java.util.ArrayList;
import java.util.List;

public class LogResult {
	public List<WifiLogList> wifiLogList;
	
	public LogResult()
	{
		// Never null after construction, so callers can add entries without checking.
		wifiLogList = new ArrayList<WifiLogList>();
		
	}

}
