/*
 * Stand-in for the native "keys" library that AppController loads with System.loadLibrary("keys").
 * It holds no key: each native method AppController declares returns an empty string.
 */
#include <jni.h>

/* AppController.getLicenseKey() */
JNIEXPORT jstring JNICALL
Java_com_garrilin_streannott_application_AppController_getLicenseKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "");
}

/* AppController.getGoogleCloudDeveloperKey() */
JNIEXPORT jstring JNICALL
Java_com_garrilin_streannott_application_AppController_getGoogleCloudDeveloperKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "");
}

/* AppController.getGoogleCloudDeveloperBrowserKey() */
JNIEXPORT jstring JNICALL
Java_com_garrilin_streannott_application_AppController_getGoogleCloudDeveloperBrowserKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "");
}
