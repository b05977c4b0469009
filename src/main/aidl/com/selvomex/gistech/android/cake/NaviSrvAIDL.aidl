package com.selvomex.gistech.android.cake;

import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionData;

/**
 * The positioning service (NaviSrv, in the :service process) as NaviCtl calls it. Enums travel
 * as ordinals: RouteType for kind, EnumNipsPolicy for nipsPolicy.
 */
interface NaviSrvAIDL {
	String getVersion();
	int requestRoute(String dataPath, String grpId, in RequestRoute reqRoute);
	boolean startNavigation();
	boolean stopNavigation();
	boolean isRunningNavigation();
	boolean existRouteKind(int kind);
	boolean setRouteKind(int kind);
	ResultGuide getGuideResult();
	int getRouteResultIndex(int nProto);
	boolean setNipsGrpId(String dataPath, String grpId);
	void setMockupPosition(boolean real, String clxId, int cZOrder, int gId);
	void setSaveLog(int logLevel);
	boolean startPositioning(int nipsPolicy, long interval, int positionMode);
	boolean stopPositioning();
	boolean pausePositioning();
	boolean resumePositioning();
	int getPositioningState();
	long setNipsInterval(long interval);
	void setNipsTestAlgotithm(boolean isBasicAlgorithm);
	boolean isNipsProvide(String gId);
	SatisfactionData getGALoggingData(boolean mockup);
	boolean setGeofenceDataFilePath(String geoPath, String useinfoPath, int hybridEnable);
	int getEngineAvailable();
	void setDevMode(boolean mode);
	void startTest();
}
