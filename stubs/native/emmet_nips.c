/*
 * Stand-in for the native positioning library libemmet_nips (stubs/native, not part of the app):
 * each native method of com.selvomex.gistech.android.emmet.BinaryNips that the app calls calls the
 * static method of the same name and signature in engine.NipsEngine (stubs/native/java, see
 * forward.h), which does the work.
 */
#define ENGINE "engine/NipsEngine"
#define CLASS Java_com_selvomex_gistech_android_emmet_BinaryNips_
#include "forward.h"

FUNCTION(jboolean, setGroupId)(JNIEnv *env, jobject self, jstring grpId)
{
	METHOD("setGroupId", "(Ljava/lang/String;)Z");
	return (*env)->CallStaticBooleanMethod(env, engine, method, grpId);
}

FUNCTION(jboolean, setGeofenceData)(JNIEnv *env, jobject self, jstring dataPath, jstring useInfoPath, jstring clxId)
{
	METHOD("setGeofenceData", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z");
	return (*env)->CallStaticBooleanMethod(env, engine, method, dataPath, useInfoPath, clxId);
}

FUNCTION(void, setFirstCall)(JNIEnv *env, jobject self, jboolean firstCall)
{
	METHOD("setFirstCall", "(Z)V");
	(*env)->CallStaticVoidMethod(env, engine, method, firstCall);
}

FUNCTION(jbyteArray, search)(JNIEnv *env, jobject self, jbyteArray scanResult, jstring clxIndex, jdouble longitude,
		jdouble latitude, jint algorithm, jboolean useInOutFilter)
{
	METHOD("search", "([BLjava/lang/String;DDIZ)[B");
	return (*env)->CallStaticObjectMethod(env, engine, method, scanResult, clxIndex, longitude, latitude, algorithm, useInOutFilter);
}

FUNCTION(jboolean, updateGps)(JNIEnv *env, jobject self, jdouble longitude, jdouble latitude, jfloat heading)
{
	METHOD("updateGps", "(DDF)Z");
	return (*env)->CallStaticBooleanMethod(env, engine, method, longitude, latitude, heading);
}

FUNCTION(jint, getProvider)(JNIEnv *env, jobject self)
{
	METHOD("getProvider", "()I");
	return (*env)->CallStaticIntMethod(env, engine, method);
}

FUNCTION(jint, getGPSAction)(JNIEnv *env, jobject self)
{
	METHOD("getGPSAction", "()I");
	return (*env)->CallStaticIntMethod(env, engine, method);
}

FUNCTION(void, setGPSTurn)(JNIEnv *env, jobject self, jint gpsAction, jboolean gpsTurn)
{
	METHOD("setGPSTurn", "(IZ)V");
	(*env)->CallStaticVoidMethod(env, engine, method, gpsAction, gpsTurn);
}
