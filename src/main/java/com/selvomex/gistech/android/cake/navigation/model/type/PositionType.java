/*
 * Lists position sources and maps int codes onto them.
 */
package com.selvomex.gistech.android.cake.navigation.model.type;

public enum PositionType{

	POSITION_FAIL, // unknown 
	POSITION_SENSOR, // use position using sensor
	POSITION_NIPS, // use position using nips
	POSITION_END;

	/**
	 * Maps 0 to 3 onto the constants in declaration order; any other value, such as -1 or 7, keeps
	 * the POSITION_FAIL default.
	 */
	public static PositionType valueOf(int index){
        PositionType type = POSITION_FAIL;
        switch(index){
            case 0:
                type = POSITION_FAIL;
                break;
            case 1:
                type = POSITION_SENSOR;
                break;
            case 2:
                type = POSITION_NIPS;
                break;
            case 3:
                type = POSITION_END;
                break;
        }
		return type;
	}
}
