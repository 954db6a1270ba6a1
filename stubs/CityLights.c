/*
 * Stand-in for the renderer, native library CityLights: it draws nothing. Every native method of
 * com.valvitec.citylights.full.JNI reports its call and arguments through android.util.Log under
 * the tag "Renderer", so a run or a test can see what reached the renderer.
 * This is the full release app: isDebugBuild and isDemoVersion answer false; getKey answers an
 * empty string, no key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define JNI_FN(name) Java_com_valvitec_citylights_full_JNI_##name

static void report(JNIEnv *env, const char *format, ...)
{
	char message[256];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Renderer"),
			(*env)->NewStringUTF(env, message));
}

static const char *object(jobject o)
{
	return o == NULL ? "null" : "object";
}

JNIEXPORT jboolean JNICALL JNI_FN(isDebugBuild)(JNIEnv *env, jclass c)
{
	report(env, "isDebugBuild() = false");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_FN(isDemoVersion)(JNIEnv *env, jclass c)
{
	report(env, "isDemoVersion() = false");
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI_FN(getKey)(JNIEnv *env, jclass c)
{
	report(env, "getKey()");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL JNI_FN(setPreferencesGraphics)(JNIEnv *env, jclass c, jboolean scroll,
		jboolean color, jint vectorPercent, jboolean night, jint grandpaPercent)
{
	report(env, "setPreferencesGraphics(%d, %d, %d, %d, %d)", scroll, color, vectorPercent, night,
			grandpaPercent);
}

JNIEXPORT void JNICALL JNI_FN(registerID)(JNIEnv *env, jclass c, jint id, jobject context,
		jobject assets)
{
	report(env, "registerID(%d, %s, %s)", id, object(context), object(assets));
}

JNIEXPORT void JNICALL JNI_FN(unregisterID)(JNIEnv *env, jclass c, jint id)
{
	report(env, "unregisterID(%d)", id);
}

JNIEXPORT void JNICALL JNI_FN(setDebug)(JNIEnv *env, jclass c, jboolean debug)
{
	report(env, "setDebug(%d)", debug);
}

JNIEXPORT void JNICALL JNI_FN(setTestActivity)(JNIEnv *env, jclass c, jboolean test)
{
	report(env, "setTestActivity(%d)", test);
}

JNIEXPORT void JNICALL JNI_FN(setPaused)(JNIEnv *env, jclass c, jint id)
{
	report(env, "setPaused(%d)", id);
}

JNIEXPORT void JNICALL JNI_FN(setUnpaused)(JNIEnv *env, jclass c, jint id)
{
	report(env, "setUnpaused(%d)", id);
}

JNIEXPORT void JNICALL JNI_FN(setSurface)(JNIEnv *env, jclass c, jint id, jobject surface)
{
	report(env, "setSurface(%d, %s)", id, object(surface));
}

JNIEXPORT void JNICALL JNI_FN(setSurfaceSize)(JNIEnv *env, jclass c, jint id, jint width,
		jint height)
{
	report(env, "setSurfaceSize(%d, %d, %d)", id, width, height);
}

JNIEXPORT void JNICALL JNI_FN(onBackPressed)(JNIEnv *env, jclass c)
{
	report(env, "onBackPressed()");
}

JNIEXPORT void JNICALL JNI_FN(onCreateOptionsMenu)(JNIEnv *env, jclass c)
{
	report(env, "onCreateOptionsMenu()");
}

JNIEXPORT void JNICALL JNI_FN(debugUp)(JNIEnv *env, jclass c)
{
	report(env, "debugUp()");
}

JNIEXPORT void JNICALL JNI_FN(debugDown)(JNIEnv *env, jclass c)
{
	report(env, "debugDown()");
}

JNIEXPORT void JNICALL JNI_FN(onOffsetsChanged)(JNIEnv *env, jclass c, jfloat xOffset,
		jfloat yOffset, jfloat xStep, jfloat yStep, jint xPixels, jint yPixels)
{
	report(env, "onOffsetsChanged(%g, %g, %g, %g, %d, %d)", xOffset, yOffset, xStep, yStep,
			xPixels, yPixels);
}

JNIEXPORT void JNICALL JNI_FN(onTouchUp)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	report(env, "onTouchUp(%g, %g)", x, y);
}
