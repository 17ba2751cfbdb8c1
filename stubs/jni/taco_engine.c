/*
 * Stand-in for the game engine, the native library TacoGameApp that JniApp loads.
 * The real engine is not part of this project. This file defines every native method of
 * com.telrobex.JniApp; each logs its name and arguments through android.util.Log under the tag
 * "TacoEngine", so a run shows what reached the engine. Getters answer plain stand-in values.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *name, const char *types, ...)
{
    char msg[8192];
    size_t n = snprintf(msg, sizeof msg, "%s(", name);
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t && n < sizeof msg; ++t) {
        const char *sep = t == types ? "" : ", ";
        if (*t == 'i') {
            n += snprintf(msg + n, sizeof msg - n, "%s%d", sep, va_arg(ap, int));
        } else if (*t == 'f') {
            n += snprintf(msg + n, sizeof msg - n, "%s%g", sep, va_arg(ap, double));
        } else if (*t == 'b') {
            n += snprintf(msg + n, sizeof msg - n, "%s%s", sep, va_arg(ap, int) ? "true" : "false");
        } else if (*t == 's') {
            jstring s = va_arg(ap, jstring);
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(msg + n, sizeof msg - n, c ? "%s\"%s\"" : "%snull", sep, c);
            if (c) (*env)->ReleaseStringUTFChars(env, s, c);
        } else { /* 'o': an object, shown by its class name */
            jobject o = va_arg(ap, jobject);
            jclass cls = (*env)->FindClass(env, "java/lang/Class");
            jmethodID getName = (*env)->GetMethodID(env, cls, "getName", "()Ljava/lang/String;");
            jstring s = o ? (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, o), getName) : NULL;
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
            n += snprintf(msg + n, sizeof msg - n, "%s%s", sep, c);
            if (s) (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    va_end(ap);
    if (n < sizeof msg - 1) strcat(msg, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "TacoEngine"), (*env)->NewStringUTF(env, msg));
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_telrobex_JniApp_##name
#define NOTIFY0(name) FN(void, name)(JNIEnv *env, jclass c) { report(env, #name, ""); }
#define NOTIFY(name, ...) FN(void, name)(JNIEnv *env, jclass c, __VA_ARGS__)
#define VALUE(name, value) \
    FN(jstring, name)(JNIEnv *env, jclass c) { report(env, #name, ""); return (*env)->NewStringUTF(env, value); }

FN(jboolean, tacoShip)(JNIEnv *env, jclass c) { report(env, "tacoShip", ""); return JNI_FALSE; }
FN(jboolean, appPreventSleep)(JNIEnv *env, jclass c) { report(env, "appPreventSleep", ""); return JNI_TRUE; }
FN(jstring, locString)(JNIEnv *env, jclass c, jstring key) { report(env, "locString", "s", key); return key; }

NOTIFY(oneTimeInit, jobject assets, jstring filesDir, jint w, jint h, jstring lang, jstring code, jstring country)
{ report(env, "oneTimeInit", "osiisss", assets, filesDir, w, h, lang, code, country); }
NOTIFY0(oneTimeShutdown)
NOTIFY(initActivity, jobject activity) { report(env, "initActivity", "o", activity); }
NOTIFY(setDeviceInfo, jstring model, jstring os, jint sdk, jfloat inches, jint lowMem)
{ report(env, "setDeviceInfo", "ssifi", model, os, sdk, (double)inches, lowMem); }
NOTIFY(onKeyPressed, jstring key) { report(env, "onKeyPressed", "s", key); }
NOTIFY(onDoneKeyPressed, jboolean done) { report(env, "onDoneKeyPressed", "b", done); }
NOTIFY0(onBackButtonPressed)
NOTIFY(onReplaceText, jstring text) { report(env, "onReplaceText", "s", text); }
NOTIFY(onGcmIdRcvd, jstring id) { report(env, "onGcmIdRcvd", "s", id); }
NOTIFY(setGooglePlayServicesState, jboolean on) { report(env, "setGooglePlayServicesState", "b", on); }
NOTIFY0(update)
NOTIFY0(onAppSleep)
NOTIFY0(onAppResume)
NOTIFY0(restoreGlContext)

#define TOUCH(name) NOTIFY(name, jint id, jfloat x, jfloat y) { report(env, #name, "iff", id, (double)x, (double)y); }
TOUCH(touchBegan)
TOUCH(touchCancelled)
TOUCH(touchEnded)
TOUCH(touchMoved)

NOTIFY(reportPurchaseResult, jstring sku, jint result) { report(env, "reportPurchaseResult", "si", sku, result); }
NOTIFY(enableInAppPurchases, jboolean on) { report(env, "enableInAppPurchases", "b", on); }
NOTIFY(googlePlayInAppPurchaseComplete, jstring data, jstring sig)
{ report(env, "googlePlayInAppPurchaseComplete", "ss", data, sig); }
NOTIFY(amazonInAppPurchaseComplete, jstring sku, jstring user, jstring token)
{ report(env, "amazonInAppPurchaseComplete", "sss", sku, user, token); }
NOTIFY(onFacebookLoginComplete, jboolean in, jstring error, jstring token)
{ report(env, "onFacebookLoginComplete", "bss", in, error, token); }
NOTIFY(onFacebookRequestDialogComplete, jstring id, jboolean failed)
{ report(env, "onFacebookRequestDialogComplete", "sb", id, failed); }
NOTIFY(onFacebookInviteDialogComplete, jstring error, jint result)
{ report(env, "onFacebookInviteDialogComplete", "si", error, result); }
NOTIFY(socialNetworkPostComplete, jstring id, jboolean ok) { report(env, "socialNetworkPostComplete", "sb", id, ok); }
NOTIFY(googleplusSignInResponse, jboolean silent) { report(env, "googleplusSignInResponse", "b", silent); }
NOTIFY(onFlurryAdReady, jstring type) { report(env, "onFlurryAdReady", "s", type); }
NOTIFY(onFlurryAdComplete, jstring type, jboolean ok) { report(env, "onFlurryAdComplete", "sb", type, ok); }
NOTIFY(onFlurryAdNotAvailable, jstring type) { report(env, "onFlurryAdNotAvailable", "s", type); }

VALUE(appID, "buggle-standin")
VALUE(gcmSenderId, "standin-sender")
VALUE(flurryKey, "standin-flurry-key")
VALUE(flurryAdSpaceNormal, "standin-space-normal")
VALUE(flurryAdSpaceInterstitial, "standin-space-interstitial")
VALUE(mixpanelGetToken, "standin-mixpanel-token")
VALUE(chartBoostAppSigGooglePlay, "standin-cb-sig-play")
VALUE(chartBoostAppIdGooglePlay, "standin-cb-id-play")
VALUE(chartBoostAppSigAmazon, "standin-cb-sig-amazon")
VALUE(chartBoostAppIdAmazon, "standin-cb-id-amazon")
VALUE(tapjoyAppIdGooglePlay, "standin-tj-id-play")
VALUE(tapjoySecretGooglePlay, "standin-tj-secret-play")
VALUE(tapjoyAppIdAmazon, "standin-tj-id-amazon")
VALUE(tapjoySecretAmazon, "standin-tj-secret-amazon")
VALUE(appSponsorZoneId, "standin-zone")
VALUE(appsFlyerDevKey, "standin-af-key")
VALUE(facebookAppLinkURL, "https://applink.invalid/buggle")
