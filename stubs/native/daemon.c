/*
 * Stand-in for the native client library of the messaging daemon (see README, "Stand-ins in
 * stubs/"). The build compiles it into librvjs11.so, librvjcms11.so and librvjfts11.so. Each
 * native method of RvdSessionImp, RvdCmSessionImp, RvFtMember and RvFtMonitor reads the fields it
 * is documented to read and forwards to a static method of stubs.daemon.Daemon, where the daemon
 * lives; a Daemon.Fault comes back as an RvException through RvdSessionImp.throwRvException. The
 * natives of stubs.daemon.Daemon call the listeners' and events' invoke methods.
 */
#include <jni.h>
#include <stdarg.h>

#define RV "COM/TIBCO/rv/"
#define S "Ljava/lang/String;"
#define O "Ljava/lang/Object;"
#define E JNIEXPORT
#define C JNICALL

static void throwRv(JNIEnv *env, jstring msg, jint code)
{
	jclass c = (*env)->FindClass(env, RV "RvdSessionImp");
	(*env)->CallStaticVoidMethod(env, c,
		(*env)->GetStaticMethodID(env, c, "throwRvException", "(" S "I)V"), msg, code);
}

/* Turns a pending Daemon.Fault into an RvException with the fault's code. */
static void fault(JNIEnv *env)
{
	jthrowable t = (*env)->ExceptionOccurred(env);
	jclass f;
	if (!t)
		return;
	(*env)->ExceptionClear(env);
	f = (*env)->FindClass(env, "stubs/daemon/Daemon$Fault");
	if (!f || !(*env)->IsInstanceOf(env, t, f)) {
		(*env)->ExceptionClear(env);
		(*env)->Throw(env, t);
		return;
	}
	throwRv(env, (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, f, "getMessage", "()" S)),
		(*env)->GetIntField(env, t, (*env)->GetFieldID(env, f, "code", "I")));
}

/* Calls static method name of stubs.daemon.Daemon; type is the return type: 'V', 'I' or 'L'. */
static jvalue call(JNIEnv *env, char type, const char *name, const char *sig, ...)
{
	jvalue r;
	va_list ap;
	jclass d = (*env)->FindClass(env, "stubs/daemon/Daemon");
	jmethodID m = d ? (*env)->GetStaticMethodID(env, d, name, sig) : NULL;
	r.j = 0;
	if (m) {
		va_start(ap, sig);
		if (type == 'V')
			(*env)->CallStaticVoidMethodV(env, d, m, ap);
		else if (type == 'I')
			r.i = (*env)->CallStaticIntMethodV(env, d, m, ap);
		else
			r.l = (*env)->CallStaticObjectMethodV(env, d, m, ap);
		va_end(ap);
	}
	fault(env);
	return r;
}

static jobject get(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig)
{
	return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->FindClass(env, cls), name, sig));
}

/* RvdSessionImp */

E void C Java_COM_TIBCO_rv_RvdSessionImp_natStaticInit(JNIEnv *env, jclass c) { }

E jstring C Java_COM_TIBCO_rv_RvdSessionImp_natShlibVersion(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "5.3.11");
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natRunDispatch(JNIEnv *env, jobject self, jobject sync)
{
	jclass c = (*env)->FindClass(env, RV "RvdSessionImp");
	(*env)->MonitorEnter(env, sync);
	(*env)->SetStaticBooleanField(env, c, (*env)->GetStaticFieldID(env, c, "jvmStarted", "Z"), JNI_TRUE);
	(*env)->CallVoidMethod(env, sync,
		(*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "notifyAll", "()V"));
	(*env)->MonitorExit(env, sync);
	call(env, 'V', "run", "()V");
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natInit(JNIEnv *env, jobject self)
{
	call(env, 'V', "open", "(" O S S ")V", self,
		get(env, self, RV "RvdSessionImp", "service", S),
		get(env, self, RV "RvdSessionImp", "daemon", S));
}

/* Subscribes; an inbox listener gets its new subject written into RvListener.subject. */
static void listen(JNIEnv *env, jobject self, jobject l, jboolean cm)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->FindClass(env, RV "RvListener"), "subject", S);
	jobject s = (*env)->GetObjectField(env, l, f);
	jobject r = call(env, 'L', "listen", "(" O O S "Z)" S, self, l, s, cm).l;
	if (!s && r)
		(*env)->SetObjectField(env, l, f, r);
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natListen(JNIEnv *env, jobject self, jobject l)
{
	listen(env, self, l, JNI_FALSE);
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natSend(JNIEnv *env, jobject self, jstring sub, jstring reply,
	jobject data, jboolean wrapped)
{
	call(env, 'V', "send", "(" O S S O "Z)V", self, sub, reply, data, wrapped);
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natClose(JNIEnv *env, jobject self, jobject l)
{
	call(env, 'V', "close", "(" O ")V", l);
}

E void C Java_COM_TIBCO_rv_RvdSessionImp_natTerm(JNIEnv *env, jobject self)
{
	call(env, 'V', "term", "(" O ")V", self);
}

/* RvdCmSessionImp */

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natInit(JNIEnv *env, jobject self)
{
	call(env, 'V', "cmOpen", "(" O S S S "Z)V", self,
		get(env, self, RV "RvdCmSessionImp", "name", S),
		get(env, self, RV "RvdCmSessionImp", "ledgerName", S),
		get(env, self, RV "RvdCmSessionImp", "relayAgent", S), JNI_FALSE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natInitQ(JNIEnv *env, jobject self, jint w, jint hb, jint act)
{
	call(env, 'V', "cmOpen", "(" O S S S "Z)V", self,
		get(env, self, RV "RvdCmSessionImp", "name", S), NULL, NULL, JNI_TRUE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natAllowListener(JNIEnv *env, jobject self, jstring name)
{
	call(env, 'V', "allow", "(" O S "Z)V", self, name, JNI_TRUE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natDisallowListener(JNIEnv *env, jobject self, jstring name)
{
	call(env, 'V', "allow", "(" O S "Z)V", self, name, JNI_FALSE);
}

E jint C Java_COM_TIBCO_rv_RvdCmSessionImp_natSendCertified(JNIEnv *env, jobject self, jstring sub,
	jstring inbox, jobject msg, jlong limit, jboolean wrapped)
{
	return call(env, 'I', "sendCertified", "(" O S S O "JZ)I", self, sub, inbox, msg, limit, wrapped).i;
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natCertifiedListen(JNIEnv *env, jobject self, jobject l)
{
	listen(env, self, l, JNI_TRUE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natCertifiedClose(JNIEnv *env, jobject self, jobject l)
{
	call(env, 'V', "close", "(" O ")V", l);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natAddListener(JNIEnv *env, jobject self, jstring sub, jstring name)
{
	call(env, 'V', "addListener", "(" O S S "Z)V", self, sub, name, JNI_TRUE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natRemoveListener(JNIEnv *env, jobject self, jstring sub, jstring name)
{
	call(env, 'V', "addListener", "(" O S S "Z)V", self, sub, name, JNI_FALSE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natConfirm(JNIEnv *env, jobject self, jobject l, jstring sender,
	jint seq)
{
	call(env, 'V', "confirm", "(" O S "I)V", self, sender, seq);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natConfirmSubject(JNIEnv *env, jobject self, jobject l,
	jstring sub, jstring sender, jint seq)
{
	call(env, 'V', "confirm", "(" O S "I)V", self, sender, seq);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natReviewLedger(JNIEnv *env, jobject self, jstring ledger,
	jobject cb, jobject closure)
{
	call(env, 'V', "review", "(" O S "L" RV "RvCmReviewCallback;" O "L" RV "RvCmSession;)V", self, ledger,
		cb, closure, get(env, self, RV "RvSessionImp", "session", "L" RV "RvSession;"));
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natSyncLedgerFile(JNIEnv *env, jobject self)
{
	call(env, 'V', "sync", "(" O ")V", self);
}

#define SETTING(Name, n) \
E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natSet##Name(JNIEnv *env, jobject self, jint v) \
{ call(env, 'V', "set", "(" O "II)V", self, n, v); } \
E jint C Java_COM_TIBCO_rv_RvdCmSessionImp_nat##Name(JNIEnv *env, jobject self) \
{ return call(env, 'I', "get", "(" O "I)I", self, n).i; }

SETTING(AcceptTime, 0)
SETTING(CompleteTime, 1)
SETTING(ListenerWeight, 2)
SETTING(ListenerTasks, 3)

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natConnect(JNIEnv *env, jobject self)
{
	call(env, 'V', "relay", "(" O "Z)V", self, JNI_TRUE);
}

E void C Java_COM_TIBCO_rv_RvdCmSessionImp_natDisconnect(JNIEnv *env, jobject self)
{
	call(env, 'V', "relay", "(" O "Z)V", self, JNI_FALSE);
}

/* RvFtMember, RvFtMonitor */

E void C Java_COM_TIBCO_rv_RvFtMember_natInit(JNIEnv *env, jobject self, jobject imp, jstring group, jint weight,
	jint goal, jint hb, jint prep, jint act)
{
	call(env, 'V', "ftJoin", "(" O O S "III)V", imp, self, group, weight, goal, prep);
}

E void C Java_COM_TIBCO_rv_RvFtMember_natSetWeight(JNIEnv *env, jobject self, jint weight)
{
	call(env, 'V', "ftWeight", "(" O "I)V", self, weight);
}

E void C Java_COM_TIBCO_rv_RvFtMember_natRemove(JNIEnv *env, jobject self)
{
	call(env, 'V', "ftLeave", "(" O ")V", self);
}

E void C Java_COM_TIBCO_rv_RvFtMonitor_natInit(JNIEnv *env, jobject self, jobject imp, jstring group, jint lost)
{
	call(env, 'V', "ftWatch", "(" O O S ")V", imp, self, group);
}

E void C Java_COM_TIBCO_rv_RvFtMonitor_natRemove(JNIEnv *env, jobject self)
{
	call(env, 'V', "ftLeave", "(" O ")V", self);
}

/* stubs.daemon.Daemon: after term() the session's queue is gone and invoke* throws; that is cleared. */

E void C Java_stubs_daemon_Daemon_deliver(JNIEnv *env, jclass d, jobject l, jstring sub, jstring reply, jobject data)
{
	(*env)->CallVoidMethod(env, l, (*env)->GetMethodID(env, (*env)->FindClass(env, RV "RvListener"),
		"invokeCallback", "(" S S O ")V"), sub, reply, data);
	(*env)->ExceptionClear(env);
}

E void C Java_stubs_daemon_Daemon_deliverCm(JNIEnv *env, jclass d, jobject l, jstring sub, jstring reply,
	jobject data, jstring sender, jint seq)
{
	(*env)->CallVoidMethod(env, l, (*env)->GetMethodID(env, (*env)->FindClass(env, RV "RvCmListener"),
		"invokeCmCallback", "(" S S O S "I)V"), sub, reply, data, sender, seq);
	(*env)->ExceptionClear(env);
}

E void C Java_stubs_daemon_Daemon_tell(JNIEnv *env, jclass d, jobject event, jint value)
{
	(*env)->CallVoidMethod(env, event,
		(*env)->GetMethodID(env, (*env)->GetObjectClass(env, event), "invokeCallback", "(I)V"), value);
	(*env)->ExceptionClear(env);
}
