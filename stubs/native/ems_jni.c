/*
 * Stand-in for libems_jni, the streaming engine (EMS) behind tv.pps.tpad.localserver.EmsServer.
 * Keeps its state here: a started flag, the listening port it was given, tasks with ids, their
 * progress and speed. Download tasks really fetch their file over HTTP from the stand-in world
 * (every host lives on 127.0.0.1, see stubs/hosts) into the given folder. Events reach the Java
 * side through EmsServer.postEmsEvent(what, arg1, arg2).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <dirent.h>
#include <errno.h>
#include <time.h>
#include <sys/types.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_TASKS 64

/* what values of EmsServer.postEmsEvent */
#define EMS_ERROR_EVENT 1
#define EMS_NORMAL_EVENT 2
#define EMS_LS_EVENT 3

/* event codes of tv.pps.tpad.localserver.EmsEvent */
#define ETVOD_URL_INVALID 6
#define ETVOD_GETTING_MEDIA_INFO 15
#define ETVOD_PLAYING 17
#define ETVOD_BUFFERING 18
#define ETVOD_CONNECTING 19
#define ETVOD_GET_MEDIA_INFO 22
#define ETVOD_BUFFERED 23
#define BPLS_PREPARE_PERCENT 1000

enum { KIND_VOD = 1, KIND_LIVE, KIND_BP, KIND_DOWNLOAD };
enum { ST_RUNNING = 1, ST_DONE, ST_FAILED, ST_STOPPED };

typedef struct {
	int used;
	int id;
	int kind;
	int state;
	volatile int stop;
	char url[2048];
	char path[2048];
	long long size;      /* bytes of the whole file, 0 while unknown */
	long long done;      /* bytes written */
	int speed;           /* bytes per second over the last second */
} Task;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Task tasks[MAX_TASKS];
static int nextId = 1;
static int started = 0;
static int port = -1;
static int onlineFlag = 0;
static int connectReq = 0;
static int globalLimit = 0;
static char cacheDir[1024];
static char accelUrl[2048];
static int socketTimeout = 30;

static jclass emsClass = NULL;
static jmethodID postEvent = NULL;

static void post(JNIEnv *env, int what, int a1, int a2)
{
	if (emsClass != NULL && postEvent != NULL) {
		(*env)->CallStaticVoidMethod(env, emsClass, postEvent, what, a1, a2);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
		}
	}
}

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

static Task *findTask(int id)
{
	for (int i = 0; i < MAX_TASKS; i++) {
		if (tasks[i].used && tasks[i].id == id) {
			return &tasks[i];
		}
	}
	return NULL;
}

static Task *newTask(int kind, const char *url)
{
	/* a finished or stopped slot is reused once every slot has been taken */
	for (int pass = 0; pass < 2; pass++) {
		for (int i = 0; i < MAX_TASKS; i++) {
			Task *t = &tasks[i];
			if (!t->used || (pass == 1 && t->state != ST_RUNNING)) {
				memset(t, 0, sizeof(Task));
				t->used = 1;
				t->id = nextId++;
				t->kind = kind;
				t->state = ST_RUNNING;
				snprintf(t->url, sizeof(t->url), "%s", url);
				return t;
			}
		}
	}
	return NULL;
}

static void setIntField(JNIEnv *env, jobject o, jclass c, const char *name, int v)
{
	jfieldID f = (*env)->GetFieldID(env, c, name, "I");
	if (f != NULL) {
		(*env)->SetIntField(env, o, f, v);
	} else {
		(*env)->ExceptionClear(env);
	}
}

static int getIntField(JNIEnv *env, jobject o, const char *name, int def)
{
	if (o == NULL) {
		return def;
	}
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return def;
	}
	return (*env)->GetIntField(env, o, f);
}

static jstring getStringField(JNIEnv *env, jobject o, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (jstring) (*env)->GetObjectField(env, o, f);
}

static jobject newObject(JNIEnv *env, jobject self, const char *className)
{
	/* self's class loader knows the app's classes; FindClass from here uses it */
	(void) self;
	jclass c = (*env)->FindClass(env, className);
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

static long long nowMs(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* ---- HTTP fetch of a download task ---- */

/* Splits "scheme://host[:port]/path?query" into host, port and request path (query kept). */
static int splitUrl(const char *url, char *host, size_t hn, int *p, char *path, size_t pn)
{
	const char *s = strstr(url, "://");
	if (s == NULL) {
		return -1;
	}
	s += 3;
	const char *slash = strchr(s, '/');
	size_t hl = slash ? (size_t) (slash - s) : strlen(s);
	if (hl == 0 || hl >= hn) {
		return -1;
	}
	memcpy(host, s, hl);
	host[hl] = 0;
	*p = 80;
	char *colon = strchr(host, ':');
	if (colon != NULL) {
		*p = atoi(colon + 1);
		*colon = 0;
	}
	snprintf(path, pn, "%s", slash ? slash : "/");
	return 0;
}

/* The local name: "<fid><ext>" when the URL names a fid, else the last path segment. */
static void localName(const char *url, char *out, size_t n)
{
	char path[2048];
	snprintf(path, sizeof(path), "%s", url);
	char *q = strchr(path, '?');
	char *query = NULL;
	if (q != NULL) {
		*q = 0;
		query = q + 1;
	}
	char *base = strrchr(path, '/');
	base = base ? base + 1 : path;
	char *fid = query ? strstr(query, "fid=") : NULL;
	if (fid != NULL) {
		fid += 4;
		size_t fl = strcspn(fid, "&");
		char *dot = strrchr(base, '.');
		snprintf(out, n, "%.*s%s", (int) fl, fid, dot ? dot : "");
	} else {
		snprintf(out, n, "%s", base);
	}
}

static int connectLoopback(int p)
{
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) {
		return -1;
	}
	struct timeval tv = { socketTimeout > 0 ? socketTimeout : 30, 0 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
	struct sockaddr_in a;
	memset(&a, 0, sizeof(a));
	a.sin_family = AF_INET;
	a.sin_port = htons((unsigned short) p);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (connect(fd, (struct sockaddr *) &a, sizeof(a)) != 0) {
		close(fd);
		return -1;
	}
	return fd;
}

static void *downloadThread(void *arg)
{
	Task *t = (Task *) arg;
	char host[256], req[2048], name[2048], part[4200], final[4150];
	int p;
	int ok = 0;
	FILE *out = NULL;
	int fd = -1;

	if (splitUrl(t->url, host, sizeof(host), &p, req, sizeof(req)) != 0) {
		goto end;
	}
	localName(t->url, name, sizeof(name));
	const char *sep = (t->path[0] && t->path[strlen(t->path) - 1] != '/') ? "/" : "";
	snprintf(final, sizeof(final), "%s%s%s", t->path, sep, name);
	snprintf(part, sizeof(part), "%s.pmv", final);

	struct stat st;
	if (stat(final, &st) == 0) {
		/* the file is already whole (a task started again after its download ended): nothing to fetch */
		ok = 1;
		goto end;
	}
	long long have = 0;
	if (stat(part, &st) == 0) {
		have = st.st_size;
	}
	fd = connectLoopback(p);
	if (fd < 0) {
		goto end;
	}
	char head[3000];
	int hl = snprintf(head, sizeof(head),
			"GET %s HTTP/1.0\r\nHost: %s\r\nUser-Agent: ems-stand-in\r\nRange: bytes=%lld-\r\n\r\n",
			req, host, have);
	if (write(fd, head, hl) != hl) {
		goto end;
	}

	/* status line and headers */
	char buf[16384];
	int len = 0;
	char *body = NULL;
	while (body == NULL && len < (int) sizeof(buf) - 1) {
		int r = read(fd, buf + len, sizeof(buf) - 1 - len);
		if (r <= 0) {
			goto end;
		}
		len += r;
		buf[len] = 0;
		body = strstr(buf, "\r\n\r\n");
	}
	if (body == NULL) {
		goto end;
	}
	body += 4;
	int status = 0;
	sscanf(buf, "HTTP/%*s %d", &status);
	long long contentLength = -1;
	char *cl = strcasestr(buf, "\r\nContent-Length:");
	if (cl != NULL && cl < body) {
		contentLength = atoll(cl + 17);
	}
	if (status == 206) {
		out = fopen(part, "ab");
	} else if (status == 200) {
		have = 0;
		out = fopen(part, "wb");
	} else if (status == 416) {
		/* the part file already holds the whole file */
		ok = 1;
		pthread_mutex_lock(&lock);
		t->size = t->done = have;
		pthread_mutex_unlock(&lock);
		goto end;
	}
	if (out == NULL) {
		goto end;
	}
	pthread_mutex_lock(&lock);
	t->done = have;
	t->size = contentLength >= 0 ? have + contentLength : 0;
	pthread_mutex_unlock(&lock);

	int inBuf = len - (int) (body - buf);
	long long windowStart = nowMs();
	long long windowBytes = 0;
	char *data = body;
	for (;;) {
		if (inBuf > 0) {
			fwrite(data, 1, inBuf, out);
			windowBytes += inBuf;
			pthread_mutex_lock(&lock);
			t->done += inBuf;
			int lim = globalLimit;
			pthread_mutex_unlock(&lock);
			long long elapsed = nowMs() - windowStart;
			if (lim > 0) {
				long long wantMs = windowBytes * 1000 / ((long long) lim * 1024);
				if (wantMs > elapsed) {
					usleep((useconds_t) ((wantMs - elapsed) * 1000));
					elapsed = wantMs;
				}
			}
			if (elapsed >= 1000) {
				pthread_mutex_lock(&lock);
				t->speed = (int) (windowBytes * 1000 / elapsed);
				pthread_mutex_unlock(&lock);
				windowStart = nowMs();
				windowBytes = 0;
			}
		}
		if (t->stop) {
			goto end;
		}
		int r = read(fd, buf, sizeof(buf));
		if (r < 0) {
			goto end;
		}
		if (r == 0) {
			break;
		}
		data = buf;
		inBuf = r;
	}
	fclose(out);
	out = NULL;
	pthread_mutex_lock(&lock);
	if (t->size == 0) {
		t->size = t->done;
	}
	ok = t->size == t->done;
	pthread_mutex_unlock(&lock);

end:
	if (out != NULL) {
		fclose(out);
	}
	if (fd >= 0) {
		close(fd);
	}
	if (ok) {
		rename(part, final);
	}
	pthread_mutex_lock(&lock);
	t->speed = 0;
	if (t->stop) {
		t->state = ST_STOPPED;
	} else {
		t->state = ok ? ST_DONE : ST_FAILED;
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* ---- JNI ---- */

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_initNativeEnv(JNIEnv *env, jobject self)
{
	jclass c = (*env)->GetObjectClass(env, self);
	pthread_mutex_lock(&lock);
	if (emsClass == NULL) {
		emsClass = (jclass) (*env)->NewGlobalRef(env, c);
		postEvent = (*env)->GetStaticMethodID(env, c, "postEmsEvent", "(III)V");
		if (postEvent == NULL) {
			(*env)->ExceptionClear(env);
		}
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_unInitNativeEnv(JNIEnv *env, jobject self)
{
	(void) env;
	(void) self;
	/* the class reference stays: another EmsServer of this process uses the same class */
}

static int doStart(int listeningPort, int online, const char *cache)
{
	if (listeningPort <= 0 || listeningPort > 65535) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	started = 1;
	port = listeningPort;
	onlineFlag = online;
	snprintf(cacheDir, sizeof(cacheDir), "%s", cache ? cache : "");
	pthread_mutex_unlock(&lock);
	return listeningPort;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startEmsServer__Ltv_pps_tpad_localserver_EmsServer_00024EmsInitData_2(
		JNIEnv *env, jobject self, jobject init)
{
	(void) self;
	if (init == NULL) {
		return -1;
	}
	char cache[1024];
	copyString(env, getStringField(env, init, "mCacheDir"), cache, sizeof(cache));
	return doStart(getIntField(env, init, "mListeningPort", -1), getIntField(env, init, "mOnlineFlag", 0), cache);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startEmsServer__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ILjava_lang_String_2ILjava_lang_String_2(
		JNIEnv *env, jobject self, jstring config, jstring manufacturer, jstring model, jstring ua,
		jint online, jstring cache, jint listeningPort, jstring logDir)
{
	(void) self; (void) config; (void) manufacturer; (void) model; (void) ua; (void) logDir;
	char c[1024];
	copyString(env, cache, c, sizeof(c));
	return doStart(listeningPort, online, c);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_stopEmsServer(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_TASKS; i++) {
		if (tasks[i].used && tasks[i].state == ST_RUNNING) {
			tasks[i].stop = 1;
			if (tasks[i].kind != KIND_DOWNLOAD) {
				tasks[i].state = ST_STOPPED;
			}
		}
	}
	started = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_isEmsServerPrepared(JNIEnv *env, jobject self, jint flag)
{
	(void) env; (void) self; (void) flag;
	return started ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEmsListeningPort(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	return started ? port : -1;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_setEmsConnectReq(JNIEnv *env, jobject self, jint req)
{
	(void) env; (void) self;
	connectReq = req;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_setEmsServerStatege(JNIEnv *env, jobject self, jobject s)
{
	(void) self;
	if (s == NULL) {
		return -1;
	}
	int to = getIntField(env, s, "mSocketTimeout", 0);
	if (to > 0) {
		socketTimeout = to;
	}
	return 0;
}

JNIEXPORT jobject JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEmsEvent(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	/* every event leaves at once through postEmsEvent, so none waits here */
	return NULL;
}

/* A play task: the events of connecting, fetching the media info and buffering, in order. */
static jint startPlayTask(JNIEnv *env, int kind, jstring url)
{
	char u[2048];
	copyString(env, url, u, sizeof(u));
	if (!started) {
		return -1;
	}
	if (u[0] == 0) {
		post(env, EMS_ERROR_EVENT, ETVOD_URL_INVALID, 0);
		return -1;
	}
	pthread_mutex_lock(&lock);
	Task *t = newTask(kind, u);
	int id = t ? t->id : -1;
	pthread_mutex_unlock(&lock);
	if (id < 0) {
		return -1;
	}
	if (kind == KIND_BP) {
		post(env, EMS_LS_EVENT, BPLS_PREPARE_PERCENT, 100);
	} else {
		post(env, EMS_NORMAL_EVENT, ETVOD_CONNECTING, 0);
		post(env, EMS_NORMAL_EVENT, ETVOD_GETTING_MEDIA_INFO, 100);
		post(env, EMS_NORMAL_EVENT, ETVOD_GET_MEDIA_INFO, 0);
		post(env, EMS_NORMAL_EVENT, ETVOD_BUFFERING, 100);
		post(env, EMS_NORMAL_EVENT, ETVOD_BUFFERED, 0);
		post(env, EMS_NORMAL_EVENT, ETVOD_PLAYING, 0);
	}
	return id;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startEmsVodTask(JNIEnv *env, jobject self, jstring url, jint startSecs)
{
	(void) self; (void) startSecs;
	return startPlayTask(env, KIND_VOD, url);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startEmsLiveTask(JNIEnv *env, jobject self, jstring url)
{
	(void) self;
	return startPlayTask(env, KIND_LIVE, url);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startBPVodTask(JNIEnv *env, jobject self, jint cdnType, jstring url, jint startSecs)
{
	(void) self; (void) cdnType; (void) startSecs;
	return startPlayTask(env, KIND_BP, url);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_startEmsDownloadTask(JNIEnv *env, jobject self, jstring url, jstring localPath)
{
	(void) self;
	char u[2048], p[2048];
	copyString(env, url, u, sizeof(u));
	copyString(env, localPath, p, sizeof(p));
	if (!started || u[0] == 0 || p[0] == 0) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	Task *t = newTask(KIND_DOWNLOAD, u);
	if (t != NULL) {
		snprintf(t->path, sizeof(t->path), "%s", p);
	}
	pthread_mutex_unlock(&lock);
	if (t == NULL) {
		return -1;
	}
	pthread_t th;
	if (pthread_create(&th, NULL, downloadThread, t) != 0) {
		t->state = ST_FAILED;
		return -1;
	}
	pthread_detach(th);
	return t->id;
}

JNIEXPORT jobject JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEmsTaskInfo(JNIEnv *env, jobject self, jint id)
{
	pthread_mutex_lock(&lock);
	Task *t = findTask(id);
	Task copy;
	if (t != NULL) {
		copy = *t;
	}
	pthread_mutex_unlock(&lock);
	if (t == NULL) {
		return NULL;
	}
	jobject o = newObject(env, self, "tv/pps/tpad/localserver/EmsTaskInfo");
	if (o == NULL) {
		return NULL;
	}
	jclass c = (*env)->GetObjectClass(env, o);
	float percent = 0;
	if (copy.kind != KIND_DOWNLOAD) {
		percent = copy.state == ST_RUNNING ? 100 : 0;
	} else if (copy.state == ST_DONE) {
		percent = 100;
	} else if (copy.size > 0) {
		/* 100 only once the file has its final name */
		percent = (float) ((double) copy.done * 100.0 / (double) copy.size);
		if (percent > 99.9f) {
			percent = 99.9f;
		}
	}
	setIntField(env, o, c, "mDownloadSpeed", copy.speed);
	jfieldID f = (*env)->GetFieldID(env, c, "mFileSize", "J");
	if (f != NULL) {
		(*env)->SetLongField(env, o, f, copy.size);
	} else {
		(*env)->ExceptionClear(env);
	}
	f = (*env)->GetFieldID(env, c, "mPecent", "F");
	if (f != NULL) {
		(*env)->SetFloatField(env, o, f, percent);
	} else {
		(*env)->ExceptionClear(env);
	}
	return o;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEmsDownloadSpeed(JNIEnv *env, jobject self, jint id)
{
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	Task *t = findTask(id);
	int s = t ? t->speed : 0;
	pthread_mutex_unlock(&lock);
	return s;
}

/*
 * The callers pass the limit first (KB/s; -1 or 0 lifts it) and 32 second, e.g. (speed, 32) while
 * an ad plays and (-1, 32) when it ends: the limit holds for every task.
 */
JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_setEmsLimitSpeed(JNIEnv *env, jobject self, jint limit, jint mode)
{
	(void) env; (void) self; (void) mode;
	pthread_mutex_lock(&lock);
	globalLimit = limit > 0 ? limit : 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_stopEmsTask(JNIEnv *env, jobject self, jint id)
{
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	Task *t = findTask(id);
	if (t != NULL && t->state == ST_RUNNING) {
		t->stop = 1;
		if (t->kind != KIND_DOWNLOAD) {
			t->state = ST_STOPPED;
		}
	}
	pthread_mutex_unlock(&lock);
	return t != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_setBPHostStrategy(JNIEnv *env, jobject self, jstring host, jint weight)
{
	(void) self; (void) weight;
	return host != NULL && (*env)->GetStringLength(env, host) > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_prepareMediaHeader(JNIEnv *env, jobject self, jstring header, jstring index)
{
	(void) self;
	char h[2048];
	copyString(env, header, h, sizeof(h));
	(void) index;
	struct stat st;
	/* a local task plays from the header file on disk */
	return stat(h, &st) == 0 ? 0 : -1;
}

static jint bpByName(JNIEnv *env, jstring name, int stop)
{
	char n[2048];
	copyString(env, name, n, sizeof(n));
	int found = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_TASKS; i++) {
		Task *t = &tasks[i];
		if (t->used && t->kind == KIND_BP && t->state == ST_RUNNING && n[0] && strstr(t->url, n) != NULL) {
			found = 0;
			if (stop) {
				t->state = ST_STOPPED;
			}
		}
	}
	pthread_mutex_unlock(&lock);
	return found;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_resumeBPVodtask(JNIEnv *env, jobject self, jstring mp4id)
{
	(void) self;
	return bpByName(env, mp4id, 0);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_pauseBPVodtask(JNIEnv *env, jobject self, jstring mp4id)
{
	(void) self;
	return bpByName(env, mp4id, 0);
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_localserver_EmsServer_stopBPTask(JNIEnv *env, jobject self, jint state, jstring filename)
{
	(void) self; (void) state;
	return bpByName(env, filename, 1);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_cleanBPCache(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	char dir[1024];
	pthread_mutex_lock(&lock);
	snprintf(dir, sizeof(dir), "%s", cacheDir);
	pthread_mutex_unlock(&lock);
	if (dir[0] == 0) {
		return;
	}
	DIR *d = opendir(dir);
	if (d == NULL) {
		return;
	}
	struct dirent *e;
	char f[2400];
	while ((e = readdir(d)) != NULL) {
		if (e->d_name[0] == '.') {
			continue;
		}
		snprintf(f, sizeof(f), "%s/%s", dir, e->d_name);
		struct stat st;
		if (stat(f, &st) == 0 && S_ISREG(st.st_mode)) {
			unlink(f);
		}
	}
	closedir(d);
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_setEmsVodCDNAccelUrl(JNIEnv *env, jobject self, jstring url)
{
	(void) self;
	pthread_mutex_lock(&lock);
	copyString(env, url, accelUrl, sizeof(accelUrl));
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEmsCdnAccelInfo(JNIEnv *env, jobject self, jint flag)
{
	(void) flag;
	if (accelUrl[0] == 0) {
		return NULL;
	}
	/* the stand-in fetches nothing through an acceleration address: speed and size stay 0 */
	return newObject(env, self, "tv/pps/tpad/localserver/EmsCdnAccelInfo");
}

JNIEXPORT jobject JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getQiyiVideoInfo(JNIEnv *env, jobject self, jstring reqUrl)
{
	char u[2048];
	copyString(env, reqUrl, u, sizeof(u));
	long long t0 = nowMs();
	jobject o = newObject(env, self, "tv/pps/tpad/localserver/EmsQiyiVideoInfo");
	if (o == NULL) {
		return NULL;
	}
	jclass c = (*env)->GetObjectClass(env, o);
	/* an http address on the stand-in world is its own video address */
	int ok = strncmp(u, "http://", 7) == 0 && strchr(u + 7, '/') != NULL;
	setIntField(env, o, c, "authResult", ok ? 1 : 0);
	setIntField(env, o, c, "addrGetResult", ok ? 1 : 0);
	setIntField(env, o, c, "authRetryTimes", 0);
	setIntField(env, o, c, "addrGetRetryTimes", 0);
	setIntField(env, o, c, "authSpentTime", (int) (nowMs() - t0));
	setIntField(env, o, c, "addrGetSpentTime", (int) (nowMs() - t0));
	if (ok) {
		jfieldID f = (*env)->GetFieldID(env, c, "videoUrl", "Ljava/lang/String;");
		if (f != NULL) {
			(*env)->SetObjectField(env, o, f, reqUrl);
		} else {
			(*env)->ExceptionClear(env);
		}
	}
	return o;
}

JNIEXPORT void JNICALL
Java_tv_pps_tpad_localserver_EmsServer_cancleReqQiyiVideo(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	/* getQiyiVideoInfo answers at once, so there is never a request to cancel */
}
