/*
 * Models a local search response as a tree: LocalSearchModels holds a Message, the Message holds a
 * Result, and the Result holds itemList, a list of LocalSearchModel hits. The list helpers all
 * reach the items through getResult, which creates a missing Message or Result on demand, so an
 * empty instance can be filled with addModel or setQuery. A LocalSearchModel carries fields from
 * the search response, some fields used only by the list adapter, and the attributes copied in
 * from a LocalInfoModel by addLocalInfoModelAttribute. Display getters pass names through
 * UIUtil.getJapanDisplayTitle, and getParcelable methods wrap objects into their Parcelable
 * counterparts.
 */
package com.naver.sally.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.naver.map.model.ZoneNode;
import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.util.UIUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalSearchModels {
	
	/**
	 * Root of the response tree. It stays null until getMessage or getResult is first called,
	 * unless it is assigned directly.
	 */
	public Message message;
	
	public LocalSearchModels() {}
	public LocalSearchModels(LocalSearchModels src) {
		this.message = src.message;
	}
	
	/**
	 * Creates an empty Message on first use, so this never returns null.
	 */
	public Message getMessage() {
		if(message == null) {
			message = new Message();
		}
		return message;
	}
	
	/**
	 * Uses lazy creation at two levels: a missing Message is built here, and Message.getResult
	 * builds a missing Result. This lets every helper below chain through it safely on a new
	 * instance.
	 */
	public Message.Result getResult() {
		if(message == null) {
			message = new Message();
		}
		return message.getResult();
	}
	
	public void addModel(Message.Result.LocalSearchModel model) {
		getModels().add(model);
	}
	
	/**
	 * Appends the other collection's items in their order. The item objects themselves are shared
	 * between both collections, not cloned.
	 */
	public void addModels(LocalSearchModels models) {
		getModels().addAll(models.getModels());
	}
	
	public List<Message.Result.LocalSearchModel> getModels() {
		return getResult().itemList;
	}
	
	/**
	 * Delegates to List.get, so an index outside 0 to size()-1 throws IndexOutOfBoundsException.
	 */
	public Message.Result.LocalSearchModel getModel(int index) {
		return getResult().itemList.get(index);
	}
	
	public Message.Result.LocalSearchModel getFirstModel() {
		return (getModels().size()>0)? getModels().get(0) : null;
	}
	
	public Message.Result.LocalSearchModel getLastModel() {
		int size = getModels().size();
		return (size>0)? getModels().get(size-1) : null;
	}
	
	public int size() {
		return getModels().size();
	}
	
	/**
	 * LocalSearchModel declares no equals, so this matches only the very same instance, not an
	 * equal-looking copy. It returns -1 when there is no match.
	 */
	public int indexOf(Message.Result.LocalSearchModel model) {
		for(int i=0; i<size(); i++) {
			Message.Result.LocalSearchModel m = getModel(i);
			if(model.equals(m)) return i;
		}
		return -1;
	}
	
	
	public String getQuery() {
		return getResult().query;
	}
	public void setQuery(String query) {
		getResult().query = query;
	}
	/**
	 * Parses each model's localNum with Integer.parseInt, so every model scanned before a match
	 * must hold numeric text, or the call throws. It returns -1 when there is no match.
	 */
	public int indexOf(int local_num) {
		for(int i=0; i<size(); i++) {
			Message.Result.LocalSearchModel model = getModel(i);
			if(Integer.parseInt(model.localNum) == local_num) return i;
		}
		return -1;
	}
	
	/**
	 * Returns the display_direction of the first entry whose lang equals the system language, or
	 * null. A null dir.lang simply does not match.
	 */
	public static String getDisplayDirection(List<LocalInfoModel.LocalExit.ExitDirection> exit_directions) {
		for(LocalInfoModel.LocalExit.ExitDirection dir : exit_directions) {
			if(LineMapApplication.systemLanguage.equals(dir.lang)) return dir.display_direction;
		}
		return null;
	}
	public ParcelableLocalSearchModels getParcelable() {
		return new ParcelableLocalSearchModels(this);
	}
	
	public static class Message {
		
		public String type;
		public String service;
		public String version;
		public Error error;
		public Result result;
		
		public Message() {}
		public Message(Message src) {
			this.type = src.type;
			this.service = src.service;
			this.version = src.version;
			this.error = src.error;
			this.result = src.result;
		}
		/**
		 * Creates an empty Result on first use. LocalSearchModels.getResult relies on this to
		 * reach itemList.
		 */
		public Result getResult() {
			if(result == null) {
				result = new Result();
			}
			return result;
		}
		
		public static class Route {
			public String time;
			public String dist;
			
			public Route() {}
			public Route(Route src) {
				this.time = src.time;
				this.dist = src.dist;
			}
			
			/**
			 * Any value that parses to zero, such as "0" or "00", is reported as "1", while "250"
			 * comes back unchanged. A null dist is returned as null.
			 */
			public String getDist() {
				if(dist != null && Integer.parseInt(dist) == 0) return "1";
				return dist;
			}
			
			/* time is given in seconds; at least one minute is reported, 0 if it cannot be parsed */
			public int getMinuteTime() {
				// Integer division truncates: 150 seconds gives 150/60 = 2, and 59 seconds gives
				// 0, which is raised to 1. The DecimalFormat round trip turns the int into text
				// and back, leaving the value unchanged.
				int minute = 0;
				try {
					int seconds = Integer.parseInt(time);
					DecimalFormat df = new DecimalFormat("#0");
					minute = Integer.parseInt(df.format(seconds / 60));
					if(minute < 1) minute = 1;
				} catch(Exception e) {}
				return minute;
			}
		}
		
		public static class Result {
			
			public int total;
			public int start;
			public int itemCount;
			public int termCount; 
			public String query;
			/**
			 * Backing list for all the LocalSearchModels list helpers. The copy constructor shares
			 * it with its source.
			 */
			public List<LocalSearchModel> itemList = new ArrayList<LocalSearchModel>();
			
			public Result() {}
			public Result(Result src) {
				this.query = src.query;
				this.total = src.total;
				this.start = src.start;
				this.itemCount = src.itemCount;
				this.termCount = src.termCount;
				this.itemList = src.itemList;
			}
			
			public static class LocalSearchModel {
				
				public static final String SEARCH_TYPE_LOCAL = "local";
				public static final String SEARCH_TYPE_AMENITY = "amenity";
				public static final String SEARCH_TYPE_ZONE = "zone";
				public static final String SEARCH_TYPE_COMPLEX = "complex";
				public static final String SEARCH_TYPE_BUILDING = "building";
				
				/* return content */
				public String localNum;
				public String language;
				public String mapId;
				public double mapX;
				public double mapY;
				public String type;
				public String cityId;
				public String townId;
				public String groupId;
				public String complexId;
				public String buildingId;
				public String zoneId;
				public String zone;
				public String floor;
				public int zOrder;
				public String searchObjTitle;
				public String searchObjLocalNum;
				public String categoryTitle;
				public String categoryPath;
				public String categoryId;
				public String categoryKeyword;
				public String categoryCodes;
				public String title;
				public String displayTitle;
				public String phone;
				public boolean isPhone;
				public String bizhours;
				public boolean isBizhours;
				public String images;
				public boolean isExit;
				public String subwayRouteCode;
				public String subwayTitle;
				public String exitDirection;
				public boolean hasDetailInfo;
				/**
				 * Both start as non-null empty objects, so route and bizhourInfo can be read on a
				 * new model without null checks.
				 */
				public Route route = new Route();
				public double distance;
				public BizHourInfo bizhourInfo = new BizHourInfo();
				
				/* for adapter */
				public boolean isLoading;
				/**
				 * These transient fields are skipped by Java serialization and by serializers that
				 * honor the modifier. They hold per-row adapter state, not response data.
				 */
				public transient URI fMainImageURI;
				public transient boolean error;
				public Bitmap bitmap;
				public List<LocalInfoModel.LocalDir> localDirs;
				/**
				 * Computed separately for each instance at construction from 442 dp through
				 * UIUtil.pxFromDp.
				 */
				public transient int fSlidingHeight = UIUtil.pxFromDp(442);
				public int index;
				public transient LocalInfoModel detailInfo;
				public transient boolean showDetailView;
				
				
				/**
				 * Copies ids, coordinates and titles from a detail record and resolves zone and
				 * search-target names from the Metadata held by the ChunkDataManager singleton.
				 * infoModel.z_order must be numeric text, and has_detail_info must be non-null.
				 */
				public void addLocalInfoModelAttribute(LocalInfoModel infoModel) {
					Metadata metadata = ChunkDataManager.getInstance().getMetadata();
					
					cityId = infoModel.city_id;
					townId = infoModel.town_id;
					groupId = infoModel.group_id;
					complexId = infoModel.complex_id;
					zoneId = infoModel.zone_id;
					// Appends a suffix, so a floor of "3" becomes "3F".
					floor = infoModel.floor+"F";
					zOrder = Integer.parseInt(infoModel.z_order);
					localNum = String.valueOf(infoModel.local_num);
					mapX = infoModel.map_x;
					mapY = infoModel.map_y;
					zone = metadata.getZoneNode(infoModel.zone_id).getName().toString();
					title = infoModel.getRepresentiveTitle();
					// Resolves the name through getNode(zoneId), whereas getSearchObjTitle uses
					// getZoneNode and falls back to "" when no zone is found.
					searchObjTitle = metadata.getSearchTargetNode(metadata.getNode(zoneId)).getName().toString();
					// The leading "^" means that splitting on "^" gives an empty first element,
					// with the category title in element 1. For example, "^Cafe" splits into ["",
					// "Cafe"].
					categoryTitle = "^"+infoModel.getLastCategory();
					mapId = String.valueOf(infoModel.map_id);
					isExit = (infoModel.local_exit != null
							&& infoModel.local_exit.exit_directions != null
							&& infoModel.local_exit.exit_directions.size() > 0)? true : false;
					exitDirection = (isExit)? getDisplayDirection(infoModel.local_exit.exit_directions) : null;
					// Only the exact text "1" sets the flag; any other value, such as "0" or
					// "true", leaves it false.
					hasDetailInfo = (infoModel.has_detail_info.equals("1"))? true : false;
					localDirs = infoModel.local_dirs;
					List<LocalInfoModel.LocalExit.SubwayInfo> subwayInfos =
							(infoModel.local_exit != null)? infoModel.local_exit.subway_infos : null;
					// Joins titles and route codes with "|" and turns null parts into empty text,
					// so titles null and "B" give "|B". Because the list is non-empty, at least
					// one separator exists for deleteCharAt to remove.
					if(subwayInfos != null && subwayInfos.size() > 0) {
						StringBuffer titleBuffer = new StringBuffer();
						StringBuffer idBuffer = new StringBuffer();
						for(LocalInfoModel.LocalExit.SubwayInfo subway : subwayInfos) {
							titleBuffer
							.append((subway.title != null)?subway.title:"")
							.append("|");
							idBuffer
							.append((subway.route_code != null)?subway.route_code:"")
							.append("|");
						}
						titleBuffer = titleBuffer.deleteCharAt(titleBuffer.length()-1);
						idBuffer = idBuffer.deleteCharAt(idBuffer.length()-1);
						subwayTitle = titleBuffer.toString();
						subwayRouteCode = idBuffer.toString();
						
					}
				}
				
				public LocalSearchModel() {}
				/**
				 * Copies the response fields plus bitmap and localDirs. isLoading, error, index,
				 * detailInfo, showDetailView and fMainImageURI keep their defaults, and
				 * fSlidingHeight is recomputed. route, bizhourInfo and localDirs are shared with
				 * src.
				 */
				public LocalSearchModel(LocalSearchModel src) {
					this.localNum = src.localNum;
					this.language = src.language;
					this.mapId = src.mapId;
					this.mapX = src.mapX;
					this.mapY = src.mapY;
					this.type = src.type;
					this.cityId = src.cityId;
					this.townId = src.townId;
					this.groupId = src.groupId;
					this.complexId = src.complexId;
					this.buildingId = src.buildingId;
					this.zoneId = src.zoneId;
					this.zone = src.zone;
					this.floor = src.floor;
					this.zOrder = src.zOrder;
					this.searchObjTitle = src.searchObjTitle;
					this.searchObjLocalNum = src.searchObjLocalNum;
					this.categoryTitle = src.categoryTitle;
					this.categoryPath = src.categoryPath;
					this.categoryId = src.categoryId;
					this.categoryKeyword = src.categoryKeyword;
					this.categoryCodes = src.categoryCodes;
					this.title = src.title;
					this.displayTitle = src.displayTitle;
					this.phone = src.phone;
					this.isPhone = src.isPhone;
					this.bizhours = src.bizhours;
					this.isBizhours = src.isBizhours;
					this.images = src.images;
					this.isExit = src.isExit;
					this.subwayRouteCode = src.subwayRouteCode;
					this.subwayTitle = src.subwayTitle;
					this.exitDirection = src.exitDirection;
					this.hasDetailInfo = src.hasDetailInfo;
					this.route = src.route;
					this.distance = src.distance;
					this.bizhourInfo = src.bizhourInfo;
					this.bitmap = src.bitmap;
					this.localDirs = src.localDirs;
				}
				
				/**
				 * Builds a position-only model from a LocationModel, taking x and y from
				 * fLocation[0] and fLocation[1]. All title, category and id fields other than
				 * complexId and zoneId stay null.
				 */
				public LocalSearchModel(LocationModel locationModel) {
					this.complexId = locationModel.fComplexId;
					this.zoneId = locationModel.fZoneId;
					this.mapX = locationModel.fLocation[0];
					this.mapY = locationModel.fLocation[1];
					this.zOrder = locationModel.fComplexZOrder;
				}
				
				/**
				 * Resolves and caches the search-target name on first call. When the zone is
				 * unknown it returns "" without caching, so a later call tries again. The cached
				 * field keeps the name from before getJapanDisplayTitle is applied.
				 */
				public String getSearchObjTitle() {
					if(searchObjTitle == null) {
						Metadata metadata = ChunkDataManager.getInstance().getMetadata();
						ZoneNode zone = metadata.getZoneNode(zoneId);
						if(zone == null) return "";
						searchObjTitle = metadata.getSearchTargetNode(zone).getName().toString();
					}
					return UIUtil.getJapanDisplayTitle(searchObjTitle);
				}
				
				public String getZoneName() {
					return UIUtil.getJapanDisplayTitle(zone);
				}
				
				public String getExitDirection() {
					return UIUtil.getJapanDisplayTitle(exitDirection);
				}
				
				public double[] getLocation() {
					return new double[]{mapX, mapY, 0};
				}
				
				/**
				 * Tests only the part before the first "^". A categoryTitle built by
				 * addLocalInfoModelAttribute starts with "^", so that part is empty.
				 */
				public boolean isWC() {
					if(categoryTitle != null) {
						String[] splitedCategoryTitle = categoryTitle.split("\\^");
						if(checkWcType(splitedCategoryTitle[0])) return true;
					}
					return false;
				}
				
				/**
				 * Checks each LocalDir's dir_num as text against the same codes that isWC uses,
				 * and returns on the first hit.
				 */
				public boolean isWCForDetailInfo() {
					if(localDirs != null && !localDirs.isEmpty()) {
						for(LocalInfoModel.LocalDir dir : localDirs) {
							if(checkWcType(String.valueOf(dir.dir_num))) return true;
						}
					}
					return false;
				}
				
				/**
				 * Requires an exact string match against five fixed codes, so padded or trimmed
				 * variants of these codes do not count.
				 */
				private boolean checkWcType(String type) {
					return (type.equals(("1112")) || type.equals("961") ||
							type.equals("960") || type .equals("958") || 
							type.equals("959"));
				}
				
				/**
				 * Prefers the second "^"-separated part and falls back to the first. "^Cafe" and
				 * "Cafe" both give "Cafe". Null or empty text gives null.
				 */
				public String getLastCategory() {
					if(!TextUtils.isEmpty(categoryTitle) && categoryTitle.split("\\^").length > 1) {
						String cate=UIUtil.getJapanDisplayTitle(categoryTitle.split("\\^")[1]);
						return cate;
					}else if(!TextUtils.isEmpty(categoryTitle) && categoryTitle.split("\\^").length > 0) {
						String cate=UIUtil.getJapanDisplayTitle(categoryTitle.split("\\^")[0]);
						return cate;
					}
					
					return null;
				}
				
				public ParcelableLocalSearchModels.ParcelableMessage.ParcelableResult.ParcelableLocalSearchModel getParcelable() {
					return new ParcelableLocalSearchModels.ParcelableMessage.ParcelableResult.ParcelableLocalSearchModel(this);
				}
				
				/**
				 * Wraps the list of BizHour entries. A copy shares the list with its source.
				 */
				public static class BizHourInfo {
					public List<BizHour> bizhourList = new ArrayList<BizHour>();
					
					public BizHourInfo() {}
					public BizHourInfo(BizHourInfo src) {
						this.bizhourList = src.bizhourList;
					}
					
					public static class BizHour {
						public String type;
						public String openTime;
						public String closeTime;
						public boolean isClosed;
						public String desc;
						
						public BizHour() {}
						public BizHour(BizHour src) {
							this.type = src.type;
							this.openTime = src.openTime;
							this.closeTime = src.closeTime;
							this.isClosed = src.isClosed;
							this.desc = src.desc;
						}
					}
				}
			}
		}
	}
}
