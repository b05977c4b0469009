/*
 * Stand-in for the native routing library libemmet_route (stubs/native, not part of the app): each
 * native method of com.selvomex.gistech.android.emmet.Route calls the static method of the same
 * name and signature in engine.RouteEngine (stubs/native/java, see forward.h), which does the work.
 */
#define ENGINE "engine/RouteEngine"
#define CLASS Java_com_selvomex_gistech_android_emmet_Route_
#include "forward.h"

FUNCTION(jboolean, setMapGroup)(JNIEnv *env, jobject self, jstring clxId)
{
	METHOD("setMapGroup", "(Ljava/lang/String;)Z");
	return (*env)->CallStaticBooleanMethod(env, engine, method, clxId);
}

FUNCTION(jbyteArray, readClx)(JNIEnv *env, jobject self, jint clxIndex)
{
	METHOD("readClx", "(I)[B");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex);
}

FUNCTION(jbyteArray, readLink)(JNIEnv *env, jobject self, jint clxIndex, jint linkId)
{
	METHOD("readLink", "(II)[B");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex, linkId);
}

FUNCTION(jbyteArray, readNode)(JNIEnv *env, jobject self, jint clxIndex, jint nodeId)
{
	METHOD("readNode", "(II)[B");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex, nodeId);
}

FUNCTION(jbyteArray, readPoi)(JNIEnv *env, jobject self, jint clxIndex, jint poiId, jint poiType)
{
	METHOD("readPoi", "(III)[B");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex, poiId, poiType);
}

FUNCTION(jstring, findRoute)(JNIEnv *env, jobject self, jdouble lngFrm, jdouble latFrm, jstring fName,
		jint orFloor, jint orIndex, jdouble lngTo, jdouble latTo, jstring tName, jint deFloor, jint deIndex)
{
	METHOD("findRoute", "(DDLjava/lang/String;IIDDLjava/lang/String;II)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, engine, method, lngFrm, latFrm, fName, orFloor, orIndex, lngTo, latTo, tName, deFloor, deIndex);
}

FUNCTION(jstring, getZoneId)(JNIEnv *env, jobject self, jstring clxIndex, jdouble lon, jdouble lat, jint floor)
{
	METHOD("getZoneId", "(Ljava/lang/String;DDI)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex, lon, lat, floor);
}

FUNCTION(jstring, getIdString)(JNIEnv *env, jobject self, jint index, jstring key, jint floor)
{
	METHOD("getIdString", "(ILjava/lang/String;I)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, engine, method, index, key, floor);
}

FUNCTION(jint, getClxIndex)(JNIEnv *env, jobject self, jstring clxId)
{
	METHOD("getClxIndex", "(Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, engine, method, clxId);
}

FUNCTION(jstring, getClxId)(JNIEnv *env, jobject self, jint clxIndex)
{
	METHOD("getClxId", "(I)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, engine, method, clxIndex);
}
