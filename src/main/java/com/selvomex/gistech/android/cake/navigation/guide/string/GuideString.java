/*
 * Builds the localized guidance sentences for indoor route steps from integer guide codes, node
 * types and optional point-of-interest text. getCodeString maps a guide code to a short maneuver
 * phrase. Many other methods embed that phrase in larger templates with String.format. Methods
 * that take a PoiInfo check isValid first: a valid one selects a template that takes poiInfo.text,
 * and an invalid one falls back to a template without it. All text comes through the Context held
 * since construction, and no other state is kept between calls.
 */
package com.selvomex.gistech.android.cake.navigation.guide.string;

import android.content.Context;
import android.content.res.Resources;

import com.selvomex.gistech.android.cake.R;
import com.selvomex.gistech.android.cake.navigation.guide.GuideCode;
import com.selvomex.gistech.android.cake.navigation.guide.PoiInfo;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.type.NodeSubType;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

public class GuideString {

	private static final String BLANK_STRING = " ";
	/**
	 * Set once by the constructor; every resource and plural lookup in the class goes through it.
	 */
	private Context context;

	public GuideString(Context context) {
		this.context = context;
	}

	/**
	 * Maps a guide code to a single resource, and several codes share one resource: for example 5,
	 * 11 and 15 all return the navi_elevator text. Codes with no case, such as 0 or 18, return an
	 * empty string without a resource lookup, so callers that embed the result get an empty
	 * phrase.
	 */
	public String getCodeString(int code) {
		// Every case that breaks assigns a real id and the default returns early, so this initial
		// 0 never reaches getString.
		int resourceId = 0;
		switch (code) {
		case 1:
			resourceId = R.string.navi_straight;
			break;
		case 2:
			resourceId = R.string.navi_way_left;
			break;
		case 3:
			resourceId = R.string.navi_way_right;
			break;
		case 4:
		case 10:
		case 14:
			resourceId = R.string.navi_stair;
			break;
		case 5:
		case 11:
		case 15:
			resourceId = R.string.navi_elevator;
			break;
		case 6:
		case 12:
		case 16:
			resourceId = R.string.navi_escalator;
			break;
		case 7:
			resourceId = R.string.navi_gate_door;
			break;
		case 8:
			resourceId = R.string.navi_connect;
			break;
		case 9:
		case 13:
		case 17:
			resourceId = R.string.navi_elevator_express;
			break;
		case 19:
			resourceId = R.string.navi_left;
			break;
		case 20:
			resourceId = R.string.navi_right;
			break;
		case 21:
			resourceId = R.string.navi_indoor_mv;
			break;
		case 22:
			resourceId = R.string.navi_oudoor_mv;
			break;
		case 90:
			resourceId = R.string.poi_start;
			break;
		case 91:
			resourceId = R.string.poi_dest;
			break;
		case 92:
			resourceId = R.string.navi_escape;
			break;
		default:
			return "";
		}
		return getResourceString(resourceId);
	}

	/**
	 * Single lookup point for plain strings; every template used by the formatting methods is read
	 * through here.
	 */
	public String getResourceString(int resourceId) {
		return context.getString(resourceId);
	}

	/**
	 * Math.abs makes a negative count pick the same plural form as a positive one: floorCount -3
	 * and 3 both select the quantity-3 form and print 3. The template receives toGoFloor as its
	 * first argument and the count as its second.
	 */
	public String makeMovingFloorText(int floorCount, String toGoFloor) {
		Resources res = context.getResources();
		return res.getQuantityString(R.plurals.navi_imp_flr_flr_plural,
				Math.abs(floorCount), toGoFloor, Math.abs(floorCount));
	}
	
	/**
	 * guideText must be non-null. An empty string returns "" instead of filling navi_way_mv with
	 * nothing.
	 */
	public String makeStringStartGuide(String guideText) {
		if (guideText.length() < 1) {
			return "";
		} else {
			String fmt = getResourceString(R.string.navi_way_mv);
			return String.format(fmt, guideText);
		}
	}

	/**
	 * For codes 19, 20, 2 and 3 a valid POI picks a template by checking isAlong, then isBefore,
	 * then falling back to the around variant. A POI that reports both along and before therefore
	 * gets the along text. An invalid POI returns the bare direction phrase.
	 */
	public String turn(int guideCode, PoiInfo poiInfo) {
		String str;
		if (19 == guideCode) {
			if (poiInfo.isValid()) {
				if (poiInfo.isAlong()) {
					str = getResourceString(R.string.navi_alg_lft);
				} else if (poiInfo.isBefore()) {
					str = getResourceString(R.string.navi_bfr_lft);
				} else {
					str = getResourceString(R.string.navi_ard_lft);
				}
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_left);
			}
		} else if (20 == guideCode) {
			if (poiInfo.isValid()) {
				if (poiInfo.isAlong()) {
					str = getResourceString(R.string.navi_alg_rgt);
				} else if (poiInfo.isBefore()) {
					str = getResourceString(R.string.navi_bfr_rgt);
				} else {
					str = getResourceString(R.string.navi_ard_rgt);
				}
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_right);
			}
		} else if (2 == guideCode) {
			if (poiInfo.isValid()) {
				if (poiInfo.isAlong()) {
					str = getResourceString(R.string.navi_alg_lft_way);
				} else if (poiInfo.isBefore()) {
					str = getResourceString(R.string.navi_bfr_lft_way);
				} else {
					str = getResourceString(R.string.navi_ard_lft_way);
				}
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_way_left);
			}
		} else if (3 == guideCode) {
			if (poiInfo.isValid()) {
				if (poiInfo.isAlong()) {
					str = getResourceString(R.string.navi_alg_rgt_way);
				} else if (poiInfo.isBefore()) {
					str = getResourceString(R.string.navi_bfr_rgt_way);
				} else {
					str = getResourceString(R.string.navi_ard_rgt_way);
				}
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_way_right);
			}
		}

		else if (GuideCode.isMoveFloorGuideCode(guideCode)) {
			if (poiInfo.isValid()) {
				if (5 == guideCode) {
					str = getResourceString(R.string.navi_ard_ele_mov);
					return String.format(str, poiInfo.text);
				} else if (9 == guideCode) {
					str = getResourceString(R.string.navi_ard_exp_ele_mov);
					return String.format(str, poiInfo.text);
				} else if (6 == guideCode) {
					str = getResourceString(R.string.navi_ard_esc_mov);
					return String.format(str, poiInfo.text);
				} else if (4 == guideCode) {
					str = getResourceString(R.string.navi_ard_sta_mov);
					return String.format(str, poiInfo.text);
				} else {
					str = getResourceString(R.string.navi_ard_sta_mov);
					return String.format(str, poiInfo.text);
				}
			} else {
				if (5 == guideCode) {
					return getResourceString(R.string.navi_ele_mv);
				} else if (9 == guideCode) {
					return getResourceString(R.string.navi_exp_ele_mv);
				} else if (6 == guideCode) {
					return getResourceString(R.string.navi_esc_mv);
				} else if (4 == guideCode) {
					return getResourceString(R.string.navi_sta_mv);
				} else {
					return getResourceString(R.string.navi_sta_mv);
				}
			}
		} else if (7 == guideCode) {
			if (poiInfo.isValid()) {
				str = getResourceString(R.string.navi_ard_exit_mv);
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_exit_mv);
			}
		} else if (8 == guideCode) {
			if (poiInfo.isValid()) {
				str = getResourceString(R.string.navi_ard_connect_mv);
				return String.format(str, poiInfo.text);
			} else {
				return getResourceString(R.string.navi_connect_mv);
			}
		} else {
			// Any remaining code gets the generic template with the POI text first and the code
			// phrase second. For example, code 21 with a valid POI fills navi_ard_imp_mmv_guide
			// with poiInfo.text and the navi_indoor_mv text. A code getCodeString does not know
			// contributes an empty phrase.
			if (poiInfo.isValid()) {
				str = getResourceString(R.string.navi_ard_imp_mmv_guide);
				return String.format(str, poiInfo.text,
						getCodeString(guideCode));
			} else {
				return getCodeString(guideCode);
			}
		}
	}

	/**
	 * Returns "" when the POI is invalid, so callers must treat empty text as "no sentence". Only
	 * poiInfo.text fills navi_till_mv.
	 */
	public String straight(int distance, PoiInfo poiInfo) {
		if (poiInfo.isValid()) {
			String string = getResourceString(R.string.navi_till_mv);
			return String.format(string, poiInfo.text);
		}
		return "";
	}

	/**
	 * Unlike straight, an invalid POI yields null here rather than "", so callers must null-check
	 * the result.
	 */
	public String startFloor(PoiInfo poiInfo) {
		String str = null;
		String fmt = null;
		if (poiInfo.isValid()) {
			fmt = getResourceString(R.string.navi_way_mv);
			str = String.format(fmt, poiInfo.text);
		}
		return str;
	}

	/**
	 * Converts the start node into a guide code before looking up text: a stair node gives 4, an
	 * express elevator gives 9, any other elevator gives 5, and an escalator gives 6. Every other
	 * node type leaves the code at 0, which getCodeString turns into "".
	 */
	public String getStartNode(Node startNode) {
		int guideCode = 0;
		NodeType nodeType = startNode.getType();
		if (nodeType == NodeType.kInStairNode) {
			guideCode = 4;
		} else if (nodeType == NodeType.kInElevatorNode) {
			if (startNode.getTypeSub() == NodeSubType.ksExpress) {
				guideCode = 9;
			} else {
				guideCode = 5;
			}
		} else if (nodeType == NodeType.kInEscalatorNode) {
			guideCode = 6;
		}

		return getCodeString(guideCode);
	}

	/**
	 * Uses the same navi_till_mv template as straight, filled with poiText.
	 */
	public String routeEnd(String poiText, int totalMovementDistace) {
		String fmt = getResourceString(R.string.navi_till_mv);
		return String.format(fmt, poiText);
	}

	public String routeRequestEnd(String poiText) {
		// String concatenation turns a null poiText into the text "null" instead of throwing.
		String strGuideText = "" + poiText;

		return strGuideText;
	}

	public String routeRequestStart(String poiText) {
		// As in routeRequestEnd, a null poiText becomes the text "null".
		String strGuideText = "" + poiText;

		return strGuideText;
	}

	/**
	 * A valid POI fills navi_ard_imp_mmv with the POI text and then the code phrase. Otherwise the
	 * code phrase alone fills navi_till_mv, so an unknown code produces that template with an
	 * empty argument.
	 */
	public String floorMoving(int guideCode, PoiInfo poiInfo,
			int movingDistance) {
		String fmt = null;
		if (poiInfo.isValid()) {
			fmt = getResourceString(R.string.navi_ard_imp_mmv);
			return String.format(fmt, poiInfo.text, getCodeString(guideCode));
		} else {
			fmt = getResourceString(R.string.navi_till_mv);
			return String.format(fmt, getCodeString(guideCode));
		}
	}

	/**
	 * Only buildingName is formatted into navi_moveto; the result is the same for every guideCode.
	 */
	public String complexChangeGuide(int guideCode, String buildingName) {
		String fmt = getResourceString(R.string.navi_moveto);
		return String.format(fmt, buildingName);
	}

	/**
	 * Argument order matters for the template: the code phrase comes first and buildingName
	 * second.
	 */
	public String floorChange(int guideCode, String buildingName, int floorCount) {
		String fmt = getResourceString(R.string.navi_move_flr);
		return String.format(fmt, getCodeString(guideCode), buildingName);
	}

	/**
	 * For every guide code the result is the code phrase, " - ", then navi_moveto filled with
	 * buildingName. For example, code 22 gives the navi_oudoor_mv text followed by " - " and the
	 * formatted move text.
	 */
	public String buildingChange(int guideCode, String buildingName) {
		if (21 == guideCode
				|| 22 == guideCode) {
			String fmt = getResourceString(R.string.navi_moveto);
			return getCodeString(guideCode) + " - "
					+ String.format(fmt, buildingName);
		} else {
			String fmt = getResourceString(R.string.navi_moveto);
			return getCodeString(guideCode) + " - "
					+ String.format(fmt, buildingName);
		}
	}

	/**
	 * Codes 5, 9, 4, 6 and 7 each have a with-POI and a no-POI template. Any other code uses the
	 * generic pair, which also takes the code phrase. In every branch adjFloorName is the last
	 * format argument, after the POI text and the code phrase when those are present.
	 */
	public String toGoFloorGuide(int guideCode, PoiInfo poiInfo,
			String adjFloorName) {
		String fmt = null;
		if (poiInfo.isValid()) {
			if (guideCode == 5) {
				fmt = getResourceString(R.string.navi_ard_ele_flr);
				return String.format(fmt, poiInfo.text, adjFloorName);
			} else if (guideCode == 9) {
				fmt = getResourceString(R.string.navi_ard_ele_e_flr);
				return String.format(fmt, poiInfo.text, adjFloorName);
			} else if (guideCode == 4) {
				fmt = getResourceString(R.string.navi_ard_sta_flr);
				return String.format(fmt, poiInfo.text, adjFloorName);
			} else if (guideCode == 6) {
				fmt = getResourceString(R.string.navi_ard_esc_flr);
				return String.format(fmt, poiInfo.text, adjFloorName);
			} else if (guideCode == 7) {
				fmt = getResourceString(R.string.navi_ard_ex_mv);
				return String.format(fmt, poiInfo.text, adjFloorName);
			} else {
				fmt = getResourceString(R.string.navi_ard_imp_mv);
				return String.format(fmt, poiInfo.text,
						getCodeString(guideCode), adjFloorName);
			}
		} else {
			if (guideCode == 5) {
				fmt = getResourceString(R.string.navi_ard_ele_flr_no_poi);
				return String.format(fmt, adjFloorName);
			} else if (guideCode == 9) {
				fmt = getResourceString(R.string.navi_ard_ele_e_flr_no_poi);
				return String.format(fmt, adjFloorName);
			} else if (guideCode == 4) {
				fmt = getResourceString(R.string.navi_ard_sta_flr_no_poi);
				return String.format(fmt, adjFloorName);
			} else if (guideCode == 6) {
				fmt = getResourceString(R.string.navi_ard_esc_flr_no_poi);
				return String.format(fmt, adjFloorName);
			} else if (guideCode == 7) {
				fmt = getResourceString(R.string.navi_ard_ex_mv_no_poi);
				return String.format(fmt, adjFloorName);
			} else {
				fmt = getResourceString(R.string.navi_ard_imp_mv_no_poi);
				return String.format(fmt, getCodeString(guideCode), adjFloorName);
			}
		}
	}
	
	/**
	 * Returns bare movement text with no formatting. Any code other than 5, 9, 6, 4 or 7 falls
	 * through to the connect text.
	 */
	public String floorCount(int guideCode, int floorCount) { 
		if (5 == guideCode) {
			return getResourceString(R.string.navi_ele_mv);
		} else if (9 == guideCode) {
			return getResourceString(R.string.navi_exp_ele_mv);
		} else if (6 == guideCode) {
			return getResourceString(R.string.navi_esc_mv);
		} else if (4 == guideCode) {
			return getResourceString(R.string.navi_sta_mv);
		} else if (7 == guideCode) {
			return getResourceString(R.string.navi_exit_mv);
		} else {
			return getResourceString(R.string.navi_connect_mv);
		}
	}
	
	/**
	 * Applies the generic no-POI template from toGoFloorGuide to every code, so codes like 5 get
	 * the code phrase instead of their dedicated elevator template.
	 */
	public String floorName(int guideCode, String floorName) { 
		String fmt = getResourceString(R.string.navi_ard_imp_mv_no_poi);
		return String.format(fmt, getCodeString(guideCode), floorName);
	}
	
	public String toGofloor(String floorName) { 
		String strGuid = getResourceString(R.string.navi_moveto_flr);
		return String.format(strGuid, floorName);
	}
	
	public String goalName(String floorName) { 
		String fmt = getResourceString(R.string.navi_dest);
		return String.format(fmt, floorName);
	}

	
	/**
	 * Chooses text by the current node type. A door and any unlisted type share the exit text, and
	 * both building-entry node types share the connect text. A valid POI adds its text to the
	 * around variant of each template.
	 */
	public String ground(int guideCode , PoiInfo poiInfo , NodeType currentNodeType) {
		String strGuide;
		
		if(poiInfo.isValid()) {
			if (NodeType.kInStairNode == currentNodeType) { // 계단
				strGuide = getResourceString(R.string.navi_ard_sta_mov); 
				return String.format(strGuide, poiInfo.text);
			} else if (NodeType.kInEscalatorNode == currentNodeType) { // 에스컬레이터
				strGuide = getResourceString(R.string.navi_ard_esc_mov);
				return String.format(strGuide, poiInfo.text);
			} else if (NodeType.kInElevatorNode == currentNodeType) { // 엘레베이터
				strGuide = getResourceString(R.string.navi_ard_ele_mov);
				return String.format(strGuide, poiInfo.text);
			} else if (NodeType.kDoor == currentNodeType) { // 문
				strGuide = getResourceString(R.string.navi_ard_exit_mv);
				return String.format(strGuide, poiInfo.text);
			} else if (NodeType.kInEnterBuildNode == currentNodeType || NodeType.kInEnterOtherBuildNode == currentNodeType) {
				strGuide = getResourceString(R.string.navi_ard_connect_mv);
				return String.format(strGuide, poiInfo.text);
			} else {
				strGuide = getResourceString(R.string.navi_ard_exit_mv);
				return String.format(strGuide, poiInfo.text);
			}
		} else {
			if (NodeType.kInStairNode == currentNodeType) { // 계단
				return getResourceString(R.string.navi_sta_mv);
			} else if (NodeType.kInEscalatorNode == currentNodeType) { // 에스컬레이터
				return getResourceString(R.string.navi_esc_mv);
			} else if (NodeType.kInElevatorNode == currentNodeType) { // 엘레베이터
				return getResourceString(R.string.navi_ele_mv);
			} else if (NodeType.kDoor == currentNodeType) { // 문
				return getResourceString(R.string.navi_exit_mv);
			} else if (NodeType.kInEnterBuildNode == currentNodeType || NodeType.kInEnterOtherBuildNode == currentNodeType) {
				return getResourceString(R.string.navi_connect_mv);
			} else {
				return getResourceString(R.string.navi_exit_mv);
			}
		}
	}
}
