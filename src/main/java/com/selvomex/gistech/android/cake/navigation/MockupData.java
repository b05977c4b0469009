/*
 * Supplies fixed test data for three building complexes: lookup tables between complex ids,
 * building ids, group ids and floor labels versus czorder values, plus getSampleData, which loads
 * the route network for a complex's group and picks a start point on a given floor. That point is
 * either the node linked to a POI with a matching gId or a randomly drawn node, returned after
 * Map2Goog scaling. Besides its return value, getSampleData writes the static zoneId and gZOrder,
 * so callers read those fields right after the call and share them across all users of the class.
 */
package com.selvomex.gistech.android.cake.navigation;

import android.os.Environment;

import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.util.FileUtils;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.Poi;

import java.util.Random;

/**
 * (목업) 테스트를 위한 가데이터.
 *
 */
public class MockupData {

    public final static String CLX_ID_MIDTOWN = "392001003004001";
    public final static String CLX_ID_HIKARIE = "392001001001001";
    public final static String CLX_ID_TAKASHIMAYA = "392001002001001";

    public final static int BUILDING_ID_MIDTOWN = 100020218;
    public final static int BUILDING_ID_HIKARIE = 10002011;
    public final static int BUILDING_ID_TAKASHIMAYA = 10002017;

    public final static String GRP_ID_MIDTOWN = "392001003004";
    public final static String GRP_ID_HIKARIE = "392001001001";
    public final static String GRP_ID_TAKASHIMAYA = "392001002001";

    public final static boolean USED_MOCKUP = true;

    /**
     * Written by getSampleData from the chosen node's link; reset to "" whenever it fails to find
     * a point.
     */
    public static String zoneId = "";
    /**
     * Written only when getSampleData succeeds; a failed call leaves the earlier value in place.
     */
    public static int gZOrder = 0;

    /**
     * Maps a floor label to the czorder used by the network, per complex. An unknown complex or
     * label yields 0, which is also the lowest floor's value. For the first complex "ground" and
     * "1" both give 2, and the second complex has no label for 12. A null clxId or strFloor throws
     * NullPointerException from compareTo.
     */
    public static int getFloorString2CZorder(String clxId, String strFloor) {
        int czorder = 0;
        if (clxId.compareTo(MockupData.CLX_ID_MIDTOWN) == 0) {
            if (strFloor.compareTo("ground") == 0) {
                czorder = 2;
            } else if (strFloor.compareTo("1") == 0) {
                czorder = 2;
            } else if (strFloor.compareTo("2") == 0) {
                czorder = 3;
            } else if (strFloor.compareTo("3") == 0) {
                czorder = 4;
            } else if (strFloor.compareTo("4") == 0) {
                czorder = 5;
            } else if (strFloor.compareTo("B1") == 0) {
                czorder = 1;
            } else if (strFloor.compareTo("B2") == 0) {
                czorder = 0;
            }
        } else if (clxId.compareTo(MockupData.CLX_ID_HIKARIE) == 0) {
            if (strFloor.compareTo("B3") == 0) {
                czorder = 0;
            } else if (strFloor.compareTo("B2") == 0) {
                czorder = 1;
            } else if (strFloor.compareTo("B1") == 0) {
                czorder = 2;
            } else if (strFloor.compareTo("1") == 0) {
                czorder = 3;
            } else if (strFloor.compareTo("2") == 0) {
                czorder = 4;
            } else if (strFloor.compareTo("3") == 0) {
                czorder = 5;
            } else if (strFloor.compareTo("4") == 0) {
                czorder = 6;
            } else if (strFloor.compareTo("5") == 0) {
                czorder = 7;
            } else if (strFloor.compareTo("6") == 0) {
                czorder = 8;
            } else if (strFloor.compareTo("7") == 0) {
                czorder = 9;
            } else if (strFloor.compareTo("8") == 0) {
                czorder = 10;
            } else if (strFloor.compareTo("9") == 0) {
                czorder = 11;
            } else if (strFloor.compareTo("11") == 0) {
                czorder = 13;
            }
        } else if (clxId.compareTo(MockupData.CLX_ID_TAKASHIMAYA) == 0) {
            if (strFloor.compareTo("B2") == 0) {
                czorder = 0;
            } else if (strFloor.compareTo("B1") == 0) {
                czorder = 1;
            } else if (strFloor.compareTo("1") == 0) {
                czorder = 2;
            } else if (strFloor.compareTo("2") == 0) {
                czorder = 3;
            } else if (strFloor.compareTo("3") == 0) {
                czorder = 4;
            } else if (strFloor.compareTo("4") == 0) {
                czorder = 5;
            } else if (strFloor.compareTo("5") == 0) {
                czorder = 6;
            } else if (strFloor.compareTo("6") == 0) {
                czorder = 7;
            } else if (strFloor.compareTo("7") == 0) {
                czorder = 8;
            } else if (strFloor.compareTo("8") == 0) {
                czorder = 9;
            } else if (strFloor.compareTo("9") == 0) {
                czorder = 10;
            } else if (strFloor.compareTo("10") == 0) {
                czorder = 11;
            } else if (strFloor.compareTo("11") == 0) {
                czorder = 12;
            } else if (strFloor.compareTo("12") == 0) {
                czorder = 13;
            } else if (strFloor.compareTo("13") == 0) {
                czorder = 14;
            } else if (strFloor.compareTo("14") == 0) {
                czorder = 15;
            }
        }

        return czorder;
    }

    /**
     * Reverse of getFloorString2CZorder; any unmatched complex or czorder yields "1". The mapping
     * does not round-trip everywhere: "ground" gives 2, which comes back as "1".
     */
    public static String getcZOrder2FloorString(String clxId, int czorder) {
        String strcZOrder = "1";

        if (clxId.compareTo(MockupData.CLX_ID_MIDTOWN) == 0) {
            if (2 == czorder) {
                strcZOrder = "1";
            } else if (3 == czorder) {
                strcZOrder = "2";
            } else if (4 == czorder) {
                strcZOrder = "3";
            } else if (5 == czorder) {
                strcZOrder = "4";
            } else if (1 == czorder) {
                strcZOrder = "B1";
            } else if (0 == czorder) {
                strcZOrder = "B2";
            }
        } else if (clxId.compareTo(MockupData.CLX_ID_HIKARIE) == 0) {
            if (0 == czorder) {
                strcZOrder = "B3";
            } else if (1 == czorder) {
                strcZOrder = "B2";
            } else if (2 == czorder) {
                strcZOrder = "B1";
            } else if (3 == czorder) {
                strcZOrder = "1";
            } else if (4 == czorder) {
                strcZOrder = "2";
            } else if (5 == czorder) {
                strcZOrder = "3";
            } else if (6 == czorder) {
                strcZOrder = "4";
            } else if (7 == czorder) {
                strcZOrder = "5";
            } else if (8 == czorder) {
                strcZOrder = "6";
            } else if (9 == czorder) {
                strcZOrder = "7";
            } else if (10 == czorder) {
                strcZOrder = "8";
            } else if (11 == czorder) {
                strcZOrder = "9";
            } else if (13 == czorder) {
                strcZOrder = "11";
            }
        } else if (clxId.compareTo(MockupData.CLX_ID_TAKASHIMAYA) == 0) {
            if (0 == czorder) {
                strcZOrder = "B2";
            } else if (1 == czorder) {
                strcZOrder = "B1";
            } else if (2 == czorder) {
                strcZOrder = "1";
            } else if (3 == czorder) {
                strcZOrder = "2";
            } else if (4 == czorder) {
                strcZOrder = "3";
            } else if (5 == czorder) {
                strcZOrder = "4";
            } else if (6 == czorder) {
                strcZOrder = "5";
            } else if (7 == czorder) {
                strcZOrder = "6";
            } else if (8 == czorder) {
                strcZOrder = "7";
            } else if (9 == czorder) {
                strcZOrder = "8";
            } else if (10 == czorder) {
                strcZOrder = "9";
            } else if (11 == czorder) {
                strcZOrder = "10";
            } else if (12 == czorder) {
                strcZOrder = "11";
            } else if (13 == czorder) {
                strcZOrder = "12";
            } else if (14 == czorder) {
                strcZOrder = "13";
            } else if (15 == czorder) {
                strcZOrder = "14";
            }
        }
        return strcZOrder;
    }

    /**
     * An unknown building id falls back to the first complex's id.
     */
    public static String getBuildingId2ClxId(int bId) {
        String strClxId = CLX_ID_MIDTOWN;

        if (BUILDING_ID_HIKARIE == bId) {
            strClxId = CLX_ID_HIKARIE;
        } else if (BUILDING_ID_TAKASHIMAYA == bId) {
            strClxId = CLX_ID_TAKASHIMAYA;
        } else if (BUILDING_ID_MIDTOWN == bId) {
            strClxId = CLX_ID_MIDTOWN;
        }
        return strClxId;
    }

    /**
     * An unmatched complex id falls back to the first building's id, returned as a decimal string.
     */
    public static String getClxId2BuildingId(String strClxId, String strLang) {
        String strId = Integer.toString(BUILDING_ID_MIDTOWN);
        if (strClxId.compareTo(CLX_ID_MIDTOWN) == 0) {
            strId = Integer.toString(BUILDING_ID_MIDTOWN);
        } else if (strClxId.compareTo(CLX_ID_HIKARIE) == 0) {
            strId = Integer.toString(BUILDING_ID_HIKARIE);
        } else if (strClxId.compareTo(CLX_ID_TAKASHIMAYA) == 0) {
            strId = Integer.toString(BUILDING_ID_TAKASHIMAYA);
        }
        return strId;
    }

    public static String getClxId2GrpId(String clxId) {
        // Drops the last three characters: "392001003004001" becomes "392001003004", matching the
        // GRP_ID constants. A string shorter than three characters throws
        // StringIndexOutOfBoundsException.
        String grpId = clxId.substring(0, clxId.length() - 3);
        return grpId;
    }

    /**
     * When set, getDataPath returns it unchanged instead of building the external-storage path.
     */
    public static String sMockDataPath = null;
    public static String getDataPath() {
        if(sMockDataPath != null) {
            return sMockDataPath;
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/LineMap/indoor_map/";
    }

    /**
     * Returns a start point in Map2Goog coordinates on floor czOrder of complex clxId, or null.
     * With gId other than -1 it first searches for a POI node on that floor whose POI has that
     * gId; otherwise, or if none is found, it falls back to random nodes on the floor.
     */
    public static DPoint getSampleData(String clxId, int czOrder, int gId) {
        String grpId = MockupData.getClxId2GrpId(clxId);
        Route network = Route.getInstance();
        DPoint outPoint = new DPoint();
        String path = MockupData.getDataPath();
            // The Config flag overrides both sMockDataPath and the default path.
            if(true == Config.useExtStorage){
                path = FileUtils.getSavePath() + Config.EXT_STORAGE_PATH;
            }

        // setUp loads the network from path for the complex's group; on false the method returns
        // null with zoneId cleared.
        boolean bValid = network.setUp(path, grpId);
        if (true == bValid) {
            Clx clx;
            Node node;
            Poi poi;
            int clxIndex;
            // A gId of -1 skips the POI search and goes straight to random sampling.
            if (-1 != gId) {
                clxIndex = network.getClxIndex(clxId);
                clx = network.readClxCache(clxIndex);
                int nCount = clx.getNodeCount();
                for (int i = 0; i < nCount; i++) {
                    node = network.readNodeCache(clxIndex, i);
                    if (czOrder == node.getCzOrder()) {
                        // A POI id of -1 marks a node with no POI.
                        if (-1 != node.getPoiId()) {
                            poi = Poi.parse(network.readPoi(clxIndex, node.getPoiId(), 0));
                            if (gId == poi.getgId()) {
                                int j = 0;
                                // Only the first link of the POI node is used; a POI node without
                                // links is skipped and the scan goes on.
                                if (j < node.getLinks().length) {
                                    Link link = network.readLinkCache(node.getLinks()[j].getClxIdIndex(), node.getLinks()[j].getIdLink());
                                    int curNodeId = link.getIdNodeStart();
                                    // The loop index i stands in for the POI node's id, so the
                                    // link's other end is chosen: if the link starts at i, its end
                                    // node is taken.
                                    if (link.getIdNodeStart() == i)
                                        curNodeId = link.getIdNodeEnd();
                                    // The neighbour node is read through the link's own complex
                                    // index, so it may lie in another complex's table.
                                    node = network.readNodeCache(node.getLinks()[j].getClxIdIndex(), curNodeId);
                                    outPoint = Coord.Map2Goog(node.getX(), node.getY());

                                    zoneId = link.getZoneId(clxId);
                                    gZOrder = link.getgZOrder();
                                    return outPoint;
                                }
                            }
                        }
                    }
                }
            }

            // Fallback: nCount random draws with replacement, so a floor whose nodes are never hit
            // returns null even when it has nodes.
            clxIndex = network.getClxIndex(clxId);
            clx = network.readClxCache(clxIndex);
            int nCount = clx.getNodeCount();
            Random random = new Random();
            for (int j = 0; j < nCount; j++) {
                // Draws indexes 0 to nCount-2; with nCount 1 nextInt(0) throws
                // IllegalArgumentException.
                int rand = random.nextInt(nCount - 1);
                node = network.readNodeCache(clxIndex, rand);
                if (czOrder == node.getCzOrder()) {
                    outPoint = Coord.Map2Goog(node.getX(), node.getY());
                    // Expects the picked node to have at least one link; zoneId and gZOrder come
                    // from its first link.
                    Link link = network.readLinkCache(clxIndex, node.getLinks()[0].getIdLink());
                    zoneId = link.getZoneId(clxId);
                    gZOrder = link.getgZOrder();
                    return outPoint;
                }
            }
            outPoint = null;
        } else {
            outPoint = null;
        }
        // Reached only when no point was found, so zoneId is cleared while gZOrder keeps its
        // earlier value.
        zoneId = "";
        return outPoint;
    }
}
