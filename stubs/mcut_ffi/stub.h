/* Stand-in for mcut's native core (libmcut_ffi), which can't be had: the uniffi ABI the Kotlin
 * bindings in src/main/java/uniffi/mcut_ffi expect, with plain behaviour computed from the calls
 * (a project model kept as JSON, snapshots for undo, short catalogues, flat-colour rendering).
 * It decodes, renders and transcribes no media. Built for the JVM tests with one command:
 *   gcc -shared -fPIC -O1 -o <dir>/libmcut_ffi.so <every .c file in stubs/mcut_ffi> -lm
 * ffi_gen.h and ffi_gen.c come from gen.py (python3 stubs/mcut_ffi/gen.py) and are committed. */
#ifndef MCUT_STUB_H
#define MCUT_STUB_H
#include <stddef.h>
#include <stdint.h>

/* Only the uniffi functions (ffi_gen.h) are exported; these helpers stay inside the library. */
#pragma GCC visibility push(hidden)

typedef struct { uint64_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*FutureCallback)(uint64_t data, int8_t poll);
typedef struct {
    void (*free)(uint64_t handle);
    uint64_t (*clone)(uint64_t handle);
    void (*progress)(uint64_t handle, double done, int8_t *out, RustCallStatus *status);
} SpeechProgressVTable;

/* Buffers: one allocator (malloc), data never NULL. */
RustBuffer rb_bytes(const void *data, size_t len);
void rb_free(RustBuffer b);

/* Big-endian writer for returned values. */
typedef struct { uint8_t *d; size_t n, cap; } W;
void w_raw(W *w, const void *p, size_t n);
void w_u8(W *w, int v);
void w_u16(W *w, int v);
void w_i32(W *w, int32_t v);
void w_i64(W *w, int64_t v);
void w_f32(W *w, double v);
void w_f64(W *w, double v);
void w_str(W *w, const char *s);
void w_ostr(W *w, const char *s); /* Option<String>: NULL is none */
RustBuffer w_done(W *w);
RustBuffer w_seq(int32_t n, W *body); /* a sequence: n, then body's items (body is freed) */

/* Big-endian reader for arguments; it owns (and frees on r_end) the buffer it was given. */
typedef struct { RustBuffer b; size_t pos; } R;
R r_open(RustBuffer b);
int r_u8(R *r);
int r_u16(R *r);
int32_t r_i32(R *r);
int64_t r_i64(R *r);
float r_f32(R *r);
double r_f64(R *r);
char *r_str(R *r);  /* malloc'd */
char *r_ostr(R *r); /* malloc'd, NULL for none */
void r_end(R *r);

/* Top-level strings: raw UTF-8 without prefix. */
char *s_in(RustBuffer b);         /* consumes b, malloc'd NUL-terminated copy */
char *os_in(RustBuffer b);        /* Option<String>; NULL for none */
RustBuffer s_out(const char *s);  /* copies */
RustBuffer s_take(char *s);       /* frees s */
char *fmt(const char *f, ...);    /* malloc'd printf */

/* Declared error CoreError: 1 Invalid(reason), 3 Rejected(reason). */
void core_error(RustCallStatus *st, int tag, const char *reason);

/* Objects: the handle is the object's address; clone adds a reference, free and each method call
 * (which receives a fresh clone) drop one. obj_release destroys at zero. */
typedef struct Obj { int refs; void (*destroy)(struct Obj *); } Obj;
void lock(void);
void unlock(void);
uint64_t obj_handle(Obj *o);
void obj_retain(Obj *o);
void obj_release(Obj *o);

/* A small JSON model: parse, print, build, query. */
typedef struct J {
    char t; /* 0 null, 'b', 'n', 's', 'a', 'o' */
    double num;
    char *str;
    int len, cap;
    char **keys;
    struct J **vals;
} J;
J *j_parse(const char *text, const char **err);
char *j_print(const J *v); /* malloc'd */
J *j_clone(const J *v);
void j_free(J *v);
J *j_null(void);
J *j_bool(int b);
J *j_num(double n);
J *j_str(const char *s);
J *j_arr(void);
J *j_obj(void);
J *j_push(J *arr, J *v);           /* returns v */
J *j_set(J *obj, const char *k, J *v); /* replaces; returns v */
J *j_get(const J *obj, const char *k);
void j_del(J *obj, const char *k);
void j_remove_at(J *arr, int i);
void j_insert_at(J *arr, int i, J *v);
double jd(const J *obj, const char *k, double def);
const char *js(const J *obj, const char *k, const char *def); /* NULL-safe; JSON null gives def */
int jb(const J *obj, const char *k, int def);
J *j_obj_at(J *obj, const char *k); /* the object under k, created when absent */

/* bytes: i32 length + raw bytes, inside buffers and at top level. */
RustBuffer ba_out(const void *data, size_t len);
uint8_t *r_bytes(R *r, int32_t *len); /* malloc'd */
RustBuffer str_list(const char *const *items); /* NULL-terminated -> List<String> */
char dec_sep(const char *locale);

/* Shared between the catalogue and the engine. */
#define FN(name) uniffi_mcut_ffi_fn_func_##name
#define ST RustCallStatus *st
extern const char *const TOOLS[]; /* "id|op|icon|toolbar|kind,kind" */
const char *tool_field(const char *tool, int field, char *out, size_t n);
int speed_shape(const char *name, float pts[][2]); /* points of a speed-curve preset */
void w_range(W *w, double min, double max, double def, double step);
void w_style(W *w, const J *style); /* TextStyleRecord from a style object */
J *r_style(R *r);
J *default_style(void);
void w_mask(W *w, const J *mask);
J *r_mask(R *r);
J *mask_for(const char *shape);
void w_chroma(W *w, const J *chroma);
J *r_chroma(R *r);
void w_transform(W *w, const J *t);
J *r_transform(R *r);
void project_info(W *w, const J *project);

/* The engine: a project as JSON, undo and redo as snapshots, the selection the timeline shares. */
typedef struct Eng {
    Obj o;
    J *p, *undo, *redo, *pending; /* pending: the state before an edit still being dragged */
    char label[48];
    int assistant;
    char selected[64];
} Eng;
J *e_clip(Eng *e, const char *id);
const char *why_not(Eng *e, const char *tool, const J *c, double at); /* editor.c: a tool's refusal key, NULL when it can run */
double c_start(const J *c);
double c_dur(const J *c);
double e_duration(Eng *e);
uint64_t e_rev(Eng *e);
void e_begin(Eng *e, const char *label);
uint64_t e_finish(Eng *e, int dragging);
void e_commit(Eng *e);
void e_revert(Eng *e);
extern const SpeechProgressVTable *speech_progress;

#pragma GCC visibility pop

#endif
