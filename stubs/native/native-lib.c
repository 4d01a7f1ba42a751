/*
 * native-lib.c - stand-in for the app's native synthesizer library "native-lib" (the renderer),
 * which is not part of this project. It implements the JNI functions declared in the companion
 * object of com.brirotix.app.audio.NativeSynthesizer, keeps all synthesizer state in memory
 * (players, tracks and volumes, samples, reverb path, queued units, play state and clock) and
 * renders no sound. Plain C99 + POSIX; thread-safe through one pthread mutex.
 *
 * Conventions (taken from the Kotlin callers in src/main/java/app/audio):
 *  - getSynthesizer: a player id 0..MAX_PLAYERS-1, or -1 when none is free (SynthesizerLoader
 *    retries on -1). A slot is free if never handed out, cleared by resetSynth, or stopped.
 *  - getPlayStatus: "Playing", "Paused" or "Stopped" (GenericPlayer.updatePlayers). A fresh or
 *    unknown id reads "Stopped". "Buffering" is understood by the callers but never reported,
 *    since there is nothing to buffer.
 *  - getCurrentTime: seconds on CLOCK_MONOTONIC, advancing only while Playing; pause/stop
 *    freeze it, resume continues, play from Stopped restarts at 0.
 *  - registerSample: sample id >= 0 (written into the event text), -1 for a bad id or null path.
 *    The file may still be downloading, so it is not opened here.
 *  - setReverb: 0 on success, 1 (ERROR_FFMPEG_COULD_NOT_OPEN_FILE) if the file cannot be
 *    opened, -1 for a bad player id (SynthesizerLoader treats any nonzero as a failure).
 *  - ffmpegCanOpen: true if the path names an existing, readable regular file.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

#define MAX_PLAYERS 8
#define MAX_TRACKS 64
#define FN(name) JNICALL Java_com_brirotix_app_audio_NativeSynthesizer_00024Companion_##name

enum { ST_STOPPED, ST_PLAYING, ST_PAUSED };
static const char *const STATUS[] = { "Stopped", "Playing", "Paused" };

typedef struct { int id; double volume, ramp; } Track;
typedef struct { char *path; double lufs, peak; } Sample;
typedef struct {
    int allocated, released, state, ducked;
    double elapsed, since;            /* seconds played before `since`; start of current run */
    char *reverb;
    Sample *samples; int nsamples, capsamples;
    Track tracks[MAX_TRACKS]; int ntracks;
    long units;                       /* events received through addUnits */
    char *resched_events; int resched_track;
} Player;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Player players[MAX_PLAYERS];
static int initialized, stream_open;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (double)ts.tv_sec + (double)ts.tv_nsec / 1e9;
}

/* Player handed out for this id, or NULL. Call with the lock held. */
static Player *get(jint id) {
    return (id >= 0 && id < MAX_PLAYERS && players[id].allocated) ? &players[id] : NULL;
}

static void clear_player(Player *p) {
    for (int i = 0; i < p->nsamples; i++) free(p->samples[i].path);
    free(p->samples);
    free(p->reverb);
    free(p->resched_events);
    memset(p, 0, sizeof *p);          /* state becomes ST_STOPPED, time 0 */
}

static double elapsed(const Player *p) {
    return p->elapsed + (p->state == ST_PLAYING ? now() - p->since : 0.0);
}

static void do_pause(Player *p) {
    if (p->state == ST_PLAYING) { p->elapsed = elapsed(p); p->state = ST_PAUSED; }
}

static Track *find_track(Player *p, jint id, int create) {
    for (int i = 0; i < p->ntracks; i++) if (p->tracks[i].id == id) return &p->tracks[i];
    if (!create || p->ntracks == MAX_TRACKS) return NULL;
    Track *t = &p->tracks[p->ntracks++];
    t->id = id; t->volume = 1.0; t->ramp = 0.0;
    return t;
}

static int can_open(const char *path) {
    struct stat st;
    int fd = path ? open(path, O_RDONLY) : -1;
    if (fd < 0) return 0;
    int ok = fstat(fd, &st) == 0 && S_ISREG(st.st_mode);
    close(fd);
    return ok;
}

/* Copies a Java string into malloc'd memory (NULL for a null string); no lock needed. */
static char *dup_string(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT void FN(init)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    initialized = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint FN(getSynthesizer)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    int id = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PLAYERS && id < 0; i++) if (!players[i].allocated) id = i;
    for (int i = 0; i < MAX_PLAYERS && id < 0; i++) if (players[i].released) id = i;
    if (id >= 0) { clear_player(&players[id]); players[id].allocated = 1; }
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void FN(resetSynth)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < MAX_PLAYERS) clear_player(&players[id]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean FN(ffmpegCanOpen)(JNIEnv *env, jobject thiz, jstring url) {
    (void)thiz;
    char *path = dup_string(env, url);
    int ok = can_open(path);
    free(path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN(play)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p && p->state != ST_PLAYING) {
        if (p->state == ST_STOPPED) p->elapsed = 0.0;
        p->state = ST_PLAYING; p->since = now(); p->released = 0;
        stream_open = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble FN(getCurrentTime)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    double t = 0.0;
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < MAX_PLAYERS) t = elapsed(&players[id]);
    pthread_mutex_unlock(&lock);
    return t;
}

/* Headphones unplugged: every playing player is paused at once. */
JNIEXPORT void FN(fastPause)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PLAYERS; i++) if (players[i].allocated) do_pause(&players[i]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(pause)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) do_pause(p);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(resume)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p && p->state == ST_PAUSED) { p->state = ST_PLAYING; p->since = now(); stream_open = 1; }
    pthread_mutex_unlock(&lock);
}

/* Stopped players keep reporting "Stopped" and their time, and may be handed out again. */
JNIEXPORT void FN(stop)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) { p->elapsed = elapsed(p); p->state = ST_STOPPED; p->released = 1; }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring FN(getPlayStatus)(JNIEnv *env, jobject thiz, jint id) {
    (void)thiz;
    const char *s = STATUS[ST_STOPPED];
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < MAX_PLAYERS) s = STATUS[players[id].state];
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT void FN(duck)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) p->ducked = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(unduck)(JNIEnv *env, jobject thiz, jint id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) p->ducked = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(reschedule)(JNIEnv *env, jobject thiz, jint id, jstring events, jint trackId) {
    (void)thiz;
    char *w = dup_string(env, events);
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) { free(p->resched_events); p->resched_events = w; p->resched_track = trackId; w = NULL; }
    pthread_mutex_unlock(&lock);
    free(w);
}

/* Same path and gains give the same id again; a new combination gets the next id. */
JNIEXPORT jint FN(registerSample)(JNIEnv *env, jobject thiz, jint id, jstring androidPath,
                                  jdouble lufs, jdouble peak) {
    (void)thiz;
    char *path = dup_string(env, androidPath);
    int result = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p && path) {
        for (int i = 0; i < p->nsamples && result < 0; i++)
            if (p->samples[i].lufs == lufs && p->samples[i].peak == peak
                && strcmp(p->samples[i].path, path) == 0) result = i;
        if (result < 0 && p->nsamples == p->capsamples) {
            int cap = p->capsamples ? 2 * p->capsamples : 16;
            Sample *grown = realloc(p->samples, (size_t)cap * sizeof *grown);
            if (grown) { p->samples = grown; p->capsamples = cap; }
        }
        if (result < 0 && p->nsamples < p->capsamples) {
            result = p->nsamples++;
            p->samples[result] = (Sample){ path, lufs, peak };
            path = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    free(path);
    return result;
}

JNIEXPORT jint FN(setReverb)(JNIEnv *env, jobject thiz, jint id, jstring androidPath) {
    (void)thiz;
    char *path = dup_string(env, androidPath);
    int readable = can_open(path), result = -1;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) {
        result = readable ? 0 : 1;
        if (readable) { free(p->reverb); p->reverb = path; path = NULL; }
    }
    pthread_mutex_unlock(&lock);
    free(path);
    return result;
}

JNIEXPORT void FN(closeAudioStream)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    stream_open = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setTrackVolume)(JNIEnv *env, jobject thiz, jint id, jint trackId,
                                  jdouble volume, jdouble time) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    Track *t = p ? find_track(p, trackId, 1) : NULL;
    if (t) { t->volume = volume; t->ramp = time; }
    pthread_mutex_unlock(&lock);
}

/* Synthesizer.addEvents passes the player id as the first argument, so units are counted per
 * player: one unit per "s" event in the space-separated text. */
JNIEXPORT void FN(addUnits)(JNIEnv *env, jobject thiz, jint id, jstring events) {
    (void)thiz;
    char *text = dup_string(env, events);
    long n = 0;
    for (const char *c = text; c && *c; c++)
        if (*c == 's' && (c == text || c[-1] == ' ') && (c[1] == ' ' || c[1] == '\0')) n++;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) p->units += n;
    pthread_mutex_unlock(&lock);
    free(text);
}

JNIEXPORT void FN(addTrack)(JNIEnv *env, jobject thiz, jint id, jint trackId) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    if (p) find_track(p, trackId, 1);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(killTrack)(JNIEnv *env, jobject thiz, jint id, jint trackId) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    Track *t = p ? find_track(p, trackId, 0) : NULL;
    if (t) *t = p->tracks[--p->ntracks];
    pthread_mutex_unlock(&lock);
}

/* For tests only (not part of the app's library): the volume last set on a player's track, -1 if
 * there is no such player or track. Declared by the tests as
 * com.brirotix.app.NativeProbe { @JvmStatic external fun trackVolume(player: Int, track: Int): Double }. */
JNIEXPORT jdouble JNICALL Java_com_brirotix_app_NativeProbe_trackVolume(JNIEnv *env, jclass cls, jint id, jint trackId) {
    (void)env; (void)cls;
    double v = -1.0;
    pthread_mutex_lock(&lock);
    Player *p = get(id);
    Track *t = p ? find_track(p, trackId, 0) : NULL;
    if (t) v = t->volume;
    pthread_mutex_unlock(&lock);
    return v;
}
