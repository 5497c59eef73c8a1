/*
 * Stand-in for libemsdlna, the DLNA controller behind tv.pps.tpad.player.dlna.DlnaManager.
 * Its list holds one renderer, kept here: the URI it was given, its transport state, volume and a
 * play position that moves while it plays. Results go back through DlnaManager's static
 * callbacks (callback_getSetUriStateResult, callback_onRenderStateChanged, callback_getTransportInfo).
 * Renderer states: 0 playing, 1 stopped, 2 paused, 5 no media.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define RENDERER_UDN "uuid:stand-in-renderer-0001"
#define RENDERER_NAME "Stand-in renderer"

#define ST_PLAYING 0
#define ST_STOPPED 1
#define ST_PAUSED 2
#define ST_NO_MEDIA 5

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int serverStarted = 0;
static char uri[4096];
static int state = ST_NO_MEDIA;
static int volume = 50;
static long long posBaseMs = 0;   /* position when the clock last started or stopped */
static long long playSinceMs = 0; /* wall time playing began, 0 when not playing */

static long long nowMs(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static long long positionMs(void)
{
	return posBaseMs + (playSinceMs ? nowMs() - playSinceMs : 0);
}

static void callback(JNIEnv *env, jobject self, const char *name, int arg)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jmethodID m = (*env)->GetStaticMethodID(env, c, name, "(I)V");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->CallStaticVoidMethod(env, c, m, arg);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	}
}

/* 1 when udn names the one renderer */
static int isRenderer(JNIEnv *env, jstring udn)
{
	if (udn == NULL) {
		return 0;
	}
	const char *c = (*env)->GetStringUTFChars(env, udn, NULL);
	int same = c != NULL && strcmp(c, RENDERER_UDN) == 0;
	if (c != NULL) {
		(*env)->ReleaseStringUTFChars(env, udn, c);
	}
	return same;
}

static void setState(JNIEnv *env, jobject self, int s)
{
	pthread_mutex_lock(&lock);
	if (s == ST_PLAYING) {
		if (!playSinceMs) {
			playSinceMs = nowMs();
		}
	} else {
		posBaseMs = s == ST_STOPPED ? 0 : positionMs();
		playSinceMs = 0;
	}
	state = s;
	pthread_mutex_unlock(&lock);
	callback(env, self, "callback_onRenderStateChanged", s);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_startDlnaServer(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	serverStarted = 1;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_stopDlnaServer(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	serverStarted = 0;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_getDmrList(JNIEnv *env, jobject self, jobject list)
{
	(void) self;
	if (list == NULL) {
		return -1;
	}
	jclass itemClass = (*env)->FindClass(env, "tv/pps/tpad/player/dlna/DmrItem");
	if (itemClass == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jobject item = (*env)->NewObject(env, itemClass, (*env)->GetMethodID(env, itemClass, "<init>", "()V"));
	(*env)->SetIntField(env, item, (*env)->GetFieldID(env, itemClass, "index", "I"), 0);
	(*env)->SetObjectField(env, item, (*env)->GetFieldID(env, itemClass, "udn", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, RENDERER_UDN));
	(*env)->SetObjectField(env, item, (*env)->GetFieldID(env, itemClass, "player_name", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, RENDERER_NAME));
	jobjectArray items = (*env)->NewObjectArray(env, 1, itemClass, item);

	jclass listClass = (*env)->GetObjectClass(env, list);
	(*env)->SetIntField(env, list, (*env)->GetFieldID(env, listClass, "dmr_num", "I"), 1);
	(*env)->SetObjectField(env, list, (*env)->GetFieldID(env, listClass, "item", "[Ltv/pps/tpad/player/dlna/DmrItem;"), items);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_setDmrUri(JNIEnv *env, jobject self, jstring udn, jstring mediaUri)
{
	if (!isRenderer(env, udn) || mediaUri == NULL) {
		return -1;
	}
	const char *c = (*env)->GetStringUTFChars(env, mediaUri, NULL);
	pthread_mutex_lock(&lock);
	snprintf(uri, sizeof(uri), "%s", c ? c : "");
	/* a new medium waits, stopped at its start, for dmrPlay; only the URI result is reported */
	state = ST_STOPPED;
	posBaseMs = 0;
	playSinceMs = 0;
	pthread_mutex_unlock(&lock);
	if (c != NULL) {
		(*env)->ReleaseStringUTFChars(env, mediaUri, c);
	}
	callback(env, self, "callback_getSetUriStateResult", 0);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrPlay(JNIEnv *env, jobject self, jstring udn)
{
	if (!isRenderer(env, udn)) {
		return -1;
	}
	if (uri[0] == 0) {
		setState(env, self, ST_NO_MEDIA);
		return -1;
	}
	setState(env, self, ST_PLAYING);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrPause(JNIEnv *env, jobject self, jstring udn)
{
	if (!isRenderer(env, udn)) {
		return -1;
	}
	setState(env, self, ST_PAUSED);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrStop(JNIEnv *env, jobject self, jstring udn)
{
	if (!isRenderer(env, udn)) {
		return -1;
	}
	setState(env, self, ST_STOPPED);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrSetVolume(JNIEnv *env, jobject self, jstring udn, jint v)
{
	(void) self;
	if (!isRenderer(env, udn) || v < 0 || v > 100) {
		return -1;
	}
	volume = v;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrSupportVolume(JNIEnv *env, jobject self, jstring udn)
{
	(void) self;
	return isRenderer(env, udn) ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrGetTransportInfo(JNIEnv *env, jobject self, jstring udn)
{
	if (!isRenderer(env, udn)) {
		return -1;
	}
	callback(env, self, "callback_getTransportInfo", state);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrSeek(JNIEnv *env, jobject self, jstring udn, jint second)
{
	(void) self;
	if (!isRenderer(env, udn) || second < 0) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	posBaseMs = (long long) second * 1000;
	if (playSinceMs) {
		playSinceMs = nowMs();
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Fills the info's position (seconds) and volume, by field or else by setter. */
JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_dlna_DlnaManager_dmrGetPlayInfo(JNIEnv *env, jobject self, jstring udn, jobject info)
{
	(void) self;
	if (!isRenderer(env, udn) || info == NULL) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	int pos = (int) (positionMs() / 1000);
	int vol = volume;
	pthread_mutex_unlock(&lock);
	jclass c = (*env)->GetObjectClass(env, info);
	const char *names[2] = { "position", "volume" };
	const char *setters[2] = { "setPosition", "setVolume" };
	int values[2] = { pos, vol };
	for (int i = 0; i < 2; i++) {
		jfieldID f = (*env)->GetFieldID(env, c, names[i], "I");
		if (f != NULL) {
			(*env)->SetIntField(env, info, f, values[i]);
			continue;
		}
		(*env)->ExceptionClear(env);
		jmethodID m = (*env)->GetMethodID(env, c, setters[i], "(I)V");
		if (m != NULL) {
			(*env)->CallVoidMethod(env, info, m, values[i]);
		}
		(*env)->ExceptionClear(env);
	}
	return 0;
}
