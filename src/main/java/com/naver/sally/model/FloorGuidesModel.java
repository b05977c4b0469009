/*
 * Holds floor guides as a list, each guide with a zone id, an image path, per-language zone titles
 * and per-floor info. getFloorGuideByZoneId scans the list in order and returns the first guide
 * whose zone id equals the argument, or null when none does. FloorInfo can wrap itself in a
 * ParcelableFloorInfoModel, and both copy constructors copy field values one by one.
 */
package com.naver.sally.model;

import java.util.ArrayList;
import java.util.List;

public class FloorGuidesModel extends ArrayList<FloorGuidesModel.FloorGuide> {

    /**
     * Fixed version id for Java serialization of the list, which ArrayList supports.
     */
    private static final long serialVersionUID = 8410152733795796184L;

    public FloorGuide getFloorGuideByZoneId(String zoneId) {
        for (FloorGuide floorGuide : this) {
            // A null zoneId matches no entry; when ids repeat, the earliest entry is returned.
            if (floorGuide.zone_id.equals(zoneId)) {
                return floorGuide;
            }
        }
        return null;
    }

    public static class FloorGuide extends BaseLocalInfoModel {

        public String zone_id;
        public String zone_image_path;
        public List<ZoneTitle> zone_titles = new ArrayList<ZoneTitle>(); // name
        public List<FloorInfo> floor_infos = new ArrayList<FloorInfo>();

        public static class ZoneTitle {
            public String display_title; // title 없는 랭기지일때 대체 문자열
            public String title;
            public String lang;
        }

        public static class FloorInfo {
            public int z_order;
            public String floor; // BF1, F3
            public List<FloorDesc> floor_descs = new ArrayList<FloorDesc>();
            public String category_codes; // N00, C031, R120

            public FloorInfo() {
            }

            /**
             * floor_descs is assigned, not copied, so the copy and the original share the same
             * description list.
             */
            public FloorInfo(FloorInfo clone) {
                z_order = clone.z_order;
                floor = clone.floor;
                floor_descs = clone.floor_descs;
                category_codes = clone.category_codes;
            }

            public ParcelableFloorInfoModel getParceable() {
                return new ParcelableFloorInfoModel(this);
            }

            public static class FloorDesc {
                public String lang;
                public String display_name; // 구로디지털단지역  1층 ...
                public String full_name;
                public String floor_name; // 1층

                public FloorDesc() {
                }

                /**
                 * Copies the four strings; since strings are immutable, the copy does not change
                 * when the original's fields are reassigned.
                 */
                public FloorDesc(FloorGuidesModel.FloorGuide.FloorInfo.FloorDesc clone) {
                    lang = clone.lang;
                    display_name = clone.display_name;
                    full_name = clone.full_name;
                    floor_name = clone.floor_name;
                }
            }
        }
    }
}
