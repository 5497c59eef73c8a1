/*
 * Stand-in for libKey: EmsServer.getEncryptKey(). The key is made up here, once per process,
 * from random bytes; it names no real key (the stand-in server checks no play key).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>
#include <unistd.h>

static pthread_once_t once = PTHREAD_ONCE_INIT;
static char key[33];

static void makeKey(void)
{
	unsigned char b[16];
	FILE *f = fopen("/dev/urandom", "rb");
	size_t n = f ? fread(b, 1, sizeof(b), f) : 0;
	if (f) {
		fclose(f);
	}
	if (n != sizeof(b)) {
		srand((unsigned) time(NULL) ^ (unsigned) getpid());
		for (size_t i = 0; i < sizeof(b); i++) {
			b[i] = (unsigned char) rand();
		}
	}
	for (size_t i = 0; i < sizeof(b); i++) {
		snprintf(key + 2 * i, 3, "%02x", b[i]);
	}
}

JNIEXPORT jstring JNICALL
Java_tv_pps_tpad_localserver_EmsServer_getEncryptKey(JNIEnv *env, jobject self)
{
	(void) self;
	pthread_once(&once, makeKey);
	return (*env)->NewStringUTF(env, key);
}
