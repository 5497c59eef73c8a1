/*
 * Stand-in for libemsad, the ad cache behind tv.pps.tpad.advertise.AdManager.
 * The cache starts empty and stores a banner only when asked (AdDownloadByClassID); a lookup with
 * nothing stored for its position answers -1 (no banner). No pre-roll ad is ever stored, so
 * getAdContentInfo gives null.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_ADS 32
#define SHOW_SECONDS 5

typedef struct {
	char position[128];
	char className[256];
	long long endTime; /* seconds since the epoch, 0 = no end */
} StoredAd;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static StoredAd ads[MAX_ADS];
static int adCount = 0;
static int serviceRunning = 0;
static int servicePaused = 0;
static int netType = 0;
static char savePath[1024];

static void copyString(JNIEnv *env, jstring s, char *out, size_t n)
{
	out[0] = 0;
	if (s == NULL) {
		return;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c != NULL) {
		snprintf(out, n, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_StartAdDownloadService(JNIEnv *env, jobject self, jobject parm)
{
	(void) self;
	if (parm == NULL) {
		return -1;
	}
	jclass c = (*env)->GetObjectClass(env, parm);
	jfieldID f = (*env)->GetFieldID(env, c, "save_path", "Ljava/lang/String;");
	pthread_mutex_lock(&lock);
	if (f != NULL) {
		copyString(env, (jstring) (*env)->GetObjectField(env, parm, f), savePath, sizeof(savePath));
	} else {
		(*env)->ExceptionClear(env);
	}
	serviceRunning = 1;
	servicePaused = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_StopAdDownloadService(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	serviceRunning = 0;
	return 0;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_advertise_AdManager_ResumeAdDownloadService(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	servicePaused = 0;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_advertise_AdManager_PauseAdDownloadService(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	servicePaused = 1;
}

/* Stores a banner of class className for display position dispody until endTime. */
JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_AdDownloadByClassID(JNIEnv *env, jobject self, jstring dispody,
		jstring className, jlong endTime)
{
	(void) self;
	StoredAd a;
	copyString(env, dispody, a.position, sizeof(a.position));
	copyString(env, className, a.className, sizeof(a.className));
	a.endTime = endTime > 0 ? endTime : 0;
	if (a.position[0] == 0) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	int r = -1;
	if (adCount < MAX_ADS) {
		ads[adCount++] = a;
		r = 0;
	}
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jobject JNICALL
Java_tv_pps_tpad_advertise_AdManager_getAdContentInfo(JNIEnv *env, jobject self, jobject videoinfo,
		jstring ostype, jobject postinfo)
{
	(void) env; (void) self; (void) videoinfo; (void) ostype; (void) postinfo;
	return NULL;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_postAdSkipedInfo(JNIEnv *env, jobject self, jint userType, jint start, jint end)
{
	(void) env; (void) self; (void) userType; (void) start; (void) end;
	return 0;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_advertise_AdManager_setNetWorkType(JNIEnv *env, jobject self, jint type)
{
	(void) env; (void) self;
	netType = type;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_getAdmasterSdkFlag(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_getTordeVelSdkFlag(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	return 0;
}

static jobject newEmpty(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name);
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
	if (init == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (*env)->NewObject(env, c, init);
}

static void setField(JNIEnv *env, jobject o, const char *name, const char *sig, jvalue v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (sig[0] == 'I') {
		(*env)->SetIntField(env, o, f, v.i);
	} else {
		(*env)->SetObjectField(env, o, f, v.l);
	}
}

/* A banner's content: no cells or posts are stored with it, so both arrays are empty. */
static jobject emptyContent(JNIEnv *env)
{
	jobject content = newEmpty(env, "tv/pps/tpad/advertise/AdBannerContent");
	if (content == NULL) {
		return NULL;
	}
	jvalue v;
	v.i = 0;
	setField(env, content, "content_num", "I", v);
	jclass cell = (*env)->FindClass(env, "tv/pps/tpad/advertise/AdBannerCell");
	if (cell != NULL) {
		v.l = (*env)->NewObjectArray(env, 0, cell, NULL);
		setField(env, content, "cell", "[Ltv/pps/tpad/advertise/AdBannerCell;", v);
	} else {
		(*env)->ExceptionClear(env);
	}
	jclass post = (*env)->FindClass(env, "tv/pps/tpad/advertise/AdBannerPost");
	if (post != NULL) {
		v.l = (*env)->NewObjectArray(env, 0, post, NULL);
		setField(env, content, "post", "[Ltv/pps/tpad/advertise/AdBannerPost;", v);
	} else {
		(*env)->ExceptionClear(env);
	}
	return content;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_advertise_AdManager_getAdBannerInfo(JNIEnv *env, jobject self, jstring position, jint adPos,
		jstring ipArea, jint userType, jobject banners, jstring channel)
{
	(void) self; (void) ipArea; (void) userType; (void) channel;
	if (banners == NULL) {
		return -1;
	}
	char pos[128];
	copyString(env, position, pos, sizeof(pos));
	StoredAd found[MAX_ADS];
	int n = 0;
	long long now = (long long) time(NULL);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < adCount; i++) {
		if (strcmp(ads[i].position, pos) == 0 && (ads[i].endTime == 0 || now < ads[i].endTime)) {
			found[n++] = ads[i];
		}
	}
	pthread_mutex_unlock(&lock);
	if (n == 0) {
		return -1;
	}
	jclass itemClass = (*env)->FindClass(env, "tv/pps/tpad/advertise/AdBannerItem");
	if (itemClass == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jobjectArray items = (*env)->NewObjectArray(env, n, itemClass, NULL);
	for (int i = 0; i < n; i++) {
		jobject item = newEmpty(env, "tv/pps/tpad/advertise/AdBannerItem");
		if (item == NULL) {
			return -1;
		}
		jvalue v;
		v.i = adPos;
		setField(env, item, "ad_pos", "I", v);
		v.l = (*env)->NewStringUTF(env, found[i].className);
		setField(env, item, "banner_type", "Ljava/lang/String;", v);
		v.i = 1;
		setField(env, item, "can_close", "I", v);
		v.i = SHOW_SECONDS;
		setField(env, item, "switch_showtime", "I", v);
		v.l = emptyContent(env);
		setField(env, item, "content_verl", "Ltv/pps/tpad/advertise/AdBannerContent;", v);
		v.l = emptyContent(env);
		setField(env, item, "content_hort", "Ltv/pps/tpad/advertise/AdBannerContent;", v);
		(*env)->SetObjectArrayElement(env, items, i, item);
	}
	jvalue v;
	v.i = n;
	setField(env, banners, "ad_num", "I", v);
	v.l = items;
	setField(env, banners, "items", "[Ltv/pps/tpad/advertise/AdBannerItem;", v);
	v.i = SHOW_SECONDS;
	setField(env, banners, "show_seconds", "I", v);
	return 0;
}
