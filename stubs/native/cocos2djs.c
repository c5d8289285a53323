/* Stand-in for the cocos2d-x native side of JniHelper's native methods: each function prints
 * its name and argument, then hands the same line to Cocos2dxActivity.onNativeEvent. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, jstring arg) {
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
    char line[512];
    snprintf(line, sizeof line, "%s(%s)", name, text);
    if (arg) (*env)->ReleaseStringUTFChars(env, arg, text);
    printf("native: %s\n", line);
    fflush(stdout);
    jclass activity = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
    jmethodID onEvent = (*env)->GetStaticMethodID(env, activity, "onNativeEvent", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, activity, onEvent, (*env)->NewStringUTF(env, line));
}

#define CALLBACK(name) \
    JNIEXPORT void JNICALL Java_org_cocos2dx_javascript_JniHelper_##name(JNIEnv *env, jclass cls) { \
        report(env, #name, NULL); \
    }

JNIEXPORT void JNICALL Java_org_cocos2dx_javascript_JniHelper_OnPurchasedNative(JNIEnv *env, jclass cls, jstring sku) {
    report(env, "OnPurchasedNative", sku);
}
CALLBACK(OnCompleteVideoAd)
CALLBACK(OnFailVideoAd)
CALLBACK(OnReceivedVideoAd)
CALLBACK(OnShowInterstitialAd)
CALLBACK(OnHideInterstitialAd)
CALLBACK(OnShareCompleted)
