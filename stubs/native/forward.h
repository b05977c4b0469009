/*
 * Part of the stand-ins for the native libraries (stubs/native, not part of the app): what both
 * share. Each JNI function forwards its native method to the static method of the same name and
 * signature in the Java class ENGINE; FUNCTION names the function of a native method of CLASS.
 * The library is loaded (init) with the path of a group's nbp/ directory and unloaded (fin).
 */
#include <jni.h>

#define PASTE(a, b) a##b
#define JOIN(a, b) PASTE(a, b)
#define FUNCTION(type, name) JNIEXPORT type JNICALL JOIN(CLASS, name)
#define METHOD(name, sig) \
	jclass engine = (*env)->FindClass(env, ENGINE); \
	jmethodID method = (*env)->GetStaticMethodID(env, engine, name, sig)

FUNCTION(jboolean, init)(JNIEnv *env, jobject self, jstring dataPath)
{
	METHOD("init", "(Ljava/lang/String;)Z");
	return (*env)->CallStaticBooleanMethod(env, engine, method, dataPath);
}

FUNCTION(void, fin)(JNIEnv *env, jobject self)
{
	METHOD("fin", "()V");
	(*env)->CallStaticVoidMethod(env, engine, method);
}
