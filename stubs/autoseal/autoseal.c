/*
 * 签章SDK libautoseal.so 的替身, 不是真实SDK: 只有 EVoucherFileUtil 在Linux下调用的本地方法,
 * 每个都原样转交给 autoseal.AutoSeal 中同名同签名的静态方法, 由它完成实际工作。
 */
#include <jni.h>

#define ARGS(...) __VA_ARGS__

/* 定义 dallaVex.DallaVexUtil 的一个本地方法, 转交给 autoseal.AutoSeal 的静态方法 */
#define BRIDGE(ret, kind, jniName, name, sig, params, args) \
    JNIEXPORT ret JNICALL Java_dallaVex_DallaVexUtil_##jniName(JNIEnv *env, jobject self, ARGS params) { \
        jclass cls = (*env)->FindClass(env, "autoseal/AutoSeal"); \
        jmethodID method = (*env)->GetStaticMethodID(env, cls, name, sig); \
        return (*env)->CallStatic##kind##Method(env, cls, method, ARGS args); \
    }

BRIDGE(jint, Int, openObj__Ljava_lang_String_2I, "openObj", "(Ljava/lang/String;I)I",
       (jstring path, jint flag), (path, flag))
BRIDGE(jint, Int, saveFile__ILjava_lang_String_2, "saveFile", "(ILjava/lang/String;)I",
       (jint handle, jstring path), (handle, path))
BRIDGE(jstring, Object, getValueEx, "getValueEx",
       "(ILjava/lang/String;ILjava/lang/String;ILjava/lang/String;)Ljava/lang/String;",
       (jint handle, jstring name, jint type, jstring start, jint random, jstring fileNo),
       (handle, name, type, start, random, fileNo))
BRIDGE(jstring, Object, getDocProperty, "getDocProperty", "(ILjava/lang/String;)Ljava/lang/String;",
       (jint handle, jstring name), (handle, name))
BRIDGE(jbyteArray, Object, getAttachData, "getAttachData", "(II)[B",
       (jint handle, jint index), (handle, index))
BRIDGE(jstring, Object, getNextSeal, "getNextSeal", "(ILjava/lang/String;)Ljava/lang/String;",
       (jint handle, jstring name), (handle, name))
BRIDGE(jstring, Object, verifySeal, "verifySeal", "(ILjava/lang/String;)Ljava/lang/String;",
       (jint handle, jstring name), (handle, name))
BRIDGE(jstring, Object, getSealInfo, "getSealInfo", "(ILjava/lang/String;I)Ljava/lang/String;",
       (jint handle, jstring name, jint type), (handle, name, type))
BRIDGE(jint, Int, getNoteNum, "getNoteNum", "(III)I",
       (jint handle, jint node, jint type), (handle, node, type))
BRIDGE(jstring, Object, getNoteByIndex__IIII, "getNoteByIndex", "(IIII)Ljava/lang/String;",
       (jint handle, jint index, jint tag, jint type), (handle, index, tag, type))
BRIDGE(jint, Int, verifyLic, "verifyLic", "(Ljava/lang/String;Ljava/lang/String;)I",
       (jstring license1, jstring license2), (license1, license2))
