/*
 * Wraps the native emmet_route library as a single shared instance that exposes routing and
 * map-data lookups. readClxCache, readLinkCache and readNodeCache fetch raw bytes from native
 * code, parse them into model objects and keep them in small least-recently-used caches. The link
 * and node caches hold entries for only one clx index at a time: asking for a different index
 * empties that cache and switches it to the new index. setUp clears every cache and resets the
 * tracked indexes before reinitialising the native side, so parsed data from an earlier data set
 * is not returned afterwards.
 */
package com.selvomex.gistech.android.emmet;

import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;

import java.util.LinkedHashMap;
import java.util.Map;

public class Route {
	private static Route instance = null;

	/**
	 * -1 marks that no index is cached yet, so the first lookup takes the reload path.
	 */
	private int cacheClxIdIndexForLink = -1;
	/**
	 * Keys are link ids only, which is valid because every entry belongs to
	 * cacheClxIdIndexForLink.
	 */
	private LRUCache<Integer, Link> cacheLinks = new LRUCache<Integer, Link>(50);

	private int cacheClxIdIndexForNode = -1;
	private LRUCache<Integer, Node> cacheNodes = new LRUCache<Integer, Node>(50);

	/**
	 * Keyed by clx index, holding at most 3 parsed Clx objects.
	 */
	private LRUCache<Integer, Clx> cacheClxes = new LRUCache<Integer, Clx>(3);

	static {
        try {
        	System.loadLibrary("emmet_route");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

	public static synchronized Route getInstance() {
        if (instance == null) {
            instance = new Route();
        }
        
        return instance;
    }

	// Constructor
	private Route() {
		
	}
	
	// Cache
	public Clx readClxCache(Integer clxIndex) {
		Clx clx = null;
		// A null parse result is not cached, so the next call reads and parses again.
		if(true==cacheClxes.containsKey(clxIndex)) {
			clx = cacheClxes.get(clxIndex);

		}else{
			clx = Clx.parse(readClx(clxIndex));
			if( null != clx ) {
				cacheClxes.put(clxIndex, clx);

			}
		}

		return clx;
	}
	
	public Link readLinkCache(int clxIndex, Integer linkId) {
		Link link = null;
		if (clxIndex == cacheClxIdIndexForLink) {
			if(true==cacheLinks.containsKey(linkId)) {
				link = cacheLinks.get(linkId);

			} else {
				link = Link.parse(readLink(clxIndex, linkId));
				if( null != link ) {
					cacheLinks.put(linkId, link);

				}
			}

		} else {
			// When the index changes, the cache is cleared and switched to the new index even if
			// this parse returns null.
			link = Link.parse(readLink(clxIndex, linkId));

			cacheClxIdIndexForLink = clxIndex;
			cacheLinks.clear();
			if( null != link ) {
				cacheLinks.put(linkId, link);

			}
		}
		
		return link;
	}
	
	public Node readNodeCache(int clxIndex, Integer nodeId) {
		Node node = null;
		if (clxIndex == cacheClxIdIndexForNode) {
			if(true==cacheNodes.containsKey(nodeId)) {
				node = cacheNodes.get(nodeId);

			} else {
				node = Node.parse(readNode(clxIndex, nodeId));

				if( null != node ) {
					cacheNodes.put(nodeId, node);

				}
			}
		} else {
			// This is the same switch as for links: the node cache now belongs to clxIndex and
			// keeps only this result.
			node = Node.parse(readNode(clxIndex, nodeId));
			cacheClxIdIndexForNode = clxIndex;
			cacheNodes.clear();
			if( null != node ) {
				cacheNodes.put(nodeId, node);

			}
		}
		
		return node;
	}

	public boolean setUp(String dataPath, String grpId) {
		cacheClxes.clear();
		cacheNodes.clear();
		cacheLinks.clear();
		cacheClxIdIndexForLink = -1;
		cacheClxIdIndexForNode = -1;

		// init and setMapGroup share one expression, so if init fails, setMapGroup is never
		// called.
		return init(dataPath) && setMapGroup(grpId);
	}
	
	// JNI Methods
	private native boolean init(String dataPath);
	public native void fin();

	private native boolean setMapGroup(String clxId);
	
	private native byte[] readClx(int clxIndex);
	public native byte[] readLink(int clxIndex, int linkId);
	public native byte[] readNode(int clxIndex, int nodeId);
	public native byte[] readPoi(int clxIndex, int poiId, int poiType);
	
	public native int routePath(double lngFrm, double latFrm, String orNode, int orFloor, int orbldId,
			double lngTo, double latTo, String deNode, int deFloor, int debldId, String endNodeId);

	public native int routePathGMap(double lngFrm, double latFrm, String orNode, int orFloor, int orbldId,
            double lngTo, double latTo, String deNode, int deFloor, int debldId, String endNodeId);

	public native String findRoute(double lngFrm, double latFrm, String fName, int orFloor, int orIndex,
			double lngTo, double latTo, String tName, int deFloor, int deIndex);

    public native String getZoneId(String clxIndex, double lon, double lat, int floor);
    public native byte[] getClxFloorNetwork(int clxIndex, int floor);
	public native String getIdString(int index, String key, int floor);
	public native int getClxIndex(String clxId);
	public native String getClxId(int clxIndex);
	public native String test();

    /**
     * With access order enabled, get moves an entry to the end of the map, but containsKey does
     * not. At capacity 3, putting A, B and C, then reading A and putting D evicts B.
     */
    private class LRUCache<K, V> extends LinkedHashMap<K, V> {
	    private int capacity;

		/**
		 * @param capacity maximum number of entries kept in access order
		 */
		public LRUCache(int capacity) {
		    // The initial size of capacity+1 with a load factor of 1.0 holds the one extra entry
		    // that exists between a put and its eviction, so the table never grows.
		    super(capacity+1, 1.0f, true);
		    this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		    // This is checked after each put, and removes the least recently accessed entry once
		    // size exceeds capacity.
		    return size() > capacity; 
		}
    }
}
