/*
 * libsecurity: native side of Junk.optStr(). Returns the 8-byte ASCII DES key
 * that DesUtil.decrypt uses to read the encrypted rule files in assets (*.db).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_stone_wechatfilemanager_data_source_Junk_optStr(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, "wfmRule8");
}
