/*
 * Stand-in for the Lasso server: the JNI library LassoHost. It implements the natives that live
 * outside LassoCall's instance methods and that the modules call, each forwarding to a static
 * method of the Java host, lassohost.LassoHost.
 */
#include <jni.h>

static jclass host(JNIEnv *env)
{
	return (*env)->FindClass(env, "lassohost/LassoHost");
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
	return cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
}

/* com.cytetro.lassopro.LassoCall.log(int, String) */
JNIEXPORT jint JNICALL Java_com_cytetro_lassopro_LassoCall_log(JNIEnv *env, jclass cls, jint level, jstring msg)
{
	jclass h = host(env);
	jmethodID m = method(env, h, "log", "(ILjava/lang/String;)I");
	return m ? (*env)->CallStaticIntMethod(env, h, m, level, msg) : -1;
}

/* com.calnelia.lassopro.LassoTagModule.registerTagModule(module, prefix, tag, method, flags, description) */
JNIEXPORT void JNICALL Java_com_calnelia_lassopro_LassoTagModule_registerTagModule(JNIEnv *env, jobject self,
		jstring module, jstring prefix, jstring tag, jstring name, jint flags, jstring description)
{
	jclass h = host(env);
	jmethodID m = method(env, h, "registerTagModule", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, h, m, self, module, prefix, tag, name, flags, description);
}

static jobjectArray storeManExecute(JNIEnv *env, jstring sql)
{
	jclass h = host(env);
	jmethodID m = method(env, h, "storeManExecute", "(Ljava/lang/String;)[[Ljava/lang/String;");
	return m ? (jobjectArray) (*env)->CallStaticObjectMethod(env, h, m, sql) : NULL;
}

/* com.calnelia.jdbc.JDBCLoader.StoreManExecute(String) */
JNIEXPORT jobjectArray JNICALL Java_com_calnelia_jdbc_JDBCLoader_StoreManExecute(JNIEnv *env, jclass cls, jstring sql)
{
	return storeManExecute(env, sql);
}

/* com.calnelia.jdbc.JDBCDataSource.StoreManExecute(String) */
JNIEXPORT jobjectArray JNICALL Java_com_calnelia_jdbc_JDBCDataSource_StoreManExecute(JNIEnv *env, jclass cls, jstring sql)
{
	return storeManExecute(env, sql);
}

/* com.calnelia.jdbc.JDBCDataSource.registerJDBCModule(name, function, flags) */
JNIEXPORT void JNICALL Java_com_calnelia_jdbc_JDBCDataSource_registerJDBCModule(JNIEnv *env, jobject self,
		jstring name, jstring function, jint flags)
{
	jclass h = host(env);
	jmethodID m = method(env, h, "registerJDBCModule", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;I)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, h, m, self, name, function, flags);
}
