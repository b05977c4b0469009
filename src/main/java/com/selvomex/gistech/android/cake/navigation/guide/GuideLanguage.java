/*
 * Integer ids for guidance languages; GuidePoi defaults to GUIDE_EN and passes the id into POI
 * lookups.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

public class GuideLanguage {

    //기본 지원 언어.
    public static final int GUIDE_KR = 0;
    public static final int GUIDE_JP = 1;
    public static final int GUIDE_EN = 2;

    //추가 지원 언어.
    public static final int GUIDE_CN = 3;
    public static final int GUIDE_TW = 4;


}
