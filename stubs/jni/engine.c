/* Stand-in for the native game library libgg_lostGuardian (the game engine behind MyJNI).
 * Prints "engine: <name> <args>" through System.out for each call but ggMainProcess and
 * ggTouchMove. Each tap moves a shop screen on: closed -> 1 (prices) -> 2, 3, 4 (offers) -> closed. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define VERSION 7 /* save version; 31 marks saves the loader skips */
#define J(ret, name, ...) JNIEXPORT ret JNICALL Java_isword_gg_lostGuardianGlb_MyJNI_##name(JNIEnv *e, jobject t, ##__VA_ARGS__)
#define STR(s, v) const char *v = s ? (*e)->GetStringUTFChars(e, s, 0) : "null"
#define REL(s, v) if (s) (*e)->ReleaseStringUTFChars(e, s, v)

static volatile int shop, stones, once, tapped;

static void say(JNIEnv *e, const char *fmt, ...)
{
	char b[512] = "engine: ";
	va_list a;
	va_start(a, fmt);
	vsnprintf(b + 8, sizeof b - 8, fmt, a);
	va_end(a);
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID pl = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, out), "println", "(Ljava/lang/String;)V");
	(*e)->CallVoidMethod(e, out, pl, (*e)->NewStringUTF(e, b));
	(*e)->ExceptionCheck(e);
}

static jmethodID cb(JNIEnv *e, jobject t, const char *name, const char *sig)
{
	return (*e)->GetMethodID(e, (*e)->GetObjectClass(e, t), name, sig);
}

J(void, ggStartGame, jint w, jint h, jstring ver, jstring dev)
{
	STR(ver, v); STR(dev, d);
	say(e, "ggStartGame %d %d %s %s", w, h, v, d);
	shop = tapped = 0;
	REL(ver, v); REL(dev, d);
}

J(void, ggReleaseGame) { say(e, "ggReleaseGame"); }

J(void, ggPauseGame)
{
	say(e, "ggPauseGame");
	jbyte s[6] = {VERSION, stones >> 24, stones >> 16, stones >> 8, stones, once};
	jbyteArray a = (*e)->NewByteArray(e, 6);
	(*e)->SetByteArrayRegion(e, a, 0, 6, s);
	(*e)->CallVoidMethod(e, t, cb(e, t, "cbWriteSaveData", "([B)V"), a);
}

J(jboolean, ggBackPressed)
{
	say(e, "ggBackPressed");
	if (!shop) return JNI_FALSE;
	shop = 0;
	return JNI_TRUE;
}

J(jint, ggMainProcess, jobject bmp)
{
	int s = shop;
	(*e)->CallVoidMethod(e, bmp, cb(e, bmp, "eraseColor", "(I)V"), s ? (jint)0xFF805020 : (jint)0xFF203050);
	return s << 8;
}

J(void, ggTouchDown, jint id, jint x, jint y)
{
	say(e, "ggTouchDown %d %d %d", id, x, y);
	tapped = 1;
}

J(void, ggTouchMove, jint id, jint x, jint y) { }

J(void, ggTouchUp, jint id, jint x, jint y)
{
	say(e, "ggTouchUp %d %d %d", id, x, y);
	if (!tapped) return;
	tapped = 0;
	shop = (shop + 1) % 5;
	if (shop == 1) {
		jmethodID m = cb(e, t, "cbCashItemPos", "(III)V");
		for (int i = 0; i < 7 && !(*e)->ExceptionCheck(e); i++)
			(*e)->CallVoidMethod(e, t, m, i, i < 6 ? 70 + 100 * i : 400, i < 6 ? 300 : 200);
	}
}

J(jint, ggChargeCash, jint item, jint price)
{
	say(e, "ggChargeCash %d %d", item, price);
	if (item >= 0 || item < -2) return 0;
	if (item == -2) {
		if (once) return -2;
		once = 1;
	}
	stones += price;
	return price;
}

J(void, ggSuccessShowMovieAd, jint v) { say(e, "ggSuccessShowMovieAd %d", v); }

J(void, ggSuccessShowPopupAd) { say(e, "ggSuccessShowPopupAd"); }

J(void, ggSendLeaderBoardScore, jint score) { say(e, "ggSendLeaderBoardScore %d", score); }

J(void, ggSendCashItemPrice, jstring str)
{
	STR(str, s);
	say(e, "ggSendCashItemPrice %s", s);
	REL(str, s);
}

J(jboolean, ggLoadData, jbyteArray data)
{
	jbyte b[6];
	stones = once = 0;
	if (data && (*e)->GetArrayLength(e, data) > 5) {
		(*e)->GetByteArrayRegion(e, data, 0, 6, b);
		stones = (b[1] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 8 | (b[4] & 0xff);
		once = b[5];
	}
	say(e, "ggLoadData %s stones %d", data ? "data" : "null", stones);
	return JNI_TRUE;
}

J(jboolean, ggCheckSaveData, jbyteArray data, jboolean flag)
{
	int n = data ? (*e)->GetArrayLength(e, data) : -1;
	jbyte v = 0;
	if (n > 5) (*e)->GetByteArrayRegion(e, data, 0, 1, &v);
	if (n < 0) say(e, "ggCheckSaveData null %s", flag ? "true" : "false");
	else say(e, "ggCheckSaveData %d %s", n, flag ? "true" : "false");
	return n > 5 && v == VERSION;
}
