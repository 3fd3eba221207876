/*
 * STAND-IN for the native audio engine "chirpandroid" that ChirpEngineJNI loads: the maker's engine
 * can't be had, so this plain FSK modem takes its place for tests and the example. It implements the
 * native methods of ChirpEngineJNI, ChirpJNI and ChirpProtocolJNI that the Java code calls.
 *
 * Symbols are 4-bit (identifiers are hex). A chirp is the protocol's front door notes, a silence,
 * the message notes and the parity notes, then a silence; each note is a sine at
 * base frequency + symbol * interval, 44,100 samples a second. Parity symbol j is the plain checksum
 * sum(message[i] * (1 + i * j)) mod 16; nothing is corrected. The decoder waits for sound, takes the
 * strongest candidate tone of each note (Goertzel), reports the front door, then the message with
 * the parity verdict.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SAMPLE_RATE 44100
#define BUFFER_SIZE 512
#define MAX_SYMBOLS 64
#define MAX_QUEUE 8
#define AMPLITUDE 12000.0
#define THRESHOLD 1000

typedef struct {
    char name[32];
    int symbol_bits, message_length, parity_length;
    float base_frequency, interval;
    int fft_size;
    float frontdoor_note_length, message_note_length, env_attack, env_release, portamento;
    float frontdoor_silence_length, message_silence_length;
    int frontdoor[MAX_SYMBOLS];
    int frontdoor_length;
} protocol_t;

/* Audible: tones from 1500 to 5250 Hz. */
static const protocol_t STANDARD = {"standard", 4, 10, 4, 1500.0f, 250.0f, 1024,
                                    0.05f, 0.05f, 0.0f, 0.0f, 0.0f, 0.05f, 0.1f, {3, 12}, 2};
/* Inaudible: tones from 17500 to 21250 Hz, below half the sample rate. */
static const protocol_t ULTRASOUND = {"ultrasound", 4, 10, 4, 17500.0f, 250.0f, 1024,
                                      0.06f, 0.06f, 0.0f, 0.0f, 0.0f, 0.05f, 0.1f, {12, 3}, 2};

typedef struct {
    int length;
    int symbols[MAX_SYMBOLS];
    int decoded;
} chirp_t;

typedef struct {
    short *samples;
    int length;
} sound_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static protocol_t protocol;
static int started;
static int diagnostic_level;
static sound_t queue[MAX_QUEUE];
static int queue_head, queue_length, play_position;

/* Decoder state: touched only by process_buffer_in_shorts. */
static short *heard;
static int heard_length, heard_capacity, collecting, front_door_told;
static volatile int receiving;

static jclass engine_class;
static jmethodID on_chirp_received, on_frontdoor_received;

static const char HEX[] = "0123456789abcdef";

static int alphabet_size(const protocol_t *p) { return 1 << p->symbol_bits; }

static int note_samples(float seconds) { return (int)(seconds * SAMPLE_RATE); }

static int symbol_of(char c, const protocol_t *p) {
    const char *at = strchr(HEX, c >= 'A' && c <= 'F' ? c - 'A' + 'a' : c);
    int value = (c && at) ? (int)(at - HEX) : alphabet_size(p);
    return value < alphabet_size(p) ? value : alphabet_size(p);
}

static void parity_of(const int *message, int length, const protocol_t *p, int *parity) {
    for (int j = 0; j < p->parity_length; j++) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += message[i] * (1 + i * j);
        parity[j] = sum % alphabet_size(p);
    }
}

/* Samples from the first note to the end of the last parity note. */
static int sounding_samples(const protocol_t *p) {
    return p->frontdoor_length * note_samples(p->frontdoor_note_length) + note_samples(p->frontdoor_silence_length)
           + (p->message_length + p->parity_length) * note_samples(p->message_note_length);
}

static protocol_t current_protocol(void) {
    pthread_mutex_lock(&lock);
    protocol_t p = protocol;
    pthread_mutex_unlock(&lock);
    return p;
}

static jintArray int_array(JNIEnv *env, const int *values, int count) {
    jintArray array = (*env)->NewIntArray(env, count);
    if (array != NULL) (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return array;
}

/* ---------- Playing ---------- */

static short *write_note(short *out, int symbol, int samples, const protocol_t *p) {
    double frequency = p->base_frequency + symbol * p->interval;
    for (int n = 0; n < samples; n++) *out++ = (short)(AMPLITUDE * sin(2.0 * M_PI * frequency * n / SAMPLE_RATE));
    return out;
}

static sound_t render(const chirp_t *chirp, const protocol_t *p) {
    int parity[MAX_SYMBOLS];
    parity_of(chirp->symbols, chirp->length, p, parity);
    int length = sounding_samples(p) + (chirp->length - p->message_length) * note_samples(p->message_note_length)
                 + note_samples(p->message_silence_length);
    sound_t sound = {calloc(length, sizeof(short)), length};
    short *out = sound.samples;
    for (int i = 0; i < p->frontdoor_length; i++)
        out = write_note(out, p->frontdoor[i], note_samples(p->frontdoor_note_length), p);
    out += note_samples(p->frontdoor_silence_length);
    for (int i = 0; i < chirp->length; i++) out = write_note(out, chirp->symbols[i], note_samples(p->message_note_length), p);
    for (int j = 0; j < p->parity_length; j++) out = write_note(out, parity[j], note_samples(p->message_note_length), p);
    return sound;
}

static void clear_queue(void) {
    for (; queue_length > 0; queue_length--, queue_head = (queue_head + 1) % MAX_QUEUE) free(queue[queue_head].samples);
    play_position = 0;
}

static void play_chirp(JNIEnv *env, jclass cls, jlong ptr) {
    pthread_mutex_lock(&lock);
    if (queue_length < MAX_QUEUE) {
        queue[(queue_head + queue_length) % MAX_QUEUE] = render((chirp_t *)(intptr_t)ptr, &protocol);
        queue_length++;
    }
    pthread_mutex_unlock(&lock);
}

static void process_buffer_out_shorts(JNIEnv *env, jclass cls, jshortArray buffer, jint n_elem) {
    short out[n_elem > 0 ? n_elem : 1];
    memset(out, 0, sizeof(out));
    pthread_mutex_lock(&lock);
    for (int n = 0; started && n < n_elem && queue_length > 0;) {
        sound_t *sound = &queue[queue_head];
        int count = sound->length - play_position < n_elem - n ? sound->length - play_position : n_elem - n;
        memcpy(out + n, sound->samples + play_position, count * sizeof(short));
        n += count;
        play_position += count;
        if (play_position == sound->length) {
            free(sound->samples);
            queue_head = (queue_head + 1) % MAX_QUEUE;
            queue_length--;
            play_position = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetShortArrayRegion(env, buffer, 0, n_elem, out);
}

/* ---------- Hearing ---------- */

/* The strongest candidate tone over the middle of a note. */
static int strongest_symbol(const short *note, int samples, const protocol_t *p) {
    int margin = samples / 8, best = 0;
    double best_power = -1.0;
    for (int s = 0; s < alphabet_size(p); s++) {
        double coefficient = 2.0 * cos(2.0 * M_PI * (p->base_frequency + s * p->interval) / SAMPLE_RATE);
        double q1 = 0.0, q2 = 0.0;
        for (int n = margin; n < samples - margin; n++) {
            double q0 = coefficient * q1 - q2 + note[n];
            q2 = q1;
            q1 = q0;
        }
        double power = q1 * q1 + q2 * q2 - coefficient * q1 * q2;
        if (power > best_power) {
            best_power = power;
            best = s;
        }
    }
    return best;
}

static void stop_collecting(void) {
    collecting = 0;
    front_door_told = 0;
    receiving = 0;
}

/* Returns 0 when a Java exception is pending. */
static int heard_front_door(JNIEnv *env, const protocol_t *p) {
    int samples = note_samples(p->frontdoor_note_length);
    for (int i = 0; i < p->frontdoor_length; i++) {
        if (strongest_symbol(heard + i * samples, samples, p) != p->frontdoor[i]) {
            stop_collecting();
            return 1;
        }
    }
    front_door_told = 1;
    receiving = 1;
    (*env)->CallStaticVoidMethod(env, engine_class, on_frontdoor_received);
    return !(*env)->ExceptionCheck(env);
}

static void heard_chirp(JNIEnv *env, const protocol_t *p) {
    int samples = note_samples(p->message_note_length), symbols[MAX_SYMBOLS], parity[MAX_SYMBOLS];
    const short *notes = heard + p->frontdoor_length * note_samples(p->frontdoor_note_length)
                         + note_samples(p->frontdoor_silence_length);
    int count = p->message_length + p->parity_length;
    char text[MAX_SYMBOLS + 1];
    for (int i = 0; i < count; i++) {
        symbols[i] = strongest_symbol(notes + i * samples, samples, p);
        text[i] = HEX[symbols[i]];
    }
    text[count] = 0;
    parity_of(symbols, p->message_length, p, parity);
    chirp_t *chirp = calloc(1, sizeof(chirp_t));
    chirp->length = p->message_length;
    memcpy(chirp->symbols, symbols, p->message_length * sizeof(int));
    chirp->decoded = memcmp(parity, symbols + p->message_length, p->parity_length * sizeof(int)) == 0;
    char diagnostics[160];
    snprintf(diagnostics, sizeof(diagnostics), "protocol=%s symbols=%s parity=%s level=%d", p->name, text,
             chirp->decoded ? "ok" : "mismatch", diagnostic_level);
    stop_collecting();
    (*env)->CallStaticVoidMethod(env, engine_class, on_chirp_received, (jlong)(intptr_t)chirp, 0,
                                 (*env)->NewStringUTF(env, diagnostics));
}

static void process_buffer_in_shorts(JNIEnv *env, jclass cls, jshortArray buffer, jint n_elem) {
    if (!started) return;
    protocol_t p = current_protocol();
    int total = sounding_samples(&p), front_door_end = p.frontdoor_length * note_samples(p.frontdoor_note_length);
    if (heard_capacity < total) {
        heard = realloc(heard, total * sizeof(short));
        heard_capacity = total;
    }
    short in[n_elem > 0 ? n_elem : 1];
    (*env)->GetShortArrayRegion(env, buffer, 0, n_elem, in);
    for (int n = 0; n < n_elem; n++) {
        if (!collecting) {
            if (abs(in[n]) < THRESHOLD) continue;
            collecting = 1;
            heard_length = 0;
        }
        heard[heard_length++] = in[n];
        if (heard_length == front_door_end && !front_door_told && !heard_front_door(env, &p)) return;
        if (heard_length == total) {
            heard_chirp(env, &p);
            if ((*env)->ExceptionCheck(env)) return;
        }
    }
}

/* ---------- Engine ---------- */

static void engine_start(JNIEnv *env, jclass cls, jstring key) {
    pthread_mutex_lock(&lock);
    started = 1;
    pthread_mutex_unlock(&lock);
}

static void engine_stop(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    started = 0;
    clear_queue();
    pthread_mutex_unlock(&lock);
    stop_collecting();
}

static jstring engine_version(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in-1.0"); }

static jint engine_build_number(JNIEnv *env, jclass cls) { return 0; }

static jint engine_buffer_size(JNIEnv *env, jclass cls) { return BUFFER_SIZE; }

/* ChirpAudioState's numbers: 0 stopped, 2 ready, 3 chirping, 4 receiving. */
static jint engine_state(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int state = !started ? 0 : receiving ? 4 : queue_length > 0 ? 3 : 2;
    pthread_mutex_unlock(&lock);
    return state;
}

static void set_diagnostic_level(JNIEnv *env, jclass cls, jint level) { diagnostic_level = level; }

static jstring get_current_protocol_name(JNIEnv *env, jclass cls) {
    protocol_t p = current_protocol();
    return (*env)->NewStringUTF(env, p.name);
}

/* 0 valid, 1 not specified, 2 outside the alphabet, 3 wrong length. */
static int identifier_code(const char *identifier, const protocol_t *p) {
    if (identifier == NULL || identifier[0] == 0) return 1;
    for (const char *c = identifier; *c; c++)
        if (symbol_of(*c, p) >= alphabet_size(p)) return 2;
    return (int)strlen(identifier) != p->message_length ? 3 : 0;
}

static jint is_valid_identifier(JNIEnv *env, jclass cls, jstring identifier) {
    protocol_t p = current_protocol();
    const char *text = identifier ? (*env)->GetStringUTFChars(env, identifier, NULL) : NULL;
    int code = identifier_code(text, &p);
    if (text) (*env)->ReleaseStringUTFChars(env, identifier, text);
    return code;
}

static jboolean is_valid_shortcode(JNIEnv *env, jclass cls, jstring shortcode) {
    return is_valid_identifier(env, cls, shortcode) == 0;
}

/* 0 valid, 1 not specified, 3 wrong length, 5 a symbol out of range. */
static jint is_valid_array(JNIEnv *env, jclass cls, jintArray array) {
    protocol_t p = current_protocol();
    int length = array ? (*env)->GetArrayLength(env, array) : 0;
    if (length == 0) return 1;
    if (length != p.message_length) return 3;
    int symbols[length];
    (*env)->GetIntArrayRegion(env, array, 0, length, symbols);
    for (int i = 0; i < length; i++)
        if (symbols[i] < 0 || symbols[i] >= alphabet_size(&p)) return 5;
    return 0;
}

static jintArray get_random_array(JNIEnv *env, jclass cls, jint count) {
    protocol_t p = current_protocol();
    int symbols[count > 0 ? count : 1];
    for (int i = 0; i < count; i++) symbols[i] = rand() % alphabet_size(&p);
    return int_array(env, symbols, count);
}

static jstring get_random_shortcode(JNIEnv *env, jclass cls) {
    protocol_t p = current_protocol();
    char text[MAX_SYMBOLS + 1];
    for (int i = 0; i < p.message_length; i++) text[i] = HEX[rand() % alphabet_size(&p)];
    text[p.message_length] = 0;
    return (*env)->NewStringUTF(env, text);
}

/* ---------- ChirpT ---------- */

static jlong new_chirp(JNIEnv *env, jclass cls) { return (jlong)(intptr_t)calloc(1, sizeof(chirp_t)); }

static void delete_chirp(JNIEnv *env, jclass cls, jlong ptr) { free((void *)(intptr_t)ptr); }

static void generate_random_chirp(JNIEnv *env, jclass cls, jlong ptr) {
    protocol_t p = current_protocol();
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    chirp->length = p.message_length;
    for (int i = 0; i < chirp->length; i++) chirp->symbols[i] = rand() % alphabet_size(&p);
}

/* Reads text symbols into the chirp; a character outside the alphabet becomes an out-of-range symbol. */
static int read_symbols(JNIEnv *env, jstring text, int *symbols, const protocol_t *p) {
    if (text == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    int length = (int)strlen(chars) < MAX_SYMBOLS ? (int)strlen(chars) : MAX_SYMBOLS;
    for (int i = 0; i < length; i++) symbols[i] = symbol_of(chars[i], p);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return length;
}

static void encode_string(JNIEnv *env, jclass cls, jlong ptr, jstring identifier) {
    protocol_t p = current_protocol();
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    chirp->length = read_symbols(env, identifier, chirp->symbols, &p);
    chirp->decoded = 0;
}

static void encode_array(JNIEnv *env, jclass cls, jlong ptr, jintArray array) {
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    int length = array ? (*env)->GetArrayLength(env, array) : 0;
    chirp->length = length < MAX_SYMBOLS ? length : MAX_SYMBOLS;
    if (chirp->length > 0) (*env)->GetIntArrayRegion(env, array, 0, chirp->length, chirp->symbols);
    chirp->decoded = 0;
}

/* Identifier plus parity symbols; decoded only when the length and the parity agree. */
static void decode_string(JNIEnv *env, jclass cls, jlong ptr, jstring encoded) {
    protocol_t p = current_protocol();
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    int symbols[MAX_SYMBOLS] = {0}, parity[MAX_SYMBOLS];
    int length = read_symbols(env, encoded, symbols, &p);
    chirp->length = length < p.message_length ? length : p.message_length;
    memcpy(chirp->symbols, symbols, chirp->length * sizeof(int));
    parity_of(symbols, p.message_length, &p, parity);
    chirp->decoded = length == p.message_length + p.parity_length
                     && memcmp(parity, symbols + p.message_length, p.parity_length * sizeof(int)) == 0;
}

static jstring get_identifier(JNIEnv *env, jclass cls, jlong ptr) {
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    if (chirp->length == 0) return NULL;
    char text[MAX_SYMBOLS + 1];
    for (int i = 0; i < chirp->length; i++) text[i] = chirp->symbols[i] >= 0 && chirp->symbols[i] < 16 ? HEX[chirp->symbols[i]] : '?';
    text[chirp->length] = 0;
    return (*env)->NewStringUTF(env, text);
}

static jintArray get_message(JNIEnv *env, jclass cls, jlong ptr) {
    chirp_t *chirp = (chirp_t *)(intptr_t)ptr;
    return int_array(env, chirp->symbols, chirp->length);
}

static jboolean get_decode_success(JNIEnv *env, jclass cls, jlong ptr) { return ((chirp_t *)(intptr_t)ptr)->decoded; }

static jfloat get_chirp_duration(JNIEnv *env, jclass cls) {
    protocol_t p = current_protocol();
    return p.frontdoor_length * p.frontdoor_note_length + p.frontdoor_silence_length
           + (p.message_length + p.parity_length) * p.message_note_length + p.message_silence_length;
}

/* ---------- Protocols ---------- */

static void set_protocol(JNIEnv *env, jclass cls, jstring name, jint symbol_bits, jint message_length,
                         jint parity_length, jfloat base_frequency, jfloat interval, jfloat frontdoor_note_length,
                         jfloat message_note_length, jfloat env_attack, jfloat env_release, jfloat portamento,
                         jfloat frontdoor_silence_length, jfloat message_silence_length, jintArray frontdoor,
                         jint frontdoor_length) {
    protocol_t p = {"", symbol_bits, message_length, parity_length, base_frequency, interval, protocol.fft_size,
                    frontdoor_note_length, message_note_length, env_attack, env_release, portamento,
                    frontdoor_silence_length, message_silence_length, {0}, frontdoor_length};
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(p.name, sizeof(p.name), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    (*env)->GetIntArrayRegion(env, frontdoor, 0, frontdoor_length, p.frontdoor);
    pthread_mutex_lock(&lock);
    protocol = p;
    pthread_mutex_unlock(&lock);
    stop_collecting();
}

#define PROTOCOL_GETTERS(prefix, source)                                                                      \
    static jint prefix##_symbol_bits(JNIEnv *e, jclass c) { return source.symbol_bits; }                      \
    static jint prefix##_message_length(JNIEnv *e, jclass c) { return source.message_length; }                \
    static jint prefix##_parity_length(JNIEnv *e, jclass c) { return source.parity_length; }                  \
    static jfloat prefix##_base_frequency(JNIEnv *e, jclass c) { return source.base_frequency; }              \
    static jfloat prefix##_interval(JNIEnv *e, jclass c) { return source.interval; }                          \
    static jint prefix##_fft_size(JNIEnv *e, jclass c) { return source.fft_size; }                            \
    static jfloat prefix##_frontdoor_note_length(JNIEnv *e, jclass c) { return source.frontdoor_note_length; } \
    static jfloat prefix##_message_note_length(JNIEnv *e, jclass c) { return source.message_note_length; }     \
    static jfloat prefix##_env_attack(JNIEnv *e, jclass c) { return source.env_attack; }                      \
    static jfloat prefix##_env_release(JNIEnv *e, jclass c) { return source.env_release; }                    \
    static jfloat prefix##_portamento(JNIEnv *e, jclass c) { return source.portamento; }                      \
    static jfloat prefix##_silence_length(JNIEnv *e, jclass c) { return source.message_silence_length; }      \
    static jfloat prefix##_frontdoor_silence_length(JNIEnv *e, jclass c) { return source.frontdoor_silence_length; } \
    static jintArray prefix##_frontdoor(JNIEnv *e, jclass c) { return int_array(e, source.frontdoor, source.frontdoor_length); }             \
    static jint prefix##_frontdoor_length(JNIEnv *e, jclass c) { return source.frontdoor_length; }

PROTOCOL_GETTERS(default, STANDARD)
PROTOCOL_GETTERS(us, ULTRASOUND)

#define METHOD(name, signature) {#name, signature, (void *)name}
#define PROTOCOL_METHODS(prefix)                                                                              \
    METHOD(prefix##_symbol_bits, "()I"), METHOD(prefix##_message_length, "()I"),                              \
        METHOD(prefix##_parity_length, "()I"), METHOD(prefix##_base_frequency, "()F"),                        \
        METHOD(prefix##_interval, "()F"), METHOD(prefix##_fft_size, "()I"),                                   \
        METHOD(prefix##_frontdoor_note_length, "()F"), METHOD(prefix##_message_note_length, "()F"),           \
        METHOD(prefix##_env_attack, "()F"), METHOD(prefix##_env_release, "()F"),                              \
        METHOD(prefix##_portamento, "()F"), METHOD(prefix##_silence_length, "()F"),                           \
        METHOD(prefix##_frontdoor_silence_length, "()F"), METHOD(prefix##_frontdoor, "()[I"),                 \
        METHOD(prefix##_frontdoor_length, "()I")

static const JNINativeMethod ENGINE_METHODS[] = {
    METHOD(engine_start, "(Ljava/lang/String;)V"), METHOD(engine_stop, "()V"),
    METHOD(process_buffer_in_shorts, "([SI)V"), METHOD(process_buffer_out_shorts, "([SI)V"),
    METHOD(engine_version, "()Ljava/lang/String;"), METHOD(engine_build_number, "()I"),
    METHOD(engine_buffer_size, "()I"), METHOD(engine_state, "()I"),
    METHOD(is_valid_shortcode, "(Ljava/lang/String;)Z"), METHOD(is_valid_identifier, "(Ljava/lang/String;)I"),
    METHOD(is_valid_array, "([I)I"), METHOD(get_random_shortcode, "()Ljava/lang/String;"),
    METHOD(get_random_array, "(I)[I"), METHOD(set_diagnostic_level, "(I)V"),
    METHOD(get_current_protocol_name, "()Ljava/lang/String;"),
};

static const JNINativeMethod CHIRP_METHODS[] = {
    METHOD(new_chirp, "()J"), METHOD(delete_chirp, "(J)V"), METHOD(generate_random_chirp, "(J)V"),
    METHOD(encode_string, "(JLjava/lang/String;)V"), METHOD(encode_array, "(J[I)V"),
    METHOD(decode_string, "(JLjava/lang/String;)V"), METHOD(get_identifier, "(J)Ljava/lang/String;"),
    METHOD(get_message, "(J)[I"), METHOD(play_chirp, "(J)V"),
    METHOD(get_chirp_duration, "()F"), METHOD(get_decode_success, "(J)Z"),
};

static const JNINativeMethod PROTOCOL_METHODS_TABLE[] = {
    METHOD(set_protocol, "(Ljava/lang/String;IIIFFFFFFFFF[II)V"),
    PROTOCOL_METHODS(default),
    PROTOCOL_METHODS(us),
};

static int register_methods(JNIEnv *env, const char *name, const JNINativeMethod *methods, int count) {
    jclass cls = (*env)->FindClass(env, name);
    return cls != NULL && (*env)->RegisterNatives(env, cls, methods, count) == 0;
}

/* Runs on the thread that loads the library, so FindClass finds the classes in the loader of
 * ChirpEngineJNI. The natives are registered before ChirpEngine is looked up, because looking it up
 * may initialise it, and its initialiser calls engine_buffer_size. The engine class is kept for
 * callbacks from any thread. */
JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    protocol = STANDARD;
    srand((unsigned)time(NULL));
    if (!register_methods(env, "io/chirp/chirpengine/ChirpEngineJNI", ENGINE_METHODS,
                          sizeof(ENGINE_METHODS) / sizeof(ENGINE_METHODS[0]))
        || !register_methods(env, "io/chirp/chirpengine/ChirpJNI", CHIRP_METHODS,
                             sizeof(CHIRP_METHODS) / sizeof(CHIRP_METHODS[0]))
        || !register_methods(env, "io/chirp/chirpengine/ChirpProtocolJNI", PROTOCOL_METHODS_TABLE,
                             sizeof(PROTOCOL_METHODS_TABLE) / sizeof(PROTOCOL_METHODS_TABLE[0])))
        return JNI_ERR;
    jclass engine = (*env)->FindClass(env, "io/chirp/chirpengine/ChirpEngine");
    if (engine == NULL) return JNI_ERR;
    engine_class = (*env)->NewGlobalRef(env, engine);
    on_chirp_received = (*env)->GetStaticMethodID(env, engine, "onChirpReceived", "(JILjava/lang/String;)V");
    on_frontdoor_received = (*env)->GetStaticMethodID(env, engine, "onChirpFrontdoorReceived", "()V");
    return JNI_VERSION_1_6;
}
