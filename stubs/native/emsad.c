/*
 * Stand-in for libemsad, the ad cache behind tv.pps.tpad.advertise.AdManager.
 * The cache starts empty. The download service fetches the ad list of the stand-in ad server
 * (AD_LIST_URL, one <ad position=".." pos=".." type=".." img=".." click=".." jump=".." post=".."/>
 * a banner) into the save path and stores its banners; AdDownloadByClassID stores one without
 * content. A lookup with nothing stored for its position answers -1 (no banner). No pre-roll ad
 * is ever stored, so getAdContentInfo gives null.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_ADS 32
#define SHOW_SECONDS 5

#define AD_LIST_HOST "ad.videolist.example"
#define AD_LIST_PATH "/mobile/ads_mob.xml"

typedef struct {
	char position[128];
	char className[256];
	long long endTime; /* seconds since the epoch, 0 = no end */
	int adPos;         /* -2: the position the lookup asks for */
	int jump;
	char img[512];     /* "" = no content */
	char click[512];
	char post[512];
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

/* Copies the value of name="..." in line into out ("" when absent). */
static void attr(const char *line, const char *name, char *out, size_t n)
{
	char key[64];
	snprintf(key, sizeof(key), " %s=\"", name);
	out[0] = 0;
	const char *s = strstr(line, key);
	if (s == NULL) {
		return;
	}
	s += strlen(key);
	const char *e = strchr(s, '"');
	if (e == NULL) {
		return;
	}
	snprintf(out, n, "%.*s", (int) (e - s), s);
}

/* Fetches the ad list from the stand-in ad server, saves it and stores its banners. */
static void *downloadAds(void *arg)
{
	(void) arg;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) {
		return NULL;
	}
	struct timeval tv = { 30, 0 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	struct sockaddr_in a;
	memset(&a, 0, sizeof(a));
	a.sin_family = AF_INET;
	a.sin_port = htons(80);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (connect(fd, (struct sockaddr *) &a, sizeof(a)) != 0) {
		close(fd);
		return NULL;
	}
	char req[512];
	int rn = snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", AD_LIST_PATH, AD_LIST_HOST);
	if (write(fd, req, rn) != rn) {
		close(fd);
		return NULL;
	}
	size_t cap = 65536, len = 0;
	char *buf = malloc(cap + 1);
	ssize_t r;
	while (buf != NULL && (r = read(fd, buf + len, cap - len)) > 0) {
		len += (size_t) r;
		if (len == cap) {
			char *more = realloc(buf, cap * 2 + 1);
			if (more == NULL) {
				break;
			}
			buf = more;
			cap *= 2;
		}
	}
	close(fd);
	if (buf == NULL) {
		return NULL;
	}
	buf[len] = 0;
	char *body = strstr(buf, "\r\n\r\n");
	if (strncmp(buf, "HTTP/1.", 7) != 0 || strncmp(buf + 9, "200", 3) != 0 || body == NULL) {
		free(buf);
		return NULL;
	}
	body += 4;
	pthread_mutex_lock(&lock);
	if (savePath[0] != 0) {
		FILE *f = fopen(savePath, "w");
		if (f != NULL) {
			fputs(body, f);
			fclose(f);
		}
	}
	for (char *line = strstr(body, "<ad "); line != NULL && adCount < MAX_ADS; line = strstr(line + 4, "<ad ")) {
		char *end = strchr(line, '>');
		if (end == NULL) {
			break;
		}
		char one[4096];
		snprintf(one, sizeof(one), "%.*s", (int) (end - line), line);
		StoredAd ad;
		memset(&ad, 0, sizeof(ad));
		char num[32];
		attr(one, "position", ad.position, sizeof(ad.position));
		attr(one, "type", ad.className, sizeof(ad.className));
		attr(one, "img", ad.img, sizeof(ad.img));
		attr(one, "click", ad.click, sizeof(ad.click));
		attr(one, "post", ad.post, sizeof(ad.post));
		attr(one, "pos", num, sizeof(num));
		ad.adPos = num[0] ? atoi(num) : -2;
		attr(one, "jump", num, sizeof(num));
		ad.jump = atoi(num);
		attr(one, "end", num, sizeof(num));
		ad.endTime = atoll(num);
		if (ad.position[0] != 0) {
			ads[adCount++] = ad;
		}
	}
	pthread_mutex_unlock(&lock);
	free(buf);
	return NULL;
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
	int wasRunning = serviceRunning;
	serviceRunning = 1;
	servicePaused = 0;
	pthread_mutex_unlock(&lock);
	if (!wasRunning) {
		pthread_t t;
		if (pthread_create(&t, NULL, downloadAds, NULL) == 0) {
			pthread_detach(t);
		}
	}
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
	memset(&a, 0, sizeof(a));
	a.adPos = -2;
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

static void setStrings(JNIEnv *env, jobject o, const char *name, const char *value)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jobjectArray arr = (*env)->NewObjectArray(env, value[0] ? 1 : 0, string, NULL);
	if (value[0]) {
		(*env)->SetObjectArrayElement(env, arr, 0, (*env)->NewStringUTF(env, value));
	}
	jvalue v;
	v.l = arr;
	setField(env, o, name, "[Ljava/lang/String;", v);
}

static void setInts(JNIEnv *env, jobject o, const char *name, int count)
{
	jintArray arr = (*env)->NewIntArray(env, count);
	jvalue v;
	v.l = arr;
	setField(env, o, name, "[I", v);
}

/* A banner's content: its one image (cell) with its click address and exposure post. */
static jobject bannerContent(JNIEnv *env, const StoredAd *ad)
{
	jobject content = newEmpty(env, "tv/pps/tpad/advertise/AdBannerContent");
	jclass cellClass = (*env)->FindClass(env, "tv/pps/tpad/advertise/AdBannerCell");
	jclass postClass = (*env)->FindClass(env, "tv/pps/tpad/advertise/AdBannerPost");
	jobject cell = newEmpty(env, "tv/pps/tpad/advertise/AdBannerCell");
	jobject post = newEmpty(env, "tv/pps/tpad/advertise/AdBannerPost");
	if (content == NULL || cellClass == NULL || postClass == NULL || cell == NULL || post == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jvalue v;
	v.l = (*env)->NewStringUTF(env, ad->img);
	setField(env, cell, "ad_url", "Ljava/lang/String;", v);
	v.l = (*env)->NewStringUTF(env, ad->click);
	setField(env, cell, "click_url", "Ljava/lang/String;", v);
	v.i = ad->jump;
	setField(env, cell, "jump_type", "I", v);
	int posts = ad->post[0] ? 1 : 0;
	v.i = posts;
	setField(env, post, "post_num", "I", v);
	setStrings(env, post, "post_url", ad->post);
	setInts(env, post, "post_time", posts);
	/* sdk 0 (the plain poster) for each post; the exposure loop reads click_sdk for them too */
	setInts(env, post, "post_sdk", posts);
	setInts(env, post, "click_sdk", posts);
	v.i = 0;
	setField(env, post, "click_num", "I", v);
	setStrings(env, post, "click_stat", "");
	v.i = 1;
	setField(env, content, "content_num", "I", v);
	v.l = (*env)->NewObjectArray(env, 1, cellClass, cell);
	setField(env, content, "cell", "[Ltv/pps/tpad/advertise/AdBannerCell;", v);
	v.l = (*env)->NewObjectArray(env, 1, postClass, post);
	setField(env, content, "post", "[Ltv/pps/tpad/advertise/AdBannerPost;", v);
	return content;
}

/* A banner's content without an image: no cells or posts, so both arrays are empty. */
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
		v.i = found[i].adPos != -2 ? found[i].adPos : adPos;
		setField(env, item, "ad_pos", "I", v);
		v.l = (*env)->NewStringUTF(env, found[i].className);
		setField(env, item, "banner_type", "Ljava/lang/String;", v);
		v.i = 1;
		setField(env, item, "can_close", "I", v);
		v.i = SHOW_SECONDS;
		setField(env, item, "switch_showtime", "I", v);
		v.l = found[i].img[0] ? bannerContent(env, &found[i]) : emptyContent(env);
		setField(env, item, "content_verl", "Ltv/pps/tpad/advertise/AdBannerContent;", v);
		v.l = found[i].img[0] ? bannerContent(env, &found[i]) : emptyContent(env);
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
