/*
 * Stand-in for libpplayer, the FFmpeg decoder behind tv.pps.tpad.player.PPSFFmpegPlayer (drawn by
 * FFmpegVideoView / PPSVideoViewFFmpeg). It decodes nothing: it reports the frame size it was given
 * (pp_size) and the duration it was given (pp_init's fftime, in seconds; without one a local file
 * counts one second per 64 KiB), and a play position that moves with the wall clock while playing.
 * The audio pump gets silence, paced in real time. Events go back through the static callbacks
 * callback_OnPrepared, callback_OnCompletion and callback_OnError.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/time.h>

#define RATE 44100
#define CHANNELS 2
#define FPS 25
#define BYTES_PER_SECOND_OF_FILE (64 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char path[4096];
static int opened = 0;
static int playing = 0;
static int paused = 0;
static int completed = 0;
static int blocked = 0;
static int fullScreen = 0;
static long long givenDurationMs = -1;
static long long durationMs = 0;
static long long posBaseMs = 0;
static long long runSinceMs = 0;
static int width = 0;
static int height = 0;

static long long nowMs(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Called with the lock held. Stops the clock at the end and reports the completion once. */
static long long positionLocked(int *justCompleted)
{
	long long p = posBaseMs + (runSinceMs ? nowMs() - runSinceMs : 0);
	if (durationMs > 0 && p >= durationMs) {
		p = durationMs;
		if (!completed) {
			completed = 1;
			playing = 0;
			posBaseMs = p;
			runSinceMs = 0;
			if (justCompleted) {
				*justCompleted = 1;
			}
		}
	}
	return p;
}

static void callback(JNIEnv *env, jclass cls, const char *name, const char *sig, int a1, int a2)
{
	if (blocked) {
		return;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (strcmp(sig, "(I)V") == 0) {
		(*env)->CallStaticVoidMethod(env, cls, m, a1);
	} else if (strcmp(sig, "(II)V") == 0) {
		(*env)->CallStaticVoidMethod(env, cls, m, a1, a2);
	} else {
		(*env)->CallStaticVoidMethod(env, cls, m);
	}
	(*env)->ExceptionClear(env);
}

static long long position(JNIEnv *env, jclass cls)
{
	int done = 0;
	pthread_mutex_lock(&lock);
	long long p = positionLocked(&done);
	pthread_mutex_unlock(&lock);
	if (done) {
		callback(env, cls, "callback_OnCompletion", "()V", 0, 0);
	}
	return p;
}

static void resetLocked(void)
{
	path[0] = 0;
	opened = playing = paused = completed = 0;
	durationMs = posBaseMs = runSinceMs = 0;
}

/* Opens url, starting at startMs. Returns 1 when it can be played. */
static int openUrl(JNIEnv *env, jclass cls, jstring url, long long startMs)
{
	char u[4096];
	u[0] = 0;
	if (url != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, url, NULL);
		if (c != NULL) {
			snprintf(u, sizeof(u), "%s", c);
			(*env)->ReleaseStringUTFChars(env, url, c);
		}
	}
	const char *file = u;
	if (strncmp(u, "file://", 7) == 0) {
		file = u + 7;
	}
	int ok = u[0] != 0;
	long long dur = 0;
	if (ok && (strstr(u, "://") == NULL || strncmp(u, "file://", 7) == 0)) {
		struct stat st;
		ok = stat(file, &st) == 0 && S_ISREG(st.st_mode);
		if (ok) {
			dur = (long long) st.st_size * 1000 / BYTES_PER_SECOND_OF_FILE;
		}
	}
	pthread_mutex_lock(&lock);
	resetLocked();
	if (ok) {
		snprintf(path, sizeof(path), "%s", u);
		opened = 1;
		durationMs = givenDurationMs >= 0 ? givenDurationMs : dur;
		posBaseMs = startMs > 0 && (durationMs == 0 || startMs < durationMs) ? startMs : 0;
	}
	pthread_mutex_unlock(&lock);
	if (ok) {
		callback(env, cls, "callback_OnPrepared", "(I)V", 0, 0);
	} else {
		callback(env, cls, "callback_OnError", "(II)V", 1, 0);
	}
	return ok;
}

JNIEXPORT jboolean JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1init(JNIEnv *env, jclass cls, jstring title, jstring urls,
		jobject surface, jint surfaceWidth, jstring decodeName, jstring fftime)
{
	(void) cls; (void) title; (void) urls; (void) surface; (void) surfaceWidth; (void) decodeName;
	long long given = -1;
	if (fftime != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, fftime, NULL);
		if (c != NULL) {
			char *end;
			long v = strtol(c, &end, 10);
			if (end != c && *end == 0 && v >= 0) {
				given = (long long) v * 1000;
			}
			(*env)->ReleaseStringUTFChars(env, fftime, c);
		}
	}
	pthread_mutex_lock(&lock);
	resetLocked();
	givenDurationMs = given;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1exit(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	resetLocked();
	givenDurationMs = -1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1open(JNIEnv *env, jclass cls, jstring url)
{
	openUrl(env, cls, url, 0);
}

JNIEXPORT jboolean JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1load(JNIEnv *env, jclass cls, jstring url, jboolean save, jint startMs)
{
	(void) save;
	return openUrl(env, cls, url, startMs) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1size(JNIEnv *env, jclass cls, jint w, jint h)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	width = w;
	height = h;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1play(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	int ok = opened && !completed;
	if (ok) {
		playing = 1;
		paused = 0;
		if (!runSinceMs) {
			runSinceMs = nowMs();
		}
	}
	pthread_mutex_unlock(&lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1paut(JNIEnv *env, jclass cls, jboolean pause)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	if (playing) {
		if (pause && !paused) {
			posBaseMs = positionLocked(NULL);
			runSinceMs = 0;
			paused = 1;
		} else if (!pause && paused) {
			runSinceMs = nowMs();
			paused = 0;
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1draw(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	/* no frames are decoded, so nothing is drawn */
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1stop(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	if (playing) {
		posBaseMs = positionLocked(NULL);
		runSinceMs = 0;
		playing = 0;
		paused = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1full(JNIEnv *env, jclass cls, jboolean full)
{
	(void) env; (void) cls;
	fullScreen = full ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1time(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	long long d = durationMs;
	pthread_mutex_unlock(&lock);
	return (jint) (d / 1000);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1tnow(JNIEnv *env, jclass cls)
{
	return (jint) (position(env, cls) / 1000);
}

JNIEXPORT jboolean JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1seek(JNIEnv *env, jclass cls, jint seconds)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&lock);
	long long to = (long long) seconds * 1000;
	int ok = opened && seconds >= 0 && (durationMs == 0 || to <= durationMs);
	if (ok) {
		posBaseMs = to;
		completed = 0;
		if (runSinceMs) {
			runSinceMs = nowMs();
		}
	}
	pthread_mutex_unlock(&lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1framewidth(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return width;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1frameheight(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return height;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1tfps(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return FPS;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1tfpt(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return 1000 / FPS;
}

static void setStringField(JNIEnv *env, jobject o, jclass c, const char *name, const char *value)
{
	jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, value));
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1getpostinfo(JNIEnv *env, jclass cls, jobject info)
{
	if (info == NULL) {
		return;
	}
	long long pos = position(env, cls);
	jclass c = (*env)->GetObjectClass(env, info);
	char v[64];
	snprintf(v, sizeof(v), "%d", FPS);
	setStringField(env, info, c, "framerate", v);
	setStringField(env, info, c, "rframerate", v);
	snprintf(v, sizeof(v), "%lld", pos / 1000);
	setStringField(env, info, c, "playtime", v);
	setStringField(env, info, c, "videocodec", "none");
	snprintf(v, sizeof(v), "%dx%d", width, height);
	setStringField(env, info, c, "resolution", v);
	setStringField(env, info, c, "skipidct", "0");
	setStringField(env, info, c, "skiplf", "0");
	setStringField(env, info, c, "skipframe", "0");
	setStringField(env, info, c, "bitrate", "0");
	setStringField(env, info, c, "droprate", "0");
}

JNIEXPORT jbyteArray JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1sps(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1pps(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return NULL;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1vpkt(JNIEnv *env, jclass cls, jobject si)
{
	(void) env; (void) cls; (void) si;
	/* no video packets: the stand-in decodes no frames */
	return -1;
}

/* Fills the chunk with silence for the time it lasts; -1 once nothing plays any more. */
JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1aspk(JNIEnv *env, jclass cls, jobject si, jint size)
{
	long long pos = position(env, cls);
	pthread_mutex_lock(&lock);
	int isPlaying = playing;
	int isPaused = paused;
	pthread_mutex_unlock(&lock);
	if (!isPlaying || si == NULL || size <= 0) {
		return -1;
	}
	if (isPaused) {
		usleep(20000);
		return 0;
	}
	jclass c = (*env)->GetObjectClass(env, si);
	jfieldID df = (*env)->GetFieldID(env, c, "audioOrVideoData", "[B");
	if (df == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jbyteArray data = (jbyteArray) (*env)->GetObjectField(env, si, df);
	if (data == NULL) {
		return -1;
	}
	int n = (*env)->GetArrayLength(env, data);
	if (n > size) {
		n = size;
	}
	n -= n % (2 * CHANNELS);
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	if (b != NULL) {
		memset(b, 0, (size_t) n);
		(*env)->ReleaseByteArrayElements(env, data, b, 0);
	}
	jfieldID pf = (*env)->GetFieldID(env, c, "pts", "J");
	if (pf != NULL) {
		(*env)->SetLongField(env, si, pf, pos);
	} else {
		(*env)->ExceptionClear(env);
	}
	jfieldID sf = (*env)->GetFieldID(env, c, "size", "I");
	if (sf != NULL) {
		(*env)->SetIntField(env, si, sf, n);
	} else {
		(*env)->ExceptionClear(env);
	}
	usleep((useconds_t) ((long long) n * 1000000 / (RATE * 2 * CHANNELS)));
	return n;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1rate(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return RATE;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1chan(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return CHANNELS;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1initomx(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1closeomx(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1setsurface(JNIEnv *env, jclass cls, jobject surface)
{
	(void) env; (void) cls; (void) surface;
}

JNIEXPORT jboolean JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1is_1hardcodec_1support(JNIEnv *env, jclass cls, jstring codec)
{
	(void) env; (void) cls; (void) codec;
	return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1blockmessage(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	blocked = 1;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_player_PPSFFmpegPlayer_pp_1unblockmessage(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	blocked = 0;
}
