/*
 * Stand-in for the native library "voice-lib" that stadium.voice.Voice, Audio, Connection and User
 * load. The real library is a voice client (a device and a voice server's protocol); this one
 * carries NO audio. It connects to the stub voice relay (stubs.voice.VoiceRelay) over a plain line
 * protocol, so that clients in one channel see each other, see each other's mute state and exchange
 * channel control messages (chat and party control travel on those).
 *
 * Lines (tab separated, UTF-8, one per message):
 *   client -> relay: HELLO channel name token | MUTE 0/1 | CTRL json | BYE
 *   relay -> client: WELCOME session | USER session name muted | GONE session | CTRL sender json
 *                    | REJECT reason | KICK reason
 * Threading follows the Java side: Connect asks Voice._CreateConnection() for a Connection, whose
 * thread runs Run(); each message read there is handed to Connection.PerformOnMainThread, and
 * CallCallback applies it and calls the listeners on the main thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>

#define MAX_USERS 64

typedef struct {
  int used, session, muted;
  char name[128];
} VoiceUser;

struct Conn;

typedef struct {
  jobject voice, usersListener, connectionListener, controlListener, joinedListener;
  VoiceUser users[MAX_USERS];
  int order[MAX_USERS], count, self, muted, inputEnabled;
  struct Conn *conn;
  char hello[1024];
  pthread_mutex_t lock;
} VoiceCtx;

typedef struct Conn {
  jobject connection;
  char host[256];
  int port, fd, closing;
  VoiceCtx *voice;
} Conn;

typedef struct {
  VoiceCtx *voice;
  char *line;
} Event;

static JavaVM *jvm;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
  jvm = vm;
  return JNI_VERSION_1_6;
}

static void sendLine(VoiceCtx *v, const char *kind, const char *value) {
  pthread_mutex_lock(&v->lock);
  if (v->conn && v->conn->fd >= 0) {
    size_t n = strlen(kind) + strlen(value) + 3;
    char *buf = malloc(n);
    snprintf(buf, n, "%s\t%s\n", kind, value);
    if (write(v->conn->fd, buf, strlen(buf)) < 0) { /* the reader sees the broken link */ }
    free(buf);
  }
  pthread_mutex_unlock(&v->lock);
}

static VoiceUser *slotFor(VoiceCtx *v, int session, int create, int *index) {
  for (int i = 0; i < v->count; i++) {
    VoiceUser *u = &v->users[v->order[i]];
    if (u->session == session) { *index = i; return u; }
  }
  if (!create || v->count == MAX_USERS) return NULL;
  for (int s = 0; s < MAX_USERS; s++) {
    if (!v->users[s].used) {
      v->users[s].used = 1;
      v->users[s].session = session;
      /* the own user stands first, the others in the order they joined */
      *index = session == v->self ? 0 : v->count;
      memmove(&v->order[*index + 1], &v->order[*index], (v->count - *index) * sizeof(int));
      v->order[*index] = s;
      v->count++;
      return &v->users[s];
    }
  }
  return NULL;
}

static void callUser(JNIEnv *env, VoiceCtx *v, const char *method, VoiceUser *u, int index) {
  if (!v->usersListener) return;
  jclass c = (*env)->GetObjectClass(env, v->usersListener);
  jmethodID m = (*env)->GetMethodID(env, c, method, "(JI)V");
  (*env)->CallVoidMethod(env, v->usersListener, m, (jlong)(intptr_t)u, (jint)index);
}

static void callNoArgs(JNIEnv *env, jobject target, const char *method) {
  if (!target) return;
  jclass c = (*env)->GetObjectClass(env, target);
  (*env)->CallVoidMethod(env, target, (*env)->GetMethodID(env, c, method, "()V"));
}

static void disconnected(JNIEnv *env, VoiceCtx *v, const char *reason) {
  if (!v->connectionListener) return;
  jclass c = (*env)->GetObjectClass(env, v->connectionListener);
  jmethodID m = (*env)->GetMethodID(env, c, "onDisconnected", "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, v->connectionListener, m, (*env)->NewStringUTF(env, reason));
}

/* Applies one relay message on the main thread and tells the listeners. */
static void apply(JNIEnv *env, VoiceCtx *v, char *line) {
  char *f[4] = {0};
  int n = 0;
  for (char *p = line; n < 4; n++) {
    f[n] = p;
    char *t = n < 3 ? strchr(p, '\t') : NULL;
    if (!t) { n++; break; }
    *t = 0;
    p = t + 1;
  }
  int index;
  if (!strcmp(f[0], "WELCOME") && n >= 2) {
    pthread_mutex_lock(&v->lock);
    v->self = atoi(f[1]);
    pthread_mutex_unlock(&v->lock);
    callNoArgs(env, v->connectionListener, "onConnected");
  } else if (!strcmp(f[0], "USER") && n >= 4) {
    pthread_mutex_lock(&v->lock);
    int session = atoi(f[1]), existed = slotFor(v, session, 0, &index) != NULL;
    VoiceUser *u = slotFor(v, session, 1, &index);
    int muteChanged = u && existed && u->muted != atoi(f[3]);
    if (u) {
      snprintf(u->name, sizeof u->name, "%s", f[2]);
      u->muted = atoi(f[3]);
    }
    pthread_mutex_unlock(&v->lock);
    if (!u) return;
    if (!existed) {
      callUser(env, v, "onAdded", u, index);
      if (v->joinedListener) {
        jclass c = (*env)->GetObjectClass(env, v->joinedListener);
        (*env)->CallVoidMethod(env, v->joinedListener,
            (*env)->GetMethodID(env, c, "onUserJoinedRoom", "(J)V"), (jlong)(intptr_t)u);
      }
    } else if (muteChanged) {
      callUser(env, v, "onMuteStateChanged", u, index);
    }
    callNoArgs(env, v->usersListener, "onUpdated");
  } else if (!strcmp(f[0], "GONE") && n >= 2) {
    pthread_mutex_lock(&v->lock);
    VoiceUser *u = slotFor(v, atoi(f[1]), 0, &index);
    if (u) {
      memmove(&v->order[index], &v->order[index + 1], (v->count - index - 1) * sizeof(int));
      v->count--;
      u->used = 0;
    }
    pthread_mutex_unlock(&v->lock);
    if (u) {
      callUser(env, v, "onRemoved", u, index);
      callNoArgs(env, v->usersListener, "onUpdated");
    }
  } else if (!strcmp(f[0], "CTRL") && n >= 3 && v->controlListener) {
    /* the app reads the sender first and the JSON second (VoiceService -> TabFragment) */
    jclass c = (*env)->GetObjectClass(env, v->controlListener);
    jmethodID m = (*env)->GetMethodID(env, c, "onControlMessage", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, v->controlListener, m, (*env)->NewStringUTF(env, f[1]),
        (*env)->NewStringUTF(env, f[2]));
  } else if ((!strcmp(f[0], "REJECT") || !strcmp(f[0], "KICK") || !strcmp(f[0], "CLOSED")) && n >= 2) {
    disconnected(env, v, f[1]);
  }
}

/* ---- stadium.voice.Connection ---- */

JNIEXPORT jlong JNICALL Java_stadium_voice_Connection_New(JNIEnv *env, jclass cls, jobject connection,
    jstring ip, jint port) {
  Conn *c = calloc(1, sizeof(Conn));
  c->connection = (*env)->NewGlobalRef(env, connection);
  const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
  snprintf(c->host, sizeof c->host, "%s", s);
  (*env)->ReleaseStringUTFChars(env, ip, s);
  c->port = port;
  /* a server given as "host:port" (the stub back-end's stubs.voice.host) names its own port */
  char *colon = strchr(c->host, ':');
  if (colon && !strchr(colon + 1, ':')) {
    *colon = 0;
    c->port = atoi(colon + 1);
  }
  c->fd = -1;
  return (jlong)(intptr_t)c;
}

static void post(JNIEnv *env, Conn *c, char *line) {
  Event *e = malloc(sizeof(Event));
  e->voice = c->voice;
  e->line = strdup(line);
  jclass cls = (*env)->GetObjectClass(env, c->connection);
  (*env)->CallVoidMethod(env, c->connection,
      (*env)->GetMethodID(env, cls, "PerformOnMainThread", "(J)V"), (jlong)(intptr_t)e);
}

JNIEXPORT void JNICALL Java_stadium_voice_Connection_Run(JNIEnv *env, jclass cls, jlong handle) {
  Conn *c = (Conn *)(intptr_t)handle;
  char port[16];
  snprintf(port, sizeof port, "%d", c->port);
  struct addrinfo hints = {0}, *res = NULL;
  hints.ai_socktype = SOCK_STREAM;
  int fd = -1;
  if (getaddrinfo(c->host, port, &hints, &res) == 0) {
    for (struct addrinfo *a = res; a && fd < 0; a = a->ai_next) {
      fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
      if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) { close(fd); fd = -1; }
    }
    freeaddrinfo(res);
  }
  if (fd < 0) {
    if (!c->closing) post(env, c, "CLOSED\tconnection failed");
    return;
  }
  pthread_mutex_lock(&c->voice->lock);
  c->fd = fd;
  pthread_mutex_unlock(&c->voice->lock);
  sendLine(c->voice, "HELLO", c->voice->hello);
  if (c->voice->muted) sendLine(c->voice, "MUTE", "1");

  char buf[65536];
  size_t len = 0;
  ssize_t r;
  while ((r = read(fd, buf + len, sizeof buf - 1 - len)) > 0) {
    len += r;
    buf[len] = 0;
    char *start = buf, *nl;
    while ((nl = strchr(start, '\n'))) {
      *nl = 0;
      post(env, c, start);
      start = nl + 1;
    }
    len -= start - buf;
    memmove(buf, start, len);
    if (len == sizeof buf - 1) len = 0; /* a line longer than the buffer is dropped */
  }
  if (!c->closing) post(env, c, "CLOSED\tconnection lost");
}

JNIEXPORT void JNICALL Java_stadium_voice_Connection_CallCallback(JNIEnv *env, jclass cls, jlong callback) {
  Event *e = (Event *)(intptr_t)callback;
  if (e->voice && e->voice->conn) apply(env, e->voice, e->line);
  free(e->line);
  free(e);
}

JNIEXPORT void JNICALL Java_stadium_voice_Connection_Delete(JNIEnv *env, jclass cls, jlong handle) {
  Conn *c = (Conn *)(intptr_t)handle;
  (*env)->DeleteGlobalRef(env, c->connection);
  free(c);
}

/* ---- stadium.voice.Voice ---- */

#define CTX(h) ((VoiceCtx *)(intptr_t)(h))

static void setRef(JNIEnv *env, jobject *slot, jobject value) {
  if (*slot) (*env)->DeleteGlobalRef(env, *slot);
  *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT jlong JNICALL Java_stadium_voice_Voice_New(JNIEnv *env, jclass cls, jobject voice) {
  VoiceCtx *v = calloc(1, sizeof(VoiceCtx));
  v->voice = (*env)->NewGlobalRef(env, voice);
  v->self = -1;
  v->inputEnabled = 1;
  pthread_mutex_init(&v->lock, NULL);
  return (jlong)(intptr_t)v;
}

JNIEXPORT void JNICALL Java_stadium_voice_Voice_Free(JNIEnv *env, jclass cls, jlong h) {
  VoiceCtx *v = CTX(h);
  Conn *c = v->conn;
  if (c) {
    c->closing = 1;
    sendLine(v, "BYE", "");
    pthread_mutex_lock(&v->lock);
    if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
    pthread_mutex_unlock(&v->lock);
    jclass cls2 = (*env)->GetObjectClass(env, c->connection);
    (*env)->CallVoidMethod(env, c->connection, (*env)->GetMethodID(env, cls2, "EndConnection", "()V"));
    pthread_mutex_lock(&v->lock);
    if (c->fd >= 0) close(c->fd);
    c->fd = -1;
    v->conn = NULL; /* callbacks still queued are dropped by Connection.EndConnection */
    pthread_mutex_unlock(&v->lock);
    Java_stadium_voice_Connection_Delete(env, cls, (jlong)(intptr_t)c);
  }
  setRef(env, &v->usersListener, NULL);
  setRef(env, &v->connectionListener, NULL);
  setRef(env, &v->controlListener, NULL);
  setRef(env, &v->joinedListener, NULL);
  (*env)->DeleteGlobalRef(env, v->voice);
  /* the context stays allocated: user handles given out earlier must not dangle */
}

JNIEXPORT jlong JNICALL Java_stadium_voice_Voice_Me(JNIEnv *env, jclass cls, jlong h) {
  VoiceCtx *v = CTX(h);
  int index;
  pthread_mutex_lock(&v->lock);
  VoiceUser *u = slotFor(v, v->self, 0, &index);
  pthread_mutex_unlock(&v->lock);
  return (jlong)(intptr_t)u;
}

JNIEXPORT void JNICALL Java_stadium_voice_Voice_Listen(JNIEnv *env, jclass cls, jlong h, jobject l) {
  setRef(env, &CTX(h)->usersListener, l);
}

JNIEXPORT void JNICALL Java_stadium_voice_Voice_OnUserJoinedRoom(JNIEnv *env, jclass cls, jlong h, jobject l) {
  setRef(env, &CTX(h)->joinedListener, l);
}

JNIEXPORT void JNICALL Java_stadium_voice_Voice_OnControlMessage(JNIEnv *env, jclass cls, jlong h, jobject l) {
  setRef(env, &CTX(h)->controlListener, l);
}

/* VoiceService passes the channel as type, the voice token as userId and the user name as authToken. */
JNIEXPORT void JNICALL Java_stadium_voice_Voice_Connect(JNIEnv *env, jclass cls, jlong h, jobject listener,
    jstring server, jint port, jint type, jstring userId, jstring authToken) {
  VoiceCtx *v = CTX(h);
  setRef(env, &v->connectionListener, listener);
  const char *token = userId ? (*env)->GetStringUTFChars(env, userId, NULL) : NULL;
  const char *name = authToken ? (*env)->GetStringUTFChars(env, authToken, NULL) : NULL;
  snprintf(v->hello, sizeof v->hello, "%d\t%s\t%s", type, name ? name : "", token ? token : "");
  if (token) (*env)->ReleaseStringUTFChars(env, userId, token);
  if (name) (*env)->ReleaseStringUTFChars(env, authToken, name);
  jclass vc = (*env)->GetObjectClass(env, v->voice);
  jlong ch = (*env)->CallLongMethod(env, v->voice, (*env)->GetMethodID(env, vc, "_CreateConnection", "()J"));
  if ((*env)->ExceptionCheck(env) || !ch) return;
  Conn *c = (Conn *)(intptr_t)ch;
  c->voice = v;
  v->conn = c;
  jclass cc = (*env)->GetObjectClass(env, c->connection);
  (*env)->CallVoidMethod(env, c->connection, (*env)->GetMethodID(env, cc, "StartConnection", "()V"));
}

/* The app mutes on every redraw of its own tile: only a change goes to the server. */
JNIEXPORT void JNICALL Java_stadium_voice_Voice_Mute(JNIEnv *env, jclass cls, jlong h, jboolean mute) {
  if (CTX(h)->muted == (mute ? 1 : 0)) return;
  CTX(h)->muted = mute ? 1 : 0;
  sendLine(CTX(h), "MUTE", mute ? "1" : "0");
}

JNIEXPORT void JNICALL Java_stadium_voice_Voice_SendChannelControlMessage(JNIEnv *env, jclass cls, jlong h, jstring json) {
  const char *s = (*env)->GetStringUTFChars(env, json, NULL);
  char *line = strdup(s);
  (*env)->ReleaseStringUTFChars(env, json, s);
  for (char *p = line; *p; p++) if (*p == '\n' || *p == '\t') *p = ' ';
  sendLine(CTX(h), "CTRL", line);
  free(line);
}

JNIEXPORT jlong JNICALL Java_stadium_voice_Voice_UserAt(JNIEnv *env, jclass cls, jlong h, jint index) {
  VoiceCtx *v = CTX(h);
  pthread_mutex_lock(&v->lock);
  jlong r = index >= 0 && index < v->count ? (jlong)(intptr_t)&v->users[v->order[index]] : 0;
  pthread_mutex_unlock(&v->lock);
  return r;
}

JNIEXPORT jint JNICALL Java_stadium_voice_Voice_UserCount(JNIEnv *env, jclass cls, jlong h) {
  return CTX(h)->count;
}

/* No audio is carried: these keep the settings the app gives and report silence. */
JNIEXPORT void JNICALL Java_stadium_voice_Voice_SetMuteUser(JNIEnv *env, jclass cls, jlong h, jlong user, jboolean mute) {}
JNIEXPORT void JNICALL Java_stadium_voice_Voice_SetAudioVolume(JNIEnv *env, jclass cls, jlong track, jint music, jint call) {}
JNIEXPORT void JNICALL Java_stadium_voice_Voice_SendMediaAudio(JNIEnv *env, jclass cls, jlong h, jobject buffer,
    jint samples, jint channels, jint rate) {}
JNIEXPORT jfloat JNICALL Java_stadium_voice_Voice_CrowdVolume(JNIEnv *env, jclass cls, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_stadium_voice_Voice_GetAudioState(JNIEnv *env, jclass cls, jlong h) { return 0; }
JNIEXPORT void JNICALL Java_stadium_voice_Voice_ConfigureAudioVolume(JNIEnv *env, jclass cls, jlong h, jfloat in, jfloat out) {}
JNIEXPORT void JNICALL Java_stadium_voice_Voice_ConfigureAudioEchoCancellation(JNIEnv *env, jclass cls, jlong h, jboolean on) {}
JNIEXPORT void JNICALL Java_stadium_voice_Voice_ConfigureAudioLoopback(JNIEnv *env, jclass cls, jlong h, jboolean on) {}
JNIEXPORT void JNICALL Java_stadium_voice_Voice_EnableAudioInput(JNIEnv *env, jclass cls, jlong h, jboolean on) {
  CTX(h)->inputEnabled = on;
}

/* ---- stadium.voice.User: handles point at VoiceUser slots ---- */

#define USER(h) ((VoiceUser *)(intptr_t)(h))
JNIEXPORT jboolean JNICALL Java_stadium_voice_User_IsDeafened(JNIEnv *env, jclass cls, jlong u) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_stadium_voice_User_IsMuted(JNIEnv *env, jclass cls, jlong u) { return u && USER(u)->muted; }
JNIEXPORT jboolean JNICALL Java_stadium_voice_User_IsLocalMuted(JNIEnv *env, jclass cls, jlong u) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_stadium_voice_User_IsTalking(JNIEnv *env, jclass cls, jlong u) { return JNI_FALSE; }
JNIEXPORT jfloat JNICALL Java_stadium_voice_User_Volume(JNIEnv *env, jclass cls, jlong u) { return 0; }
JNIEXPORT jfloat JNICALL Java_stadium_voice_User_LocalVolume(JNIEnv *env, jclass cls, jlong u) { return 1; }
JNIEXPORT jstring JNICALL Java_stadium_voice_User_Name(JNIEnv *env, jclass cls, jlong u) {
  return u ? (*env)->NewStringUTF(env, USER(u)->name) : NULL;
}

/* ---- stadium.voice.Audio: no device; handles only ---- */

static int audioHandles;
JNIEXPORT jlong JNICALL Java_stadium_voice_Audio_New(JNIEnv *env, jclass cls, jobject audio, jint session) {
  return ++audioHandles;
}
JNIEXPORT void JNICALL Java_stadium_voice_Audio_Delete(JNIEnv *env, jclass cls, jlong h) {}
JNIEXPORT void JNICALL Java_stadium_voice_Audio_Start(JNIEnv *env, jclass cls, jlong h) {}
JNIEXPORT void JNICALL Java_stadium_voice_Audio_Stop(JNIEnv *env, jclass cls, jlong h) {}
JNIEXPORT void JNICALL Java_stadium_voice_Audio_Restart(JNIEnv *env, jclass cls, jlong h) {}
JNIEXPORT void JNICALL Java_stadium_voice_Audio_SetDeviceId(JNIEnv *env, jclass cls, jlong h, jint id) {}
