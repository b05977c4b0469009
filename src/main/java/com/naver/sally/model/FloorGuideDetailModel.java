/*
 * Holds a floor guide's detail as public data fields: exit entries with directions, subway routes,
 * bus and taxi stops and a map position, and amenity entries with a category code and a direction
 * value. Both kinds carry a zone id, a z_order and per-language titles. Every list starts empty,
 * so code reading a fresh instance needs no null check. The error message comes from
 * BaseLocalInfoModel and is created on first request.
 */
package com.naver.sally.model;

import java.util.ArrayList;
import java.util.List;

public class FloorGuideDetailModel extends BaseLocalInfoModel {
    public List<TrafficExitInfo> traffic_exit_infos = new ArrayList<TrafficExitInfo>();
    public List<AmenityInfo> amenity_infos = new ArrayList<AmenityInfo>();

    public static class TrafficExitInfo {
        public List<Title> titles = new ArrayList<Title>(); // 이름
        public String zone_id;
        public List<DirectionInfo> direction_infos = new ArrayList<DirectionInfo>();
        public List<SubwayInfo> subway_infos = new ArrayList<SubwayInfo>();
        public String bus_stop_info; // 버스 정류장
        public String taxi_stop_info; // 택시 정류장
        public int local_num;
        public int z_order;
        public double map_x; // 출구 포지셔닝
        public double map_y; // 출구 포지셔닝

        public static class DirectionInfo {
            public String direction; // 방향
            public String lang;
        }

        public static class SubwayInfo {
            public String route_code;
            public String title; // route_code 연관된 이름
            public String lnag;
        }

        public static class Title {
            public String title; // O번출구, A번출구
            public String lang;
            public String displayTitle; // 표시할 이름
        }
    }

    public static class AmenityInfo {
        public String zone_id;
        public int z_order;
        public List<Title> titles = new ArrayList<Title>(); // 매장 이름들
        public int dir_num; // 방향값
        public String category_code; // 화장실, 코인락커, 안내소 (category code)

        /**
         * A separate class from TrafficExitInfo.Title, with the same three fields.
         */
        public static class Title {
            public String title; //매장이름
            public String lang;
            public String displayTitle;
        }
    }
}
