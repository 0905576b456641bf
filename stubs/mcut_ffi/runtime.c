/* Stand-in for mcut's native core: the runtime part (buffers, wire format, handles, errors, JSON).
 * See stub.h. */
#define _GNU_SOURCE
#include <locale.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ffi_gen.h"

/* ---- RustBuffer ---- */

RustBuffer rb_bytes(const void *data, size_t len) {
    RustBuffer b = {len, len, malloc(len ? len : 1)};
    if (len) memcpy(b.data, data, len);
    return b;
}

void rb_free(RustBuffer b) { free(b.data); }

RustBuffer ffi_mcut_ffi_rustbuffer_alloc(int64_t size, RustCallStatus *st) {
    RustBuffer b = {(uint64_t)size, (uint64_t)size, calloc(size > 0 ? size : 1, 1)};
    return b;
}

void ffi_mcut_ffi_rustbuffer_free(RustBuffer b, RustCallStatus *st) { free(b.data); }

RustBuffer ffi_mcut_ffi_rustbuffer_from_bytes(ForeignBytes f, RustCallStatus *st) {
    return rb_bytes(f.data, f.len > 0 ? f.len : 0);
}

RustBuffer ffi_mcut_ffi_rustbuffer_reserve(RustBuffer b, int64_t extra, RustCallStatus *st) {
    if (b.capacity < b.len + extra) {
        b.capacity = b.len + extra;
        b.data = realloc(b.data, b.capacity ? b.capacity : 1);
    }
    return b;
}

/* ---- writer ---- */

void w_raw(W *w, const void *p, size_t n) {
    if (!n) return;
    if (w->n + n > w->cap) {
        w->cap = (w->n + n) * 2 + 64;
        w->d = realloc(w->d, w->cap);
    }
    memcpy(w->d + w->n, p, n);
    w->n += n;
}

static void w_be(W *w, uint64_t v, int n) {
    uint8_t b[8];
    for (int i = 0; i < n; i++) b[i] = (uint8_t)(v >> (8 * (n - 1 - i)));
    w_raw(w, b, n);
}

void w_u8(W *w, int v) { w_be(w, (uint8_t)v, 1); }
void w_u16(W *w, int v) { w_be(w, (uint16_t)v, 2); }
void w_i32(W *w, int32_t v) { w_be(w, (uint32_t)v, 4); }
void w_i64(W *w, int64_t v) { w_be(w, (uint64_t)v, 8); }
void w_f32(W *w, double v) { float f = (float)v; uint32_t u; memcpy(&u, &f, 4); w_be(w, u, 4); }
void w_f64(W *w, double v) { uint64_t u; memcpy(&u, &v, 8); w_be(w, u, 8); }

void w_str(W *w, const char *s) {
    size_t n = s ? strlen(s) : 0;
    w_i32(w, (int32_t)n);
    w_raw(w, s, n);
}

void w_ostr(W *w, const char *s) {
    w_u8(w, s != NULL);
    if (s) w_str(w, s);
}

RustBuffer w_done(W *w) {
    RustBuffer b = {w->n, w->n, w->d ? w->d : malloc(1)};
    w->d = NULL;
    w->n = w->cap = 0;
    return b;
}

RustBuffer w_seq(int32_t n, W *body) {
    W w = {0};
    w_i32(&w, n);
    w_raw(&w, body->d, body->n);
    free(body->d);
    return w_done(&w);
}

/* ---- reader ---- */

R r_open(RustBuffer b) { R r = {b, 0}; return r; }

static uint64_t r_be(R *r, int n) {
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = (v << 8) | (r->pos < r->b.len ? r->b.data[r->pos++] : 0);
    return v;
}

int r_u8(R *r) { return (int)r_be(r, 1); }
int r_u16(R *r) { return (int)r_be(r, 2); }
int32_t r_i32(R *r) { return (int32_t)r_be(r, 4); }
int64_t r_i64(R *r) { return (int64_t)r_be(r, 8); }
float r_f32(R *r) { uint32_t u = (uint32_t)r_be(r, 4); float f; memcpy(&f, &u, 4); return f; }
double r_f64(R *r) { uint64_t u = r_be(r, 8); double d; memcpy(&d, &u, 8); return d; }

char *r_str(R *r) {
    int32_t n = r_i32(r);
    if (n < 0 || r->pos + n > r->b.len) n = 0;
    char *s = malloc(n + 1);
    memcpy(s, r->b.data + r->pos, n);
    s[n] = 0;
    r->pos += n;
    return s;
}

char *r_ostr(R *r) { return r_u8(r) ? r_str(r) : NULL; }

void r_end(R *r) { rb_free(r->b); r->b.data = NULL; }

char *s_in(RustBuffer b) {
    char *s = malloc(b.len + 1);
    memcpy(s, b.data, b.len);
    s[b.len] = 0;
    rb_free(b);
    return s;
}

char *os_in(RustBuffer b) {
    R r = r_open(b);
    char *s = r_ostr(&r);
    r_end(&r);
    return s;
}

RustBuffer s_out(const char *s) { return rb_bytes(s ? s : "", s ? strlen(s) : 0); }

RustBuffer s_take(char *s) { RustBuffer b = s_out(s); free(s); return b; }

/* Numbers are read and written the C way whatever locale the process runs in. */
static locale_t c_numbers(void) {
    static locale_t c;
    lock();
    if (!c) c = newlocale(LC_ALL_MASK, "C", (locale_t)0);
    unlock();
    return uselocale(c);
}

char *fmt(const char *f, ...) {
    va_list a, b;
    va_start(a, f);
    va_copy(b, a);
    locale_t old = c_numbers();
    int n = vsnprintf(NULL, 0, f, a);
    char *s = malloc(n + 1);
    vsnprintf(s, n + 1, f, b);
    uselocale(old);
    va_end(a);
    va_end(b);
    return s;
}

void core_error(RustCallStatus *st, int tag, const char *reason) {
    W w = {0};
    w_i32(&w, tag);
    w_str(&w, reason);
    st->code = 1;
    st->error_buf = w_done(&w);
}

/* CoreError.key(): the string key of a declared error. */
RustBuffer uniffi_mcut_ffi_fn_method_coreerror_key(RustBuffer err, RustCallStatus *st) {
    R r = r_open(err);
    static const char *keys[] = {"error.edit", "error.edit", "error.conflict", "error.edit", "error.keyRejected"};
    int tag = r_i32(&r);
    r_end(&r);
    return s_out(keys[tag >= 1 && tag <= 4 ? tag : 0]);
}

/* ---- objects ---- */

static pthread_mutex_t mu;
static pthread_once_t mu_once = PTHREAD_ONCE_INIT;

static void mu_init(void) {
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&mu, &a);
}

void lock(void) { pthread_once(&mu_once, mu_init); pthread_mutex_lock(&mu); }
void unlock(void) { pthread_mutex_unlock(&mu); }

uint64_t obj_handle(Obj *o) { return (uint64_t)(uintptr_t)o; }

void obj_retain(Obj *o) { lock(); o->refs++; unlock(); }

void obj_release(Obj *o) {
    lock();
    if (--o->refs == 0) o->destroy(o);
    unlock();
}

#define CLONE_FREE(T) \
    int64_t uniffi_mcut_ffi_fn_clone_##T(int64_t h, RustCallStatus *st) { obj_retain((Obj *)(uintptr_t)h); return h; } \
    void uniffi_mcut_ffi_fn_free_##T(int64_t h, RustCallStatus *st) { obj_release((Obj *)(uintptr_t)h); }
CLONE_FREE(engine)
CLONE_FREE(timeline)
CLONE_FREE(glrenderer)

/* The speech-progress callback table, registered once when the bindings load. */
const SpeechProgressVTable *speech_progress;

void uniffi_mcut_ffi_fn_init_callback_vtable_speechprogress(const SpeechProgressVTable *vt) { speech_progress = vt; }

/* ---- JSON ---- */

static J *j_new(char t) { J *v = calloc(1, sizeof(J)); v->t = t; return v; }
J *j_null(void) { return j_new(0); }
J *j_bool(int b) { J *v = j_new('b'); v->num = b != 0; return v; }
J *j_num(double n) { J *v = j_new('n'); v->num = n; return v; }
J *j_str(const char *s) { J *v = j_new('s'); v->str = strdup(s ? s : ""); return v; }
J *j_arr(void) { return j_new('a'); }
J *j_obj(void) { return j_new('o'); }

void j_free(J *v) {
    if (!v) return;
    for (int i = 0; i < v->len; i++) {
        if (v->keys) free(v->keys[i]);
        j_free(v->vals[i]);
    }
    free(v->keys);
    free(v->vals);
    free(v->str);
    free(v);
}

void j_insert_at(J *a, int i, J *v) {
    if (a->len == a->cap) {
        a->cap = a->cap * 2 + 4;
        a->vals = realloc(a->vals, a->cap * sizeof(J *));
        if (a->t == 'o') a->keys = realloc(a->keys, a->cap * sizeof(char *));
    }
    memmove(a->vals + i + 1, a->vals + i, (a->len - i) * sizeof(J *));
    if (a->t == 'o') memmove(a->keys + i + 1, a->keys + i, (a->len - i) * sizeof(char *));
    a->vals[i] = v;
    a->len++;
}

J *j_push(J *a, J *v) { j_insert_at(a, a->len, v); return v; }

void j_remove_at(J *a, int i) {
    j_free(a->vals[i]);
    if (a->t == 'o') {
        free(a->keys[i]);
        memmove(a->keys + i, a->keys + i + 1, (a->len - i - 1) * sizeof(char *));
    }
    memmove(a->vals + i, a->vals + i + 1, (a->len - i - 1) * sizeof(J *));
    a->len--;
}

static int j_index(const J *o, const char *k) {
    if (!o || o->t != 'o') return -1;
    for (int i = 0; i < o->len; i++)
        if (!strcmp(o->keys[i], k)) return i;
    return -1;
}

J *j_get(const J *o, const char *k) { int i = j_index(o, k); return i < 0 ? NULL : o->vals[i]; }

J *j_set(J *o, const char *k, J *v) {
    int i = j_index(o, k);
    if (i >= 0) {
        j_free(o->vals[i]);
        o->vals[i] = v;
    } else {
        j_insert_at(o, o->len, v);
        o->keys[o->len - 1] = strdup(k);
    }
    return v;
}

void j_del(J *o, const char *k) { int i = j_index(o, k); if (i >= 0) j_remove_at(o, i); }

J *j_clone(const J *v) {
    if (!v) return NULL;
    J *c = j_new(v->t);
    c->num = v->num;
    if (v->str) c->str = strdup(v->str);
    for (int i = 0; i < v->len; i++) {
        if (v->t == 'o') j_set(c, v->keys[i], j_clone(v->vals[i]));
        else j_push(c, j_clone(v->vals[i]));
    }
    return c;
}

double jd(const J *o, const char *k, double def) { J *v = j_get(o, k); return v && v->t == 'n' ? v->num : def; }
const char *js(const J *o, const char *k, const char *def) { J *v = j_get(o, k); return v && v->t == 's' ? v->str : def; }
int jb(const J *o, const char *k, int def) { J *v = j_get(o, k); return v && v->t == 'b' ? (int)v->num : def; }

J *j_obj_at(J *o, const char *k) {
    J *v = j_get(o, k);
    return v && v->t == 'o' ? v : j_set(o, k, j_obj());
}

typedef struct { const char *p; const char *err; } P;

static void ws(P *p) { while (*p->p == ' ' || *p->p == '\t' || *p->p == '\n' || *p->p == '\r') p->p++; }

static J *parse_value(P *p, int depth);

static char *parse_string(P *p) {
    W w = {0};
    p->p++;
    while (*p->p && *p->p != '"') {
        unsigned char c = (unsigned char)*p->p++;
        if (c == '\\') {
            c = (unsigned char)*p->p++;
            const char *m = strchr("\"\"\\\\//b\bf\fn\nr\rt\t", c);
            if (c == 'u') {
                unsigned u = 0;
                for (int i = 0; i < 4; i++) {
                    char h = *p->p++;
                    u = u * 16 + (h >= '0' && h <= '9' ? h - '0' : (h | 32) >= 'a' && (h | 32) <= 'f' ? (h | 32) - 'a' + 10 : 0);
                }
                if (u >= 0xD800 && u < 0xDC00 && p->p[0] == '\\' && p->p[1] == 'u') {
                    unsigned lo = (unsigned)strtoul((char[5]){p->p[2], p->p[3], p->p[4], p->p[5], 0}, NULL, 16);
                    p->p += 6;
                    u = 0x10000 + ((u - 0xD800) << 10) + (lo - 0xDC00);
                }
                uint8_t b[4];
                int n = u < 0x80 ? 1 : u < 0x800 ? 2 : u < 0x10000 ? 3 : 4;
                if (n == 1) b[0] = u;
                else {
                    for (int i = n - 1; i > 0; i--, u >>= 6) b[i] = 0x80 | (u & 0x3F);
                    b[0] = (uint8_t)((0xF00 >> n) | u);
                }
                w_raw(&w, b, n);
                continue;
            }
            if (!m || !c) { p->err = "bad escape"; break; }
            c = (unsigned char)m[1];
        }
        w_raw(&w, &c, 1);
    }
    if (*p->p != '"') p->err = p->err ? p->err : "unterminated string";
    else p->p++;
    w_raw(&w, "", 1);
    return (char *)w.d;
}

static J *parse_value(P *p, int depth) {
    ws(p);
    if (depth > 200) { p->err = "too deep"; return NULL; }
    char c = *p->p;
    if (c == '{' || c == '[') {
        J *v = c == '{' ? j_obj() : j_arr();
        p->p++;
        ws(p);
        if (*p->p == (c == '{' ? '}' : ']')) { p->p++; return v; }
        for (;;) {
            char *k = NULL;
            if (c == '{') {
                ws(p);
                if (*p->p != '"') { p->err = "expected key"; j_free(v); return NULL; }
                k = parse_string(p);
                ws(p);
                if (p->err || *p->p != ':') { p->err = p->err ? p->err : "expected ':'"; free(k); j_free(v); return NULL; }
                p->p++;
            }
            J *e = parse_value(p, depth + 1);
            if (!e) { free(k); j_free(v); return NULL; }
            if (k) { j_set(v, k, e); free(k); } else j_push(v, e);
            ws(p);
            if (*p->p == ',') { p->p++; continue; }
            if (*p->p == (c == '{' ? '}' : ']')) { p->p++; return v; }
            p->err = "expected ',' or end";
            j_free(v);
            return NULL;
        }
    }
    if (c == '"') {
        char *s = parse_string(p);
        if (p->err) { free(s); return NULL; }
        J *v = j_new('s');
        v->str = s;
        return v;
    }
    if (!strncmp(p->p, "true", 4)) { p->p += 4; return j_bool(1); }
    if (!strncmp(p->p, "false", 5)) { p->p += 5; return j_bool(0); }
    if (!strncmp(p->p, "null", 4)) { p->p += 4; return j_null(); }
    if (c == '-' || (c >= '0' && c <= '9')) {
        char *end;
        double d = strtod(p->p, &end);
        p->p = end;
        return j_num(d);
    }
    p->err = c ? "unexpected character" : "unexpected end";
    return NULL;
}

J *j_parse(const char *text, const char **err) {
    P p = {text, NULL};
    locale_t old = c_numbers();
    J *v = parse_value(&p, 0);
    uselocale(old);
    ws(&p);
    if (v && *p.p) { p.err = "trailing characters"; j_free(v); v = NULL; }
    if (err) *err = p.err;
    return v;
}

static void print_string(W *w, const char *s) {
    w_raw(w, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { w_raw(w, "\\", 1); w_raw(w, s, 1); }
        else if (c < 0x20) { char e[8]; snprintf(e, sizeof e, "\\u%04x", c); w_raw(w, e, 6); }
        else w_raw(w, s, 1);
    }
    w_raw(w, "\"", 1);
}

static void print_value(W *w, const J *v) {
    char b[40];
    switch (v ? v->t : 0) {
    case 'b': w_raw(w, v->num ? "true" : "false", v->num ? 4 : 5); break;
    case 'n':
        if (!isfinite(v->num)) w_raw(w, "0", 1);
        else {
            if (v->num == (double)(int64_t)v->num && fabs(v->num) < 1e15) snprintf(b, sizeof b, "%lld", (long long)v->num);
            else snprintf(b, sizeof b, "%.17g", v->num);
            w_raw(w, b, strlen(b));
        }
        break;
    case 's': print_string(w, v->str); break;
    case 'a':
    case 'o':
        w_raw(w, v->t == 'a' ? "[" : "{", 1);
        for (int i = 0; i < v->len; i++) {
            if (i) w_raw(w, ",", 1);
            if (v->t == 'o') { print_string(w, v->keys[i]); w_raw(w, ":", 1); }
            print_value(w, v->vals[i]);
        }
        w_raw(w, v->t == 'a' ? "]" : "}", 1);
        break;
    default: w_raw(w, "null", 4);
    }
}

char *j_print(const J *v) {
    W w = {0};
    locale_t old = c_numbers();
    print_value(&w, v);
    uselocale(old);
    w_raw(&w, "", 1);
    return (char *)w.d;
}

/* ---- shared small helpers ---- */

RustBuffer ba_out(const void *data, size_t len) {
    W w = {0};
    w_i32(&w, (int32_t)len);
    w_raw(&w, data, len);
    return w_done(&w);
}

uint8_t *r_bytes(R *r, int32_t *len) {
    int32_t n = r_i32(r);
    if (n < 0 || r->pos + n > r->b.len) n = 0;
    uint8_t *d = malloc(n ? n : 1);
    memcpy(d, r->b.data + r->pos, n);
    r->pos += n;
    *len = n;
    return d;
}

RustBuffer str_list(const char *const *items) {
    W w = {0};
    int n = 0;
    while (items[n]) n++;
    w_i32(&w, n);
    for (int i = 0; i < n; i++) w_str(&w, items[i]);
    return w_done(&w);
}

/* Languages that write a decimal comma (a short list; everything else gets a point). */
char dec_sep(const char *locale) {
    static const char *comma[] = {"de", "fr", "es", "it", "pt", "nl", "ru", "pl", "tr", "sv", "da", "nb", "fi", "cs", "uk", "id", NULL};
    for (int i = 0; locale && comma[i]; i++)
        if (!strncmp(locale, comma[i], 2) && (!locale[2] || locale[2] == '-' || locale[2] == '_')) return ',';
    return '.';
}
