/*
 * Holds the full detail record for one place: ids, map coordinates, floor, and lists of
 * per-language names, categories, phones, business hours, menus, images and exit data. The helper
 * methods pick one entry from these lists, either the first, the last, or the one whose lang
 * equals LineMapApplication.systemLanguage. Each class has a copy constructor that assigns fields
 * directly, so a copy and its source share the same nested lists and objects. getParcelable wraps
 * the model for passing between Android components.
 */
package com.naver.sally.model;

import com.naver.sally.LineMapApplication;

import java.util.ArrayList;
import java.util.List;

public class LocalInfoModel extends BaseLocalInfoModel {

	public int local_num;
	public int map_id;
	public String country_id;
	public String city_id;
	public String town_id;
	public String group_id;
	public String complex_id;
	public String zone_id;
	public double map_x;
	public double map_y;
	public String type;
	public String floor;
	public String z_order;
	public String number;
	/**
	 * Each list starts as an empty ArrayList, so a freshly constructed model can be read by the
	 * helpers below without null checks unless a list is later set to null.
	 */
	public List<FloorDesc> floor_descs = new ArrayList<LocalInfoModel.FloorDesc>();
	public List<LocalDir> local_dirs = new ArrayList<LocalInfoModel.LocalDir>();
	public List<LocalInfo> local_infos = new ArrayList<LocalInfoModel.LocalInfo>();
	public List<LocalUrl> local_urls = new ArrayList<LocalInfoModel.LocalUrl>();
	public List<LocalPhone> local_phones = new ArrayList<LocalInfoModel.LocalPhone>();
	public List<LocalOption> local_options = new ArrayList<LocalInfoModel.LocalOption>();
	public List<LocalBizhour> local_bizhours = new ArrayList<LocalInfoModel.LocalBizhour>();
	public List<LocalMenu> local_menus = new ArrayList<LocalInfoModel.LocalMenu>();
	public List<LocalImage> local_images = new ArrayList<LocalInfoModel.LocalImage>();
	public LocalExit local_exit;
	public String has_detail_info;
	
	
	public LocalInfoModel() {}
	/**
	 * Plain field assignment: the lists and local_exit become the same objects in both models, so
	 * adding to src.local_dirs also changes this copy. The message field is inherited from
	 * BaseLocalInfoModel.
	 */
	public LocalInfoModel(LocalInfoModel src) {
		this.local_num = src.local_num;
		this.map_id = src.map_id;
		this.country_id = src.country_id;
		this.city_id = src.city_id;
		this.town_id = src.town_id;
		this.group_id = src.group_id;
		this.complex_id = src.complex_id;
		this.zone_id = src.zone_id;
		this.map_x = src.map_x;
		this.map_y = src.map_y;
		this.type = src.type;
		this.floor = src.floor;
		this.z_order = src.z_order;
		this.number = src.number;
		
		this.message = src.message;
		this.floor_descs = src.floor_descs;
		this.local_dirs = src.local_dirs;
		this.local_infos = src.local_infos;
		this.local_urls = src.local_urls;
		this.local_phones = src.local_phones;
		this.local_options = src.local_options;
		this.local_bizhours = src.local_bizhours;
		this.local_menus = src.local_menus;
		this.local_images = src.local_images;
		this.local_exit = src.local_exit;
		this.has_detail_info = src.has_detail_info;
	}
	/**
	 * Returns a new array on each call, with the third value fixed at 0, the same layout
	 * LocalSearchModel.getLocation uses.
	 */
	public double[] getLocation() {
		return new double[] {map_x, map_y, 0};
	}
	
	/**
	 * Takes the first LocalInfo's title whatever its lang. It returns an empty string, not null,
	 * when there is none, unlike getTitle, which matches the system language and returns null.
	 */
	public String getRepresentiveTitle() {
		if(local_infos != null && local_infos.size()>0) {
			return local_infos.get(0).title;
		} else {
			return "";
		}
	}
	
	/**
	 * Picks the final element, so three entries give index 2. An empty list gives null.
	 */
	public FloorDesc getLastFloorDesc() {
		int floorCount = floor_descs.size();
		return (floorCount > 0)? floor_descs.get(floorCount-1):null;
	}
	
	/**
	 * Reads the first LocalDir's title, not the last, and returns null when local_dirs is null or
	 * empty. addLocalInfoModelAttribute prefixes this value with "^" to build categoryTitle.
	 */
	public String getLastCategory() {
		if(local_dirs != null && local_dirs.size() > 0) {
			return local_dirs.get(0).title;
		} 
		return null;
	}
	
	/**
	 * Converts each dir_num to text in list order, so dirs 958 and 12 give ["958", "12"]. Always
	 * returns a new list, which is empty when there are no dirs.
	 */
	public List<String> getDirNums() {
		List<String> dirList = new ArrayList<String>();
		if(local_dirs != null && local_dirs.size() > 0) {
			for(LocalDir dir : local_dirs) {
				dirList.add(String.valueOf(dir.dir_num));
			}
		}
		return dirList;
	}
	
	/**
	 * Returns the title of the first LocalInfo whose lang equals
	 * LineMapApplication.systemLanguage. It returns null both when the list is empty and when no
	 * entry matches.
	 */
	public String getTitle() {
		if(local_infos != null && local_infos.size() > 0) {
			for(LocalInfo info : local_infos) {
				if(info.lang.equals(LineMapApplication.systemLanguage)) {
					return info.title;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Builds a new ParcelableLocalInfoModel from this model on every call.
	 */
	public ParcelableLocalInfoModel getParcelable() {
		return new ParcelableLocalInfoModel(this);
	} 
	
	/**
	 * One category entry. dir_num is the value read by getDirNums and
	 * LocalSearchModel.isWCForDetailInfo, and title feeds getLastCategory.
	 */
	public static class LocalDir {
		public String lang;
		public int dir_num;
		public String category_code;
		public int priority;
		public int min_map_level;
		public int max_map_level;
		public String title;
		public String title_disp;
		public String lpath;
		public String npath;
		public int dir_order;
		
		public LocalDir(){}
		public LocalDir(LocalDir src) {
			this.lang = src.lang;
			this.dir_num = src.dir_num;
			this.category_code = src.category_code;
			this.priority = src.priority;
			this.min_map_level = src.min_map_level;
			this.max_map_level = src.max_map_level;
			this.title = src.title;
			this.title_disp = src.title_disp;
			this.lpath = src.lpath;
			this.npath = src.npath;
			this.dir_order = src.dir_order;
		}
	}
	
	/**
	 * Name and address text for one language. getTitle selects an entry by lang, and
	 * getRepresentiveTitle takes the first entry.
	 */
	public static class LocalInfo {
		public String lang;
		public String title;
		public String display_title;
		public String addr1;
		public String addr2;
		public String addr3;
		public String desc;
		
		public LocalInfo(){}
		public LocalInfo(LocalInfo src){
			this.lang = src.lang;
			this.title = src.title;
			this.display_title = src.display_title;
			this.addr1 = src.addr1;
			this.addr2 = src.addr2;
			this.addr3 = src.addr3;
			this.desc = src.desc;
		}
	}
	
	public static class LocalImage {
		public String path;
		public int img_order;
		
		public LocalImage(){}
		public LocalImage(LocalImage src) {
			this.path = src.path;
			this.img_order = src.img_order;
		}
	}
	
	public static class FloorDesc {
		public String lang;
		public String display_name;
		public String full_name;
		public String floor_name;
		
		public FloorDesc(){}
		public FloorDesc(FloorDesc src) {
			this.lang = src.lang;
			this.display_name = src.display_name;
			this.full_name = src.full_name;
			this.floor_name = src.floor_name;
		}
	}
	
	/**
	 * One day's hours. The copy constructor shares the descs list with its source instead of
	 * duplicating it.
	 */
	public static class LocalBizhour {
		public String day;
		public String start_time;
		public String end_time;
		public String day_off;
		public List<Desc> descs = new ArrayList<LocalInfoModel.LocalBizhour.Desc>();
		public int order;
		
		public LocalBizhour(){}
		public LocalBizhour(LocalBizhour src) {
			this.day = src.day;
			this.start_time = src.start_time;
			this.end_time = src.end_time;
			this.day_off = src.day_off;
			this.descs = src.descs;
			this.order = src.order;
		}
		
		public static class Desc {
			public String lang;
			public String desc;
			
			public Desc(){}
			public Desc(Desc src) {
				this.lang = src.lang;
				this.desc = src.desc;
			}
		}
	}
	
	/**
	 * One menu item, whose titles hold one Title per language. A copy shares the titles list with
	 * its source.
	 */
	public static class LocalMenu {
		public List<Title> titles = new ArrayList<LocalInfoModel.LocalMenu.Title>();
		public String price;
		public int recommend;
		public int order;
		
		public LocalMenu(){}
		public LocalMenu(LocalMenu src) {
			this.titles = src.titles;
			this.price = src.price;
			this.recommend = src.recommend;
			this.order = src.order;
		}
		
		public static class Title {
			public String lang;
			public String title;
			
			public Title() {}
			public Title(Title src) {
				this.lang = src.lang;
				this.title = src.title;
			}
		}
	}
	
	public static class LocalOption {
		public int option_id;
		public String option_use;
		public int option_order;
		
		public LocalOption() {}
		public LocalOption(LocalOption src) {
			this.option_id = src.option_id;
			this.option_use = src.option_use;
			this.option_order = src.option_order;
		}
	}
	
	public static class LocalUrl {
		public String url;
		public int url_order;
		
		public LocalUrl() {}
		public LocalUrl(LocalUrl src) {
			this.url = src.url;
			this.url_order = src.url_order;
		}
	}
	
	/**
	 * One phone number with per-language labels. A copy shares the titles list with its source.
	 */
	public static class LocalPhone {
		public String phone;
		public List<Title> titles = new ArrayList<LocalInfoModel.LocalPhone.Title>();
		public LocalPhone(){}
		public LocalPhone(LocalPhone src) {
			this.phone = src.phone;
			this.titles = src.titles;
		}
		public static class Title {
			public String lang;
			public String title;
			public Title(){}
			public Title(Title src) {
				this.lang = src.lang;
				this.title = src.title;
			}
		}
	}
	
	/**
	 * Exit data. addLocalInfoModelAttribute treats a place as an exit only when exit_directions is
	 * non-empty, and it joins subway_infos into "|"-separated strings.
	 */
	public static class LocalExit {
		public List<SubwayInfo> subway_infos = new ArrayList<LocalInfoModel.LocalExit.SubwayInfo>();
		public boolean is_bus_stop;
		public boolean is_taxi_stop;
		public List<ExitDirection> exit_directions = new ArrayList<LocalInfoModel.LocalExit.ExitDirection>();
		
		public LocalExit() {}
		public LocalExit(LocalExit src) {
			this.subway_infos = src.subway_infos;
			this.is_bus_stop= src.is_bus_stop;
			this.is_taxi_stop = src.is_taxi_stop;
			this.exit_directions = src.exit_directions;
		}
		
		public static class SubwayInfo {
			public String route_code;
			public String lang;
			public String title;
			public SubwayInfo() {}
			public SubwayInfo(SubwayInfo src) {
				this.route_code = src.route_code;
				this.lang = src.lang;
				this.title = src.title;
			}
		}
		
		public static class ExitDirection {
			public String lang;
			public String display_direction;
			
			public ExitDirection() {}
			public ExitDirection(ExitDirection src) {
				this.lang = src.lang;
				this.display_direction = src.display_direction;
			}
		}
		
		/**
		 * Uses the same language match as getTitle, but over exit_directions. Here equals is
		 * called on dir.lang, whereas the static LocalSearchModels.getDisplayDirection calls it on
		 * systemLanguage.
		 */
		public String getDisplayDirection() {
			if(exit_directions != null && exit_directions.size() > 0) {
				for(ExitDirection dir : exit_directions) {
					if(dir.lang.equals(LineMapApplication.systemLanguage)) {
						return dir.display_direction;
					}
				}
				return null;
			}
			return null;
		}
	}
}
