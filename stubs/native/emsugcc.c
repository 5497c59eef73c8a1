/*
 * Stand-in for libemsugcc, the video upload engine behind tv.pps.tpad.camera.EmsUgcc.
 * ugccPostFile queues files; one thread sends each in turn as an HTTP POST to the stand-in upload
 * host (http://upload.videoapp.example/ugc/upload?name=...&channel_id=..., on 127.0.0.1:80 like
 * every host of stubs/hosts), counts the bytes sent and takes the upload id from the answer
 * ({"retcode":"200","data":{"upload_id":"N"}}). The obfuscated fields are read by name:
 *   UgccFile: a = the upload's name, b = the local file path, c = channel id, d = tags,
 *   e = video type id, g = description (f, h..j are not read);
 *   UgccInfo (filled by ugccPostInfo, the upload named by its name or path, as CameraService reads
 *   it): a = bytes sent, b = speed in bytes per second, c = file size, d = upload id (0 until the
 *   server gave one), e = state (0 queued or sending, 1 sent, -1 failed, -2 stopped).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_FILES 32
#define UPLOAD_HOST "upload.videoapp.example"

enum { Q_QUEUED = 0, Q_SENDING = 1, Q_SENT = 2, Q_STOPPED = 3, Q_FAILED = -1 };

typedef struct {
	char name[512];
	char path[2048];
	char tags[512];
	char about[1024];
	int channel;
	int type;
	long long size;
	long long sent;
	long long speed;
	long long uploadId;
	int state;
	volatile int stop;
} Upload;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Upload files[MAX_FILES];
static int fileCount = 0;
static int workerRunning = 0;
static volatile int stopAll = 0;
static int initialised = 0;

static long long nowMs(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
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

static void urlEncode(const char *in, char *out, size_t n)
{
	size_t o = 0;
	for (; *in && o + 4 < n; in++) {
		unsigned char ch = (unsigned char) *in;
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || strchr("-_.~", ch)) {
			out[o++] = (char) ch;
		} else {
			o += snprintf(out + o, n - o, "%%%02X", ch);
		}
	}
	out[o] = 0;
}

static int sendOne(Upload *u)
{
	FILE *in = fopen(u->path, "rb");
	if (in == NULL) {
		return Q_FAILED;
	}
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	struct sockaddr_in a;
	memset(&a, 0, sizeof(a));
	a.sin_family = AF_INET;
	a.sin_port = htons(80);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (fd < 0 || connect(fd, (struct sockaddr *) &a, sizeof(a)) != 0) {
		if (fd >= 0) {
			close(fd);
		}
		fclose(in);
		return Q_FAILED;
	}
	char enc[1600], tags[1600], about[3200], head[7000];
	urlEncode(u->name, enc, sizeof(enc));
	urlEncode(u->tags, tags, sizeof(tags));
	urlEncode(u->about, about, sizeof(about));
	int hl = snprintf(head, sizeof(head),
			"POST /ugc/upload?name=%s&channel_id=%d&class_id=%d&file_tag=%s&file_content=%s HTTP/1.0\r\nHost: " UPLOAD_HOST
			"\r\nContent-Type: application/octet-stream\r\nContent-Length: %lld\r\n\r\n",
			enc, u->channel, u->type, tags, about, u->size);
	int result = Q_FAILED;
	if (write(fd, head, hl) == hl) {
		char buf[16384];
		size_t r;
		long long t0 = nowMs();
		result = Q_SENT;
		while ((r = fread(buf, 1, sizeof(buf), in)) > 0) {
			if (stopAll || u->stop) {
				result = Q_STOPPED;
				break;
			}
			if (write(fd, buf, r) != (ssize_t) r) {
				result = Q_FAILED;
				break;
			}
			pthread_mutex_lock(&lock);
			u->sent += (long long) r;
			long long el = nowMs() - t0;
			u->speed = el > 0 ? u->sent * 1000 / el : u->sent;
			pthread_mutex_unlock(&lock);
		}
		if (result == Q_SENT) {
			/* the answer's status line decides; its body names the upload id */
			char ans[4096];
			size_t got = 0;
			ssize_t n;
			while (got < sizeof(ans) - 1 && (n = read(fd, ans + got, sizeof(ans) - 1 - got)) > 0) {
				got += (size_t) n;
			}
			ans[got] = 0;
			int status = 0;
			sscanf(ans, "HTTP/%*s %d", &status);
			char *id = strstr(ans, "\"upload_id\":\"");
			if (status == 200 && id != NULL) {
				pthread_mutex_lock(&lock);
				u->uploadId = strtoll(id + 13, NULL, 10);
				pthread_mutex_unlock(&lock);
			}
			result = status == 200 && u->uploadId > 0 ? Q_SENT : Q_FAILED;
		}
	}
	close(fd);
	fclose(in);
	return result;
}

static void *worker(void *arg)
{
	(void) arg;
	for (;;) {
		Upload *next = NULL;
		pthread_mutex_lock(&lock);
		for (int i = 0; i < fileCount && !stopAll; i++) {
			if (files[i].state == Q_QUEUED) {
				next = &files[i];
				next->state = Q_SENDING;
				break;
			}
		}
		if (next == NULL) {
			workerRunning = 0;
			pthread_mutex_unlock(&lock);
			return NULL;
		}
		pthread_mutex_unlock(&lock);
		int r = sendOne(next);
		pthread_mutex_lock(&lock);
		next->state = r;
		next->speed = 0;
		pthread_mutex_unlock(&lock);
	}
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccInit(JNIEnv *env, jobject self, jlong db, jstring dbPath)
{
	(void) env; (void) self; (void) db; (void) dbPath;
	initialised = 1;
	stopAll = 0;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccExit(JNIEnv *env, jobject self, jlong db)
{
	(void) env; (void) self; (void) db;
	stopAll = 1;
	initialised = 0;
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccPostList(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	int n = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < fileCount; i++) {
		if (files[i].state == Q_QUEUED || files[i].state == Q_SENDING) {
			n++;
		}
	}
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccPostInfo(JNIEnv *env, jobject self, jstring name, jobject info)
{
	(void) self;
	if (info == NULL) {
		return -1;
	}
	char n[512];
	copyString(env, name, n, sizeof(n));
	Upload u;
	int found = 0;
	pthread_mutex_lock(&lock);
	for (int i = fileCount - 1; i >= 0; i--) {
		if (strcmp(files[i].name, n) == 0 || strcmp(files[i].path, n) == 0) {
			u = files[i];
			found = 1;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!found) {
		return -1;
	}
	int state = u.state == Q_SENT ? 1 : u.state == Q_FAILED ? -1 : u.state == Q_STOPPED ? -2 : 0;
	jclass c = (*env)->GetObjectClass(env, info);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, c, "a", "J"), u.sent);
	(*env)->SetDoubleField(env, info, (*env)->GetFieldID(env, c, "b", "D"), (double) u.speed);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, c, "c", "J"), u.size);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, c, "d", "J"), u.uploadId);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "e", "I"), state);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccPostFile(JNIEnv *env, jobject self, jlong db, jobjectArray ft, jint len)
{
	(void) self; (void) db;
	if (ft == NULL || !initialised) {
		return -1;
	}
	int count = (*env)->GetArrayLength(env, ft);
	if (len < count) {
		count = len;
	}
	int queued = 0;
	for (int i = 0; i < count; i++) {
		jobject f = (*env)->GetObjectArrayElement(env, ft, i);
		if (f == NULL) {
			continue;
		}
		jclass c = (*env)->GetObjectClass(env, f);
		Upload u;
		memset(&u, 0, sizeof(u));
		copyString(env, (jstring) (*env)->GetObjectField(env, f, (*env)->GetFieldID(env, c, "a", "Ljava/lang/String;")),
				u.name, sizeof(u.name));
		copyString(env, (jstring) (*env)->GetObjectField(env, f, (*env)->GetFieldID(env, c, "b", "Ljava/lang/String;")),
				u.path, sizeof(u.path));
		copyString(env, (jstring) (*env)->GetObjectField(env, f, (*env)->GetFieldID(env, c, "d", "Ljava/lang/String;")),
				u.tags, sizeof(u.tags));
		copyString(env, (jstring) (*env)->GetObjectField(env, f, (*env)->GetFieldID(env, c, "g", "Ljava/lang/String;")),
				u.about, sizeof(u.about));
		u.channel = (*env)->GetIntField(env, f, (*env)->GetFieldID(env, c, "c", "I"));
		u.type = (*env)->GetIntField(env, f, (*env)->GetFieldID(env, c, "e", "I"));
		struct stat st;
		if (u.path[0] == 0 || stat(u.path, &st) != 0) {
			continue;
		}
		u.size = st.st_size;
		u.state = Q_QUEUED;
		pthread_mutex_lock(&lock);
		if (fileCount < MAX_FILES) {
			files[fileCount++] = u;
			queued++;
		}
		pthread_mutex_unlock(&lock);
	}
	pthread_mutex_lock(&lock);
	stopAll = 0;
	if (queued > 0 && !workerRunning) {
		pthread_t th;
		if (pthread_create(&th, NULL, worker, NULL) == 0) {
			workerRunning = 1;
			pthread_detach(th);
		}
	}
	pthread_mutex_unlock(&lock);
	return queued > 0 ? 0 : -1;
}

/* "stop" ends the sending and drops the queue; any other command is refused. */
JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccPostCtrl(JNIEnv *env, jobject self, jstring cmd, jint size)
{
	(void) self; (void) size;
	char c[64];
	copyString(env, cmd, c, sizeof(c));
	if (strcmp(c, "stop") != 0) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	for (int i = 0; i < fileCount; i++) {
		if (files[i].state == Q_QUEUED) {
			files[i].state = Q_STOPPED;
		} else if (files[i].state == Q_SENDING) {
			files[i].stop = 1;
		}
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL
Java_tv_pps_tpad_camera_EmsUgcc_ugccCallBackRegister(JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	/* progress is read with ugccPostInfo; the stand-in calls nothing back */
	return 0;
}
