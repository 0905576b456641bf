/* Stand-in for mcut's native core: the Engine. A project is a JSON object
 *   {"name", "aspect", "background", "revision", "nextId", "media": [...], "clips": [...]}
 * whose clips keep every setting as it was set; main-track clips follow each other, the others
 * sit at their own start. Each edit raises the revision; undo and redo swap whole snapshots.
 * See stub.h. */
#include <math.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ffi_gen.h"

#define M(name) uniffi_mcut_ffi_fn_method_engine_##name
#define CTOR(name) uniffi_mcut_ffi_fn_constructor_engine_##name
#define OPEN Eng *e = (Eng *)(uintptr_t)ptr; lock()
#define CLOSE(v) do { __typeof__(v) r_ = (v); unlock(); obj_release(&e->o); return r_; } while (0)
#define CLOSE_VOID do { unlock(); obj_release(&e->o); return; } while (0)
#define EACH(c, e) for (int i_ = 0; i_ < clips(e)->len && ((c) = clips(e)->vals[i_]); i_++)

/* ---- the project model ---- */

static J *clips(Eng *e) { return j_get(e->p, "clips"); }
static int is(const J *c, const char *k, const char *v) { return !strcmp(js(c, k, ""), v); }
double c_start(const J *c) { return jd(c, "start", 0); }
double c_dur(const J *c) { return jd(c, "len", 3) / fmax(0.1, jd(c, "speed", 1)); }
uint64_t e_rev(Eng *e) { return (uint64_t)jd(e->p, "revision", 0); }

J *e_clip(Eng *e, const char *id) {
    J *c;
    EACH(c, e) if (id && is(c, "id", id)) return c;
    return NULL;
}

static J *media_of(Eng *e, const J *c) {
    J *m = j_get(e->p, "media");
    for (int i = 0; m && i < m->len; i++)
        if (is(m->vals[i], "id", js(c, "media", ""))) return m->vals[i];
    return NULL;
}

static int has_audio(Eng *e, const J *c) {
    J *m = media_of(e, c);
    return m && jb(m, "hasAudio", 0) && (is(c, "kind", "video") || is(c, "kind", "audio"));
}

static void relayout(J *p) {
    J *cs = j_get(p, "clips");
    double at = 0;
    for (int i = 0; cs && i < cs->len; i++)
        if (is(cs->vals[i], "track", "main")) {
            j_set(cs->vals[i], "start", j_num(at));
            at += c_dur(cs->vals[i]);
        }
}

double e_duration(Eng *e) {
    double d = 0;
    J *c;
    EACH(c, e) d = fmax(d, c_start(c) + c_dur(c));
    return d;
}

static char *new_id(Eng *e, const char *prefix) {
    static char id[32];
    J *m = j_get(e->p, "media");
    for (int n = (int)jd(e->p, "nextId", 1);; n++) {
        snprintf(id, sizeof id, "%s%d", prefix, n);
        int used = e_clip(e, id) != NULL;
        for (int i = 0; m && i < m->len; i++) used |= is(m->vals[i], "id", id);
        if (!used) {
            j_set(e->p, "nextId", j_num(n + 1));
            return id;
        }
    }
}

/* Fills what a project read from JSON lacks; NULL when it isn't a project object. */
static J *normalize(J *p) {
    if (!p || p->t != 'o') { j_free(p); return NULL; }
    if (!js(p, "name", NULL)) j_set(p, "name", j_str("Untitled"));
    if (!js(p, "aspect", NULL)) j_set(p, "aspect", j_str("9:16"));
    if (!j_get(p, "clips") || j_get(p, "clips")->t != 'a') j_set(p, "clips", j_arr());
    if (!j_get(p, "media") || j_get(p, "media")->t != 'a') j_set(p, "media", j_arr());
    J *cs = j_get(p, "clips");
    for (int i = 0; i < cs->len; i++)
        if (cs->vals[i]->t != 'o' || !js(cs->vals[i], "id", NULL)) j_remove_at(cs, i--);
        else if (!js(cs->vals[i], "track", NULL)) j_set(cs->vals[i], "track", j_str("main"));
    relayout(p);
    return p;
}

static void destroy(Obj *o) {
    Eng *e = (Eng *)o;
    j_free(e->p);
    j_free(e->undo);
    j_free(e->redo);
    j_free(e->pending);
    free(e);
}

static int64_t engine(J *p) {
    Eng *e = calloc(1, sizeof *e);
    e->o.refs = 1;
    e->o.destroy = destroy;
    e->p = p;
    e->undo = j_arr();
    e->redo = j_arr();
    return (int64_t)obj_handle(&e->o);
}

/* ---- edits and history ---- */

void e_begin(Eng *e, const char *label) {
    if (e->pending) return;
    e->pending = j_clone(e->p);
    snprintf(e->label, sizeof e->label, "%s", e->assistant ? "assistant" : label);
}

void e_commit(Eng *e) {
    if (!e->pending) return;
    J *h = j_obj();
    j_set(h, "label", j_str(e->label));
    j_set(h, "actor", j_str(e->assistant ? "assistant" : "user"));
    j_set(h, "state", e->pending);
    e->pending = NULL;
    j_push(e->undo, h);
    while (e->undo->len > 100) j_remove_at(e->undo, 0);
    while (e->redo->len) j_remove_at(e->redo, 0);
}

static uint64_t bump(Eng *e) {
    uint64_t rev = e_rev(e) + 1;
    j_set(e->p, "revision", j_num((double)rev));
    return rev;
}

uint64_t e_finish(Eng *e, int dragging) {
    relayout(e->p);
    uint64_t rev = bump(e);
    if (!dragging && !e->assistant) e_commit(e);
    return rev;
}

/* Drops an edit still being dragged, back to the state before it. */
void e_revert(Eng *e) {
    if (!e->pending) return;
    uint64_t rev = e_rev(e);
    j_free(e->p);
    e->p = e->pending;
    e->pending = NULL;
    j_set(e->p, "revision", j_num((double)rev));
    bump(e);
}

/* Moves the newest entry of one stack onto the other, swapping in its snapshot. */
static int step(Eng *e, J *from, J *to) {
    e_commit(e);
    if (!from->len) return 0;
    J *h = from->vals[--from->len];
    J *state = j_clone(j_get(h, "state"));
    uint64_t rev = e_rev(e);
    j_set(h, "state", e->p);
    j_push(to, h);
    e->p = state;
    j_set(e->p, "revision", j_num((double)rev));
    bump(e);
    return 1;
}

static RustBuffer result(Eng *e, J *created, int changed) {
    W w = {0};
    w_i64(&w, (int64_t)e_rev(e));
    w_i32(&w, created ? created->len : 0);
    for (int i = 0; created && i < created->len; i++) w_str(&w, created->vals[i]->str);
    w_f64(&w, e_duration(e));
    w_i32(&w, changed);
    j_free(created);
    return w_done(&w);
}

/* ---- clips ---- */

static J *r_media(R *r) {
    J *m = j_obj();
    char *s;
    j_set(m, "kind", j_str(s = r_str(r))); free(s);
    j_set(m, "sourceKind", j_str(s = r_str(r))); free(s);
    j_set(m, "reference", j_str(s = r_str(r))); free(s);
    j_set(m, "duration", j_num(r_f64(r)));
    j_set(m, "width", j_num((uint32_t)r_i32(r)));
    j_set(m, "height", j_num((uint32_t)r_i32(r)));
    j_set(m, "hasAudio", j_bool(r_u8(r)));
    return m;
}

/* Adds the media and a clip showing all of it; returns the clip. */
static J *add_clip(Eng *e, J *media, const char *track, double at) {
    const char *kind = js(media, "kind", "video");
    J *c = j_obj();
    j_set(media, "id", j_str(new_id(e, "m")));
    j_set(c, "id", j_str(new_id(e, "c")));
    j_set(c, "track", j_str(!strcmp(kind, "audio") && !strcmp(track, "main") ? "audio" : track));
    j_set(c, "kind", j_str(!strcmp(kind, "audio") || !strcmp(kind, "image") ? kind : "video"));
    j_set(c, "media", j_str(js(media, "id", "")));
    j_set(c, "start", j_num(at));
    j_set(c, "in", j_num(0));
    double d = jd(media, "duration", 0);
    j_set(c, "len", j_num(d > 0 ? d : 3));
    j_push(j_get(e->p, "media"), media);
    return j_push(clips(e), c);
}

static J *add_text(Eng *e, const char *text, double at, const char *track) {
    J *c = j_obj();
    j_set(c, "id", j_str(new_id(e, "c")));
    j_set(c, "track", j_str(track));
    j_set(c, "kind", j_str("text"));
    j_set(c, "start", j_num(fmax(0, at)));
    j_set(c, "len", j_num(3));
    j_set(c, "text", j_str(text));
    J *cs = j_get(e->p, "captionStyle");
    j_set(c, "style", cs && !strcmp(track, "caption") ? j_clone(cs) : default_style());
    return j_push(clips(e), c);
}

static int index_of(Eng *e, const J *c) {
    for (int i = 0; i < clips(e)->len; i++)
        if (clips(e)->vals[i] == c) return i;
    return -1;
}

/* Splits at a timeline time strictly inside the clip; returns the new right part. */
static J *split(Eng *e, J *c, double at) {
    double start = c_start(c), speed = fmax(0.1, jd(c, "speed", 1));
    if (at <= start + 0.05 || at >= start + c_dur(c) - 0.05) return NULL;
    double left = (at - start) * speed;
    J *r = j_clone(c);
    j_set(r, "id", j_str(new_id(e, "c")));
    j_set(r, "in", j_num(jd(c, "in", 0) + left));
    j_set(r, "len", j_num(jd(c, "len", 3) - left));
    j_set(r, "start", j_num(at));
    j_del(r, "animIn");
    j_del(c, "animOut");
    j_del(c, "transition");
    j_set(c, "len", j_num(left));
    j_insert_at(clips(e), index_of(e, c) + 1, r);
    return r;
}

static J *clip_at(Eng *e, double t, const char *track) {
    J *c;
    EACH(c, e) if ((!track || is(c, "track", track)) && t >= c_start(c) && t < c_start(c) + c_dur(c)) return c;
    return NULL;
}

static double source_at(const J *c, double t);

static int toggle(J *c, const char *key) { return (int)j_set(c, key, j_bool(!jb(c, key, 0)))->num; }

/* Applies one tool to a clip (or to the project); a refusal raises CoreError Refused with its key. */
static int apply_tool(Eng *e, const char *tool, J *c, double at, J *created, RustCallStatus *st) {
    const char *why = why_not(e, tool, c, at);
    if (why) {
        W w = {0};
        w_i32(&w, 4);
        w_str(&w, why);
        w_str(&w, tool);
        st->code = 1;
        st->error_buf = w_done(&w);
        return 0;
    }
    J *made = NULL;
    if (!strcmp(tool, "text.add")) made = add_text(e, "Text", at, "text");
    else if (!strcmp(tool, "effect.add")) {
        made = add_text(e, "", at, "effect");
        j_set(made, "kind", j_str("effect"));
        j_set(made, "effect", j_str("blur"));
        j_set(made, "intensity", j_num(1));
    } else if (!strcmp(tool, "clip.split")) made = split(e, c, at);
    else if (!strcmp(tool, "clip.delete")) j_remove_at(clips(e), index_of(e, c));
    else if (!strcmp(tool, "clip.duplicate")) {
        made = j_clone(c);
        j_set(made, "id", j_str(new_id(e, "c")));
        j_set(made, "start", j_num(c_start(c) + c_dur(c)));
        j_insert_at(clips(e), index_of(e, c) + 1, made);
    } else if (!strcmp(tool, "clip.freeze")) {
        double source = source_at(c, at);
        split(e, c, at);
        made = j_clone(c);
        j_set(made, "id", j_str(new_id(e, "c")));
        j_set(made, "freeze", j_bool(1));
        j_set(made, "in", j_num(source));
        j_set(made, "len", j_num(3));
        j_set(made, "speed", j_num(1));
        j_insert_at(clips(e), index_of(e, c) + 1, made);
    } else if (!strcmp(tool, "clip.reverse")) toggle(c, "reversed");
    else if (!strcmp(tool, "clip.duck")) toggle(c, "duck");
    else if (!strcmp(tool, "clip.denoise")) toggle(c, "denoise");
    else if (!strcmp(tool, "clip.keyframe") || !strcmp(tool, "clip.unkeyframe")) {
        J *k = j_get(c, "keyframes");
        if (!k || k->t != 'a') k = j_set(c, "keyframes", j_arr());
        double t = at - c_start(c);
        int found = 0;
        for (int i = 0; i < k->len; i++)
            if (fabs(k->vals[i]->num - t) < 0.05) { j_remove_at(k, i--); found = 1; }
        if (!found && !strcmp(tool, "clip.keyframe")) j_push(k, j_num(t));
    } else {
        W w = {0}; /* tools that need their sheet's input */
        w_i32(&w, 3);
        w_str(&w, tool);
        st->code = 1;
        st->error_buf = w_done(&w);
        return 0;
    }
    if (made && created) j_push(created, j_str(js(made, "id", "")));
    return 1;
}

static const char *op_of(const char *tool) {
    static char op[48];
    for (int i = 0; TOOLS[i]; i++) {
        char id[48];
        if (!strcmp(tool_field(TOOLS[i], 0, id, sizeof id), tool)) return tool_field(TOOLS[i], 1, op, sizeof op);
    }
    return tool;
}

static J *target(Eng *e, double at) {
    J *c = e_clip(e, e->selected);
    return c ? c : clip_at(e, at, "main");
}

static RustBuffer run_tool(Eng *e, const char *tool, J *c, double at, RustCallStatus *st) {
    J *created = j_arr();
    e_begin(e, op_of(tool));
    if (!apply_tool(e, tool, c, at, created, st)) {
        e_revert(e);
        j_free(created);
        return rb_bytes("", 0);
    }
    e_finish(e, 0);
    return result(e, created, 1);
}

RustBuffer M(apply_tool)(int64_t ptr, RustBuffer tool, double at, ST) {
    OPEN;
    char *t = s_in(tool);
    RustBuffer r = run_tool(e, t, target(e, at), at, st);
    free(t);
    CLOSE(r);
}

RustBuffer M(apply_tool_to)(int64_t ptr, RustBuffer tool, RustBuffer clipId, double at, ST) {
    OPEN;
    char *t = s_in(tool), *id = s_in(clipId);
    RustBuffer r = run_tool(e, t, e_clip(e, id), at, st);
    free(t);
    free(id);
    CLOSE(r);
}

/* Freeze at the playhead, as apply_tool's "clip.freeze": one edit. A clip the tool refuses is left
 * as it is (no edit), since freeze declares no error. */
RustBuffer M(freeze)(int64_t ptr, RustBuffer clipId, double at, ST) {
    OPEN;
    char *id = s_in(clipId);
    RustCallStatus refused = {0};
    RustBuffer r = run_tool(e, "clip.freeze", e_clip(e, id), at, &refused);
    if (refused.code) {
        rb_free(refused.error_buf);
        rb_free(r);
        r = result(e, NULL, 0);
    }
    free(id);
    CLOSE(r);
}

/* ---- constructors ---- */

/* A project, or a server document {"id", "name", "revision", "project": <object or JSON text>,
 * "history": ...} holding one; the document's name and revision fill in. */
static J *unwrap(J *doc, const char **err) {
    J *inner = j_get(doc, "project"), *p = NULL;
    if (!inner || j_get(doc, "clips")) return normalize(j_clone(doc));
    if (inner->t == 's') p = j_parse(inner->str, err);
    else p = j_clone(inner);
    if (p && p->t == 'o' && !js(p, "name", NULL) && js(doc, "name", NULL)) j_set(p, "name", j_str(js(doc, "name", "")));
    if (p && p->t == 'o' && j_get(doc, "revision")) j_set(p, "revision", j_num(jd(doc, "revision", 0)));
    return normalize(p);
}

static J *parse_project(RustBuffer json, J **doc, RustCallStatus *st) {
    char *s = s_in(json);
    const char *err = NULL;
    J *d = j_parse(s, &err), *p = d ? unwrap(d, &err) : NULL;
    free(s);
    if (!p) core_error(st, 1, err ? err : "project JSON must be an object");
    if (doc) *doc = d;
    else j_free(d);
    return p;
}

int64_t CTOR(new)(RustBuffer name, RustBuffer aspect, ST) {
    char *n = s_in(name), *a = s_in(aspect);
    J *p = j_obj();
    j_set(p, "name", j_str(n));
    j_set(p, "aspect", j_str(a));
    free(n);
    free(a);
    return engine(normalize(p));
}

int64_t CTOR(from_json)(RustBuffer json, ST) {
    J *p = parse_project(json, NULL, st);
    return p ? engine(p) : 0;
}

static int read_history(Eng *e, J *h) {
    if (!h || h->t != 'o') return 0;
    J *u = j_get(h, "undo"), *r = j_get(h, "redo");
    if ((u && u->t != 'a') || (r && r->t != 'a')) return 0;
    if (u) { j_free(e->undo); e->undo = j_clone(u); }
    if (r) { j_free(e->redo); e->redo = j_clone(r); }
    return 1;
}

int64_t CTOR(from_json_with_history)(RustBuffer json, RustBuffer history, ST) {
    J *p = parse_project(json, NULL, st);
    char *s = s_in(history);
    const char *err = NULL;
    J *h = j_parse(s, &err);
    free(s);
    if (!p) { j_free(h); return 0; }
    int64_t handle = engine(p);
    if (!read_history((Eng *)(uintptr_t)handle, h)) {
        core_error(st, 1, err ? err : "history JSON must be {\"undo\": [...], \"redo\": [...]}");
        obj_release((Obj *)(uintptr_t)handle);
        handle = 0;
    }
    j_free(h);
    return handle;
}

/* A server document: {"id", "name", "revision", "project": <object or JSON text>, "history": ...},
 * or a bare project. */
int64_t CTOR(from_server_json)(RustBuffer json, ST) {
    J *doc = NULL, *p = parse_project(json, &doc, st), *h = j_get(doc, "history");
    int64_t handle = p ? engine(p) : 0;
    J *hj = h && h->t == 's' ? j_parse(h->str, NULL) : j_clone(h);
    if (handle) read_history((Eng *)(uintptr_t)handle, hj);
    j_free(hj);
    j_free(doc);
    return handle;
}

static J *media(const char *kind, const char *ref, double d, int w, int h, int audio) {
    J *m = j_obj();
    j_set(m, "kind", j_str(kind));
    j_set(m, "sourceKind", j_str("file"));
    j_set(m, "reference", j_str(ref));
    j_set(m, "duration", j_num(d));
    j_set(m, "width", j_num(w));
    j_set(m, "height", j_num(h));
    j_set(m, "hasAudio", j_bool(audio));
    return m;
}

/* Two bundled test clips, a title over them and a music bed. */
int64_t CTOR(demo)(RustBuffer title, ST) {
    char *t = s_in(title);
    int64_t h = CTOR(new)(s_out(t), s_out("9:16"), st);
    Eng *e = (Eng *)(uintptr_t)h;
    add_clip(e, media("video", "check-a.mp4", 4, 1080, 1920, 1), "main", 0);
    add_clip(e, media("video", "check-b.mp4", 4, 1080, 1920, 1), "main", 0);
    add_text(e, t, 0.5, "text");
    add_clip(e, media("audio", "demo-music.m4a", 8, 0, 0, 1), "audio", 0);
    relayout(e->p);
    free(t);
    return h;
}

/* The probed clips one after the other with the title over the first. */
int64_t CTOR(video_check)(RustBuffer list, RustBuffer title, ST) {
    R r = r_open(list);
    int n = r_i32(&r);
    char *t = s_in(title);
    int64_t h = CTOR(new)(s_out(t), s_out("9:16"), st);
    Eng *e = (Eng *)(uintptr_t)h;
    for (int i = 0; i < n; i++) {
        char *name = r_str(&r);
        double d = r_f64(&r);
        int w = r_i32(&r), ht = r_i32(&r), audio = r_u8(&r);
        if (i == 0 && w > 0 && ht > 0) {
            RustBuffer a = uniffi_mcut_ffi_fn_func_nearest_aspect(w, ht, st);
            char *aspect = s_in(a);
            j_set(e->p, "aspect", j_str(aspect));
            free(aspect);
        }
        add_clip(e, media("video", name, d, w, ht, audio), "main", 0);
        free(name);
    }
    r_end(&r);
    if (n) add_text(e, t, 0, "text");
    relayout(e->p);
    free(t);
    return h;
}

/* ---- project readers ---- */

static void cover(W *w, Eng *e) {
    J *c;
    EACH(c, e) if (is(c, "track", "main") && media_of(e, c)) {
        J *m = media_of(e, c);
        w_u8(w, 1);
        w_str(w, js(m, "sourceKind", "file"));
        w_str(w, js(m, "reference", ""));
        w_u8(w, is(m, "kind", "image"));
        w_f64(w, jd(c, "in", 0));
        return;
    }
    w_u8(w, 0);
}

void project_info(W *w, const J *p) {
    Eng e = {.p = (J *)p};
    w_str(w, js(p, "name", ""));
    w_f64(w, e_duration(&e));
    w_str(w, js(p, "aspect", ""));
    w_i32(w, j_get(p, "clips")->len);
    cover(w, &e);
}

RustBuffer FN(project_info)(RustBuffer json, ST) {
    J *p = parse_project(json, NULL, st);
    if (!p) return rb_bytes("", 0);
    W w = {0};
    project_info(&w, p);
    j_free(p);
    return w_done(&w);
}

RustBuffer M(info)(int64_t ptr, ST) { OPEN; W w = {0}; project_info(&w, e->p); CLOSE(w_done(&w)); }
RustBuffer M(project_json)(int64_t ptr, ST) { OPEN; CLOSE(s_take(j_print(e->p))); }
RustBuffer M(aspect)(int64_t ptr, ST) { OPEN; CLOSE(s_out(js(e->p, "aspect", "9:16"))); }
int64_t M(revision)(int64_t ptr, ST) { OPEN; CLOSE((int64_t)e_rev(e)); }
double M(duration_seconds)(int64_t ptr, ST) { OPEN; CLOSE(e_duration(e)); }
int8_t M(can_undo)(int64_t ptr, ST) { OPEN; CLOSE((int8_t)(e->undo->len > 0 || e->pending)); }
int8_t M(can_redo)(int64_t ptr, ST) { OPEN; CLOSE((int8_t)(e->redo->len > 0)); }
int64_t M(undo)(int64_t ptr, ST) { OPEN; step(e, e->undo, e->redo); CLOSE((int64_t)e_rev(e)); }
int64_t M(redo)(int64_t ptr, ST) { OPEN; step(e, e->redo, e->undo); CLOSE((int64_t)e_rev(e)); }
void M(end_dragging)(int64_t ptr, ST) { OPEN; e_commit(e); CLOSE_VOID; }

int64_t M(undo_steps)(int64_t ptr, int32_t steps, ST) {
    OPEN;
    for (uint32_t i = 0; i < (uint32_t)steps && step(e, e->undo, e->redo); i++) {}
    CLOSE((int64_t)e_rev(e));
}

RustBuffer M(history_json)(int64_t ptr, ST) {
    OPEN;
    e_commit(e);
    J *h = j_obj();
    j_set(h, "undo", j_clone(e->undo));
    j_set(h, "redo", j_clone(e->redo));
    char *s = j_print(h);
    j_free(h);
    CLOSE(s_take(s));
}

/* Oldest first; the title key names the operation. */
RustBuffer M(history)(int64_t ptr, ST) {
    OPEN;
    e_commit(e);
    W w = {0};
    w_i32(&w, e->undo->len);
    for (int i = 0; i < e->undo->len; i++) {
        J *h = e->undo->vals[i];
        const char *label = js(h, "label", "edit");
        char *key = strcmp(label, "assistant") ? fmt("op.%s", label) : NULL;
        w_str(&w, label);
        w_ostr(&w, key);
        w_str(&w, js(h, "actor", "user"));
        free(key);
    }
    CLOSE(w_done(&w));
}

RustBuffer M(summary)(int64_t ptr, ST) {
    OPEN;
    char *s = fmt("%s · %s · %d clips · %.1f s · revision %llu · %d undo, %d redo", js(e->p, "name", ""),
                  js(e->p, "aspect", ""), clips(e)->len, e_duration(e), (unsigned long long)e_rev(e),
                  e->undo->len, e->redo->len);
    CLOSE(s_take(s));
}

RustBuffer M(background)(int64_t ptr, ST) {
    OPEN;
    const char *color = js(e->p, "background", NULL);
    W w = {0};
    w_str(&w, color ? "color" : "blur");
    w_ostr(&w, color);
    CLOSE(w_done(&w));
}

RustBuffer M(media_locations)(int64_t ptr, ST) {
    OPEN;
    J *m = j_get(e->p, "media");
    W w = {0};
    w_i32(&w, m->len);
    for (int i = 0; i < m->len; i++) {
        w_str(&w, js(m->vals[i], "id", ""));
        w_str(&w, js(m->vals[i], "sourceKind", "file"));
        w_str(&w, js(m->vals[i], "reference", ""));
    }
    CLOSE(w_done(&w));
}

RustBuffer M(template_slots)(int64_t ptr, ST) {
    OPEN;
    W body = {0};
    int n = 0;
    J *c;
    EACH(c, e) if (jb(c, "slot", 0)) {
        w_str(&body, js(c, "id", ""));
        w_f64(&body, c_dur(c));
        n++;
    }
    CLOSE(w_seq(n, &body));
}

static const int *size_of(const char *aspect) {
    static const char *names[] = {"9:16", "16:9", "1:1", "4:5", "4:3", "3:4"};
    static const int sizes[][2] = {{1080, 1920}, {1920, 1080}, {1080, 1080}, {1080, 1350}, {1440, 1080}, {1080, 1440}};
    for (int i = 0; i < 6; i++)
        if (!strcmp(aspect, names[i])) return sizes[i];
    return sizes[0];
}

static int any_audio(Eng *e) {
    J *c;
    EACH(c, e) if (has_audio(e, c) && jd(c, "volume", 1) > 0) return 1;
    return 0;
}

RustBuffer M(output_info)(int64_t ptr, ST) {
    OPEN;
    const int *s = size_of(js(e->p, "aspect", ""));
    W w = {0};
    w_i32(&w, s[0]);
    w_i32(&w, s[1]);
    w_f64(&w, 30);
    w_i64(&w, (int64_t)ceil(e_duration(e) * 30));
    w_u8(&w, any_audio(e));
    w_i32(&w, 48000);
    w_u16(&w, 2);
    CLOSE(w_done(&w));
}

/* The output size scaled so its short side matches the resolution (480p, 720p, 1080p, 4k). */
RustBuffer M(export_plan)(int64_t ptr, RustBuffer resolution, int32_t fps, ST) {
    OPEN;
    char *res = s_in(resolution);
    const int *s = size_of(js(e->p, "aspect", ""));
    double shortSide = !strcmp(res, "4k") ? 2160 : atoi(res) > 0 ? atoi(res) : 1080;
    double k = shortSide / fmin(s[0], s[1]);
    int w0 = (int)(s[0] * k) & ~1, h0 = (int)(s[1] * k) & ~1, f = fps > 0 ? fps : 30, audio = any_audio(e);
    int64_t frames = (int64_t)ceil(e_duration(e) * f);
    int vb = (int)fmin(40e6, w0 * (double)h0 * f * 0.12), ab = audio ? 128000 : 0;
    W w = {0};
    w_str(&w, res);
    w_i32(&w, w0);
    w_i32(&w, h0);
    w_i32(&w, f);
    w_i64(&w, frames);
    w_i32(&w, vb);
    w_i32(&w, ab);
    w_u8(&w, audio);
    w_i64(&w, (int64_t)((vb + (double)ab) / 8 * frames / f));
    free(res);
    CLOSE(w_done(&w));
}

/* Source time of a clip at a timeline time. */
static double source_at(const J *c, double t) {
    double into = (t - c_start(c)) * jd(c, "speed", 1);
    if (jb(c, "freeze", 0)) into = 0;
    if (jb(c, "reversed", 0)) into = jd(c, "len", 3) - into;
    return jd(c, "in", 0) + into;
}

RustBuffer M(frame_requests)(int64_t ptr, double t, ST) {
    OPEN;
    W body = {0};
    int n = 0;
    J *c;
    EACH(c, e) if (media_of(e, c) && (is(c, "kind", "video") || is(c, "kind", "image")) && t >= c_start(c) &&
                   t < c_start(c) + c_dur(c)) {
        w_str(&body, js(c, "media", ""));
        w_f64(&body, source_at(c, t));
        n++;
    }
    CLOSE(w_seq(n, &body));
}

/* Source spans of the clips heard in a window of 48 kHz frames. */
RustBuffer M(audio_requests)(int64_t ptr, int64_t startFrame, int32_t frames, ST) {
    OPEN;
    double a = (uint64_t)startFrame / 48000.0, b = a + (uint32_t)frames / 48000.0;
    W body = {0};
    int n = 0;
    J *c;
    EACH(c, e) if (has_audio(e, c) && c_start(c) < b && c_start(c) + c_dur(c) > a && jd(c, "volume", 1) > 0) {
        double s = source_at(c, fmax(a, c_start(c))), t = source_at(c, fmin(b, c_start(c) + c_dur(c)));
        w_str(&body, js(c, "media", ""));
        w_f64(&body, fmin(s, t));
        w_f64(&body, fmax(s, t));
        n++;
    }
    CLOSE(w_seq(n, &body));
}

/* DecodedAudio: mediaId startSeconds sampleRate channels data (16-bit little-endian PCM). */
typedef struct { char *media; double start; int rate, channels, frames; int16_t *pcm; } Audio;

static Audio r_audio(R *r) {
    Audio a;
    int32_t n;
    a.media = r_str(r);
    a.start = r_f64(r);
    a.rate = r_i32(r);
    a.channels = r_u16(r);
    uint8_t *d = r_bytes(r, &n);
    if (a.channels < 1) a.channels = 1;
    a.frames = n / 2 / a.channels;
    a.pcm = malloc((a.frames * a.channels + 1) * sizeof(int16_t));
    for (int i = 0; i < a.frames * a.channels; i++) a.pcm[i] = (int16_t)(d[2 * i] | d[2 * i + 1] << 8);
    free(d);
    return a;
}

static double mono(const Audio *a, int i) {
    double s = 0;
    for (int ch = 0; ch < a->channels; ch++) s += a->pcm[i * a->channels + ch];
    return s / a->channels;
}

/* 48 kHz stereo 16-bit: each source from the start of the window, at its clip's volume, summed. */
RustBuffer M(mix_audio)(int64_t ptr, int64_t startFrame, int32_t frames, RustBuffer sources, ST) {
    OPEN;
    uint32_t n = (uint32_t)frames;
    double *mix = calloc(2 * (size_t)n + 1, sizeof(double));
    R r = r_open(sources);
    int count = r_i32(&r);
    for (int s = 0; s < count; s++) {
        Audio a = r_audio(&r);
        double volume = 1;
        J *c;
        EACH(c, e) if (is(c, "media", a.media)) { volume = jd(c, "volume", 1); break; }
        for (uint32_t i = 0; i < n && a.rate > 0; i++) {
            int k = (int)((double)i * a.rate / 48000);
            if (k >= a.frames) break;
            for (int ch = 0; ch < 2; ch++) mix[2 * i + ch] += a.pcm[k * a.channels + (ch < a.channels ? ch : 0)] * volume;
        }
        free(a.media);
        free(a.pcm);
    }
    r_end(&r);
    uint8_t *out = malloc(4 * (size_t)n + 1);
    for (size_t i = 0; i < 2 * (size_t)n; i++) {
        int16_t v = (int16_t)fmax(-32768, fmin(32767, mix[i]));
        out[2 * i] = v & 255;
        out[2 * i + 1] = (v >> 8) & 255;
    }
    RustBuffer b = ba_out(out, 4 * (size_t)n);
    free(mix);
    free(out);
    CLOSE(b);
}

/* ---- rendering: one flat colour ---- */

static unsigned hex_color(const char *s, unsigned def) {
    if (!s) return def;
    if (*s == '#') s++;
    unsigned v = (unsigned)strtoul(s, NULL, 16);
    return strlen(s) == 6 ? v << 8 | 0xFF : strlen(s) == 8 ? v : def;
}

/* The top visible clip's colour (a text clip's colour, else one made from its media), or the background. */
static unsigned color_at(Eng *e, double t) {
    unsigned rgba = hex_color(js(e->p, "background", NULL), 0x000000FF);
    J *c;
    EACH(c, e) if (t >= c_start(c) && t < c_start(c) + c_dur(c) && !is(c, "kind", "audio") && !is(c, "kind", "effect")) {
        if (is(c, "kind", "text")) rgba = hex_color(js(j_get(c, "style"), "color", NULL), rgba);
        else {
            unsigned hsh = 2166136261u;
            for (const char *p = js(media_of(e, c), "reference", js(c, "id", "")); *p; p++) hsh = (hsh ^ (uint8_t)*p) * 16777619u;
            rgba = (hsh | 0x404040) << 8 | 0xFF;
        }
    }
    return rgba;
}

/* format 1 RGBA, 2 NV12, 3 I420 */
static RustBuffer fill(unsigned rgba, uint32_t w, uint32_t h, int format) {
    size_t px = (size_t)w * h, size = format == 1 ? px * 4 : px + 2 * ((w + 1) / 2) * ((h + 1) / 2);
    W out = {0};
    w_i32(&out, (int32_t)size);
    out.d = realloc(out.d, 4 + size + 1);
    uint8_t *d = out.d + 4, r = rgba >> 24, g = rgba >> 16, b = rgba >> 8;
    if (format == 1)
        for (size_t i = 0; i < px; i++) { d[4 * i] = r; d[4 * i + 1] = g; d[4 * i + 2] = b; d[4 * i + 3] = rgba & 255; }
    else {
        memset(d, (int)(0.257 * r + 0.504 * g + 0.098 * b + 16), px);
        size_t q = (size - px) / 2;
        int u = (int)(-0.148 * r - 0.291 * g + 0.439 * b + 128), v = (int)(0.439 * r - 0.368 * g - 0.071 * b + 128);
        for (size_t i = 0; i < q; i++) {
            if (format == 2) { d[px + 2 * i] = u; d[px + 2 * i + 1] = v; }
            else { d[px + i] = u; d[px + q + i] = v; }
        }
    }
    out.n = out.cap = 4 + size;
    return w_done(&out);
}

static int frame_format(RustBuffer f) {
    R r = r_open(f);
    int v = r_i32(&r);
    r_end(&r);
    return v >= 1 && v <= 3 ? v : 1;
}

RustBuffer M(render_preview)(int64_t ptr, double t, RustBuffer frames, int32_t width, int32_t height, RustBuffer format, ST) {
    OPEN;
    rb_free(frames);
    CLOSE(fill(color_at(e, t), (uint32_t)width, (uint32_t)height, frame_format(format)));
}

/* At the project's own output size (outputInfo). */
RustBuffer M(render_frame)(int64_t ptr, double t, RustBuffer frames, RustBuffer format, ST) {
    OPEN;
    rb_free(frames);
    const int *s = size_of(js(e->p, "aspect", ""));
    CLOSE(fill(color_at(e, t), (uint32_t)s[0], (uint32_t)s[1], frame_format(format)));
}

typedef struct { Obj o; } Gl;
static void gl_destroy(Obj *o) { free(o); }

int64_t uniffi_mcut_ffi_fn_constructor_glrenderer_new(ST) {
    Gl *g = calloc(1, sizeof *g);
    g->o.refs = 1;
    g->o.destroy = gl_destroy;
    return (int64_t)obj_handle(&g->o);
}

/* Clears the current GL framebuffer to the frame's colour when a GL library is loaded in the
 * process; false when there is none to draw with. */
int8_t uniffi_mcut_ffi_fn_method_glrenderer_render(int64_t ptr, int64_t eng, double t, RustBuffer frames, int32_t w, int32_t h, ST) {
    Eng *e = (Eng *)(uintptr_t)eng;
    void (*viewport)(int, int, int, int) = (void (*)(int, int, int, int))dlsym(RTLD_DEFAULT, "glViewport");
    void (*clearColor)(float, float, float, float) = (void (*)(float, float, float, float))dlsym(RTLD_DEFAULT, "glClearColor");
    void (*clear)(unsigned) = (void (*)(unsigned))dlsym(RTLD_DEFAULT, "glClear");
    lock();
    unsigned rgba = color_at(e, t);
    unlock();
    rb_free(frames);
    int ok = viewport && clearColor && clear;
    if (ok) {
        viewport(0, 0, w, h);
        clearColor((rgba >> 24) / 255.f, (rgba >> 16 & 255) / 255.f, (rgba >> 8 & 255) / 255.f, 1);
        clear(0x4000); /* GL_COLOR_BUFFER_BIT */
    }
    obj_release(&e->o);
    obj_release((Obj *)(uintptr_t)ptr);
    return ok;
}

/* ---- adding ---- */

RustBuffer M(add_media)(int64_t ptr, RustBuffer items, ST) {
    OPEN;
    R r = r_open(items);
    int n = r_i32(&r);
    J *list = j_arr(), *ids = j_arr();
    for (int i = 0; i < n; i++) j_push(list, r_media(&r));
    r_end(&r);
    for (int i = 0; i < n; i++)
        if (!is(list->vals[i], "kind", "video") && !is(list->vals[i], "kind", "image") && !is(list->vals[i], "kind", "audio")) {
            char *why = fmt("unknown media kind %s", js(list->vals[i], "kind", ""));
            core_error(st, 1, why);
            free(why);
            j_free(list);
            j_free(ids);
            CLOSE(rb_bytes("", 0));
        }
    if (n) e_begin(e, "add_media");
    while (list->len) {
        J *c = add_clip(e, list->vals[0], "main", 0);
        list->vals[0] = j_null(); /* now owned by the project */
        j_remove_at(list, 0);
        j_push(ids, j_str(js(c, "id", "")));
    }
    if (n) e_finish(e, 0);
    W w = {0};
    w_i32(&w, ids->len);
    for (int i = 0; i < ids->len; i++) w_str(&w, ids->vals[i]->str);
    j_free(list);
    j_free(ids);
    CLOSE(w_done(&w));
}

static RustBuffer add_on(Eng *e, RustBuffer item, double at, const char *track, const char *label) {
    R r = r_open(item);
    J *m = r_media(&r);
    r_end(&r);
    e_begin(e, label);
    J *c = add_clip(e, m, track, fmax(0, at));
    e_finish(e, 0);
    return s_out(js(c, "id", ""));
}

RustBuffer M(add_overlay)(int64_t ptr, RustBuffer item, double at, ST) { OPEN; CLOSE(add_on(e, item, at, "overlay", "add_overlay")); }
RustBuffer M(add_music)(int64_t ptr, RustBuffer item, double at, ST) { OPEN; CLOSE(add_on(e, item, at, "audio", "add_music")); }

RustBuffer M(add_text_at)(int64_t ptr, RustBuffer text, double at, ST) {
    OPEN;
    char *t = s_in(text);
    e_begin(e, "add_text");
    J *c = add_text(e, t, at, "text");
    e_finish(e, 0);
    free(t);
    CLOSE(s_out(js(c, "id", "")));
}

RustBuffer M(add_effect)(int64_t ptr, RustBuffer effect, double at, ST) {
    OPEN;
    char *name = s_in(effect);
    e_begin(e, "add_effect");
    J *c = add_text(e, "", at, "effect"), *ids = j_arr();
    j_set(c, "kind", j_str("effect"));
    j_set(c, "effect", j_str(name));
    j_set(c, "intensity", j_num(1));
    j_del(c, "text");
    j_del(c, "style");
    e_finish(e, 0);
    j_push(ids, j_str(js(c, "id", "")));
    free(name);
    CLOSE(result(e, ids, 1));
}

/* Words become caption lines: a line ends after six words, three seconds or a pause. A word whose
 * end isn't after its start ends where the next begins, unless a pause comes between; the last
 * before a pause ends with its segment, which the recognizer ends where that word starts. */
RustBuffer M(add_captions)(int64_t ptr, RustBuffer words, RustBuffer preset, ST) {
    OPEN;
    char *style = s_in(preset);
    R r = r_open(words);
    int n = r_i32(&r);
    char **text = calloc(n + 1, sizeof *text);
    double *from = calloc(n + 1, sizeof *from), *to = calloc(n + 1, sizeof *to);
    for (int i = 0; i < n; i++) {
        text[i] = r_str(&r);
        from[i] = r_f64(&r);
        to[i] = r_f64(&r);
    }
    r_end(&r);
    e_begin(e, "add_captions");
    J *c, *ids = j_arr();
    for (int i = 0; i < clips(e)->len; i++)
        if (is(clips(e)->vals[i], "track", "caption")) j_remove_at(clips(e), i--);
    for (int i = 0; i < n; i++)
        if (to[i] <= from[i]) to[i] = i + 1 < n && from[i + 1] - from[i] <= 0.8 ? from[i + 1] : from[i];
    if (*style) j_set(j_obj_at(e->p, "captionStyle"), "preset", j_str(style));
    W line = {0};
    double start = 0, end = 0;
    int count = 0;
    for (int i = 0; i <= n; i++) {
        char *t = text[i];
        double a = from[i], b = to[i];
        if (count && (!t || count == 6 || a - end > 0.8 || b - start > 3)) {
            w_raw(&line, "", 1);
            c = add_text(e, (char *)line.d, start, "caption");
            j_set(c, "len", j_num(fmax(0.2, end - start)));
            j_push(ids, j_str(js(c, "id", "")));
            line.n = 0;
            count = 0;
        }
        if (!t) break;
        if (!count) start = a;
        if (count++) w_raw(&line, " ", 1);
        w_raw(&line, t, strlen(t));
        end = b;
        free(t);
    }
    free(line.d);
    free(text);
    free(from);
    free(to);
    free(style);
    e_finish(e, 0);
    CLOSE(result(e, ids, ids->len));
}

RustBuffer M(caption_lines)(int64_t ptr, ST) {
    OPEN;
    W body = {0};
    int n = 0;
    J *c;
    EACH(c, e) if (is(c, "track", "caption")) {
        w_str(&body, js(c, "id", ""));
        w_str(&body, js(c, "text", ""));
        n++;
    }
    CLOSE(w_seq(n, &body));
}

/* The caption lines, in order, take the translated texts, or show them on a second line. */
RustBuffer M(add_caption_translation)(int64_t ptr, RustBuffer texts, int8_t bilingual, ST) {
    OPEN;
    R r = r_open(texts);
    int n = r_i32(&r), k = 0;
    J *c;
    e_begin(e, "set_text");
    EACH(c, e) if (is(c, "track", "caption") && k < n) {
        char *t = r_str(&r), *both = bilingual ? fmt("%s\n%s", js(c, "text", ""), t) : NULL;
        j_set(c, "text", j_str(both ? both : t));
        free(both);
        free(t);
        k++;
    }
    r_end(&r);
    if (k) e_finish(e, 0);
    else e_revert(e);
    CLOSE(result(e, NULL, k));
}

/* The slots, in order, take the given media; a video shorter than its slot shortens it. */
RustBuffer M(fill_template)(int64_t ptr, RustBuffer items, ST) {
    OPEN;
    R r = r_open(items);
    int n = r_i32(&r), k = 0;
    J *c;
    e_begin(e, "replace_media");
    EACH(c, e) if (jb(c, "slot", 0) && k < n) {
        J *m = r_media(&r);
        double d = jd(m, "duration", 0);
        j_set(m, "id", j_str(new_id(e, "m")));
        j_set(c, "media", j_str(js(m, "id", "")));
        j_set(c, "kind", j_str(is(m, "kind", "image") ? "image" : "video"));
        j_set(c, "in", j_num(0));
        if (d > 0 && !is(m, "kind", "image")) j_set(c, "len", j_num(fmin(d, jd(c, "len", 3))));
        j_del(c, "slot");
        j_push(j_get(e->p, "media"), m);
        k++;
    }
    r_end(&r);
    if (!k) {
        e_revert(e);
        core_error(st, 3, n ? "the project has no template slots" : "no media to fill the template with");
        CLOSE(rb_bytes("", 0));
    }
    e_finish(e, 0);
    CLOSE(result(e, NULL, k));
}

/* ---- project settings ---- */

void M(rename)(int64_t ptr, RustBuffer name, ST) {
    OPEN;
    char *n = s_in(name);
    e_begin(e, "rename_project");
    j_set(e->p, "name", j_str(n));
    e_finish(e, 0);
    free(n);
    CLOSE_VOID;
}

/* This device's work becomes a copy of its own under the name: its history too, so no undo brings
 * back the other name. Not an undo step itself. Returns the copy's revision. */
int64_t M(rename_copy)(int64_t ptr, RustBuffer name, ST) {
    OPEN;
    char *n = s_in(name);
    J *stacks[] = {e->undo, e->redo};
    for (int k = 0; k < 2; k++)
        for (int i = 0; i < stacks[k]->len; i++) {
            J *state = j_get(stacks[k]->vals[i], "state");
            if (state && state->t == 'o') j_set(state, "name", j_str(n));
        }
    if (e->pending) j_set(e->pending, "name", j_str(n));
    j_set(e->p, "name", j_str(n));
    free(n);
    CLOSE((int64_t)bump(e));
}

void M(set_background)(int64_t ptr, RustBuffer color, ST) {
    OPEN;
    char *c = os_in(color);
    e_begin(e, "set_background");
    if (c) j_set(e->p, "background", j_str(c));
    else j_del(e->p, "background");
    e_finish(e, 0);
    free(c);
    CLOSE_VOID;
}

void M(set_aspect)(int64_t ptr, RustBuffer aspect, ST) {
    OPEN;
    char *a = s_in(aspect);
    e_begin(e, "set_aspect");
    j_set(e->p, "aspect", j_str(a));
    e_finish(e, 0);
    free(a);
    CLOSE_VOID;
}

void M(set_caption_style)(int64_t ptr, RustBuffer style, int8_t dragging, ST) {
    OPEN;
    R r = r_open(style);
    J *s = r_style(&r), *c;
    r_end(&r);
    e_begin(e, "set_caption_style");
    EACH(c, e) if (is(c, "track", "caption")) j_set(c, "style", j_clone(s));
    j_set(e->p, "captionStyle", s);
    e_finish(e, dragging);
    CLOSE_VOID;
}

/* ---- clip setters: each keeps the value as given ---- */


static J *pick(Eng *e, RustBuffer clipId, const char *label) {
    char *id = s_in(clipId);
    J *c = e_clip(e, id);
    free(id);
    if (c) e_begin(e, label);
    return c;
}

static void finish_if(Eng *e, J *c, int dragging) {
    if (c) e_finish(e, dragging);
}

static RustBuffer done(Eng *e, J *c, int dragging) {
    finish_if(e, c, dragging);
    return result(e, NULL, c != NULL);
}

static void set_opt(J *c, const char *key, J *v) {
    if (v && !(v->t == 's' && !strcmp(v->str, "none"))) j_set(c, key, v);
    else { j_del(c, key); j_free(v); }
}

RustBuffer M(set_speed)(int64_t ptr, RustBuffer clipId, double speed, int8_t dragging, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_speed");
    if (c) j_set(c, "speed", j_num(fmin(10, fmax(0.1, speed))));
    CLOSE(done(e, c, dragging));
}

RustBuffer M(set_speed_curve)(int64_t ptr, RustBuffer clipId, RustBuffer preset, ST) {
    OPEN;
    char *p = os_in(preset);
    J *c = pick(e, clipId, "set_speed_curve");
    if (c) set_opt(c, "curve", p ? j_str(p) : NULL);
    free(p);
    CLOSE(done(e, c, 0));
}

RustBuffer M(set_volume)(int64_t ptr, RustBuffer clipId, float volume, int8_t dragging, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_volume");
    if (c) j_set(c, "volume", j_num(fmax(0, volume)));
    CLOSE(done(e, c, dragging));
}

RustBuffer M(set_fade)(int64_t ptr, RustBuffer clipId, double in, double out, int8_t dragging, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_fade");
    if (c) {
        j_set(c, "fadeIn", j_num(fmax(0, in)));
        j_set(c, "fadeOut", j_num(fmax(0, out)));
    }
    CLOSE(done(e, c, dragging));
}

void M(set_filter)(int64_t ptr, RustBuffer clipId, RustBuffer filter, float intensity, int8_t live, ST) {
    OPEN;
    char *f = os_in(filter);
    J *c = pick(e, clipId, "set_filter");
    if (c) {
        set_opt(c, "filter", f ? j_str(f) : NULL);
        j_set(c, "filterIntensity", j_num(intensity));
    }
    free(f);
    finish_if(e, c, live);
    CLOSE_VOID;
}

static const char *const ADJUST[] = {"brightness", "contrast", "saturation", "exposure", "temperature", "tint",
                                     "hue", "highlights", "shadows", "fade", "sharpen", "vignette"};

void M(set_adjustments)(int64_t ptr, RustBuffer clipId, RustBuffer adjust, int8_t dragging, ST) {
    OPEN;
    R r = r_open(adjust);
    J *a = j_obj();
    for (int i = 0; i < 12; i++) j_set(a, ADJUST[i], j_num(r_f32(&r)));
    r_end(&r);
    J *c = pick(e, clipId, "set_adjust");
    if (c) j_set(c, "adjust", a);
    else j_free(a);
    finish_if(e, c, dragging);
    CLOSE_VOID;
}

RustBuffer M(apply_look_to_all)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *from = pick(e, clipId, "set_filter"), *c;
    int n = 0;
    if (from) EACH(c, e) if (c != from && (is(c, "kind", "video") || is(c, "kind", "image"))) {
        static const char *keys[] = {"filter", "filterIntensity", "adjust"};
        for (int k = 0; k < 3; k++) {
            J *v = j_get(from, keys[k]);
            if (v) j_set(c, keys[k], j_clone(v));
            else j_del(c, keys[k]);
        }
        n++;
    }
    if (from) e_finish(e, 0);
    CLOSE(result(e, NULL, n));
}

RustBuffer M(set_mask)(int64_t ptr, RustBuffer clipId, RustBuffer mask, int8_t dragging, ST) {
    OPEN;
    R r = r_open(mask);
    J *m = r_u8(&r) ? r_mask(&r) : NULL;
    r_end(&r);
    if (m && is(m, "shape", "none")) { j_free(m); m = NULL; }
    J *c = pick(e, clipId, "set_mask");
    if (c) set_opt(c, "mask", m);
    else j_free(m);
    CLOSE(done(e, c, dragging));
}

RustBuffer M(set_chroma_key)(int64_t ptr, RustBuffer clipId, RustBuffer chroma, int8_t dragging, ST) {
    OPEN;
    R r = r_open(chroma);
    J *k = r_chroma(&r);
    r_end(&r);
    J *c = pick(e, clipId, "set_chroma_key");
    if (c) j_set(c, "chroma", k);
    else j_free(k);
    CLOSE(done(e, c, dragging));
}

RustBuffer M(set_blend)(int64_t ptr, RustBuffer clipId, RustBuffer mode, ST) {
    OPEN;
    char *m = s_in(mode);
    J *c = pick(e, clipId, "set_blend");
    if (c) j_set(c, "blend", j_str(m));
    free(m);
    CLOSE(done(e, c, 0));
}

RustBuffer M(set_opacity)(int64_t ptr, RustBuffer clipId, float opacity, int8_t dragging, double at, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_opacity");
    if (c) j_set(c, "opacity", j_num(fmin(1, fmax(0, opacity))));
    CLOSE(done(e, c, dragging));
}

RustBuffer M(set_animation)(int64_t ptr, RustBuffer clipId, RustBuffer which, RustBuffer kind, double secs, int8_t dragging, ST) {
    OPEN;
    char *w = s_in(which), *k = s_in(kind);
    J *c = pick(e, clipId, "set_animation");
    if (c) {
        J *a = j_obj();
        j_set(a, "kind", j_str(k));
        j_set(a, "seconds", j_num(fmax(0, secs)));
        if (!strcmp(k, "none")) { j_free(a); a = NULL; }
        set_opt(c, !strcmp(w, "out") ? "animOut" : "animIn", a);
    }
    free(w);
    free(k);
    CLOSE(done(e, c, dragging));
}

void M(set_transform)(int64_t ptr, RustBuffer clipId, RustBuffer transform, int8_t dragging, double at, ST) {
    OPEN;
    R r = r_open(transform);
    J *t = r_transform(&r);
    r_end(&r);
    J *c = pick(e, clipId, "set_transform");
    if (c) j_set(c, "transform", t);
    else j_free(t);
    finish_if(e, c, dragging);
    CLOSE_VOID;
}

void M(set_text)(int64_t ptr, RustBuffer clipId, RustBuffer text, ST) {
    OPEN;
    char *t = s_in(text);
    J *c = pick(e, clipId, "set_text");
    if (c) j_set(c, "text", j_str(t));
    free(t);
    finish_if(e, c, 0);
    CLOSE_VOID;
}

void M(set_text_style)(int64_t ptr, RustBuffer clipId, RustBuffer style, int8_t dragging, ST) {
    OPEN;
    R r = r_open(style);
    J *s = r_style(&r);
    r_end(&r);
    J *c = pick(e, clipId, "set_text_style");
    if (c) j_set(c, "style", s);
    else j_free(s);
    finish_if(e, c, dragging);
    CLOSE_VOID;
}

static void transition(Eng *e, RustBuffer clipId, RustBuffer kind, double secs, int dragging) {
    char *k = s_in(kind);
    J *c = pick(e, clipId, "set_transition");
    if (c) {
        J *t = j_obj();
        j_set(t, "kind", j_str(k));
        j_set(t, "seconds", j_num(fmax(0, secs)));
        if (!strcmp(k, "none") || secs <= 0) { j_free(t); t = NULL; } /* 0 s is no transition */
        set_opt(c, "transition", t);
    }
    free(k);
    finish_if(e, c, dragging);
}

void M(set_transition)(int64_t ptr, RustBuffer clipId, RustBuffer kind, double secs, ST) {
    OPEN;
    transition(e, clipId, kind, secs, 0);
    CLOSE_VOID;
}

void M(set_transition_dragging)(int64_t ptr, RustBuffer clipId, RustBuffer kind, double secs, int8_t dragging, ST) {
    OPEN;
    transition(e, clipId, kind, secs, dragging);
    CLOSE_VOID;
}

RustBuffer M(set_effect)(int64_t ptr, RustBuffer clipId, RustBuffer effect, float intensity, int8_t coalesce, ST) {
    OPEN;
    char *f = s_in(effect);
    J *c = pick(e, clipId, "set_effect");
    if (c) {
        j_set(c, "effect", j_str(f));
        j_set(c, "intensity", j_num(intensity));
    }
    free(f);
    CLOSE(done(e, c, coalesce));
}

RustBuffer M(set_voice_effect)(int64_t ptr, RustBuffer clipId, RustBuffer effect, ST) {
    OPEN;
    char *f = s_in(effect);
    J *c = pick(e, clipId, "set_voice_effect");
    if (c) set_opt(c, "voice", j_str(f));
    free(f);
    CLOSE(done(e, c, 0));
}

static RustBuffer flag(Eng *e, RustBuffer clipId, const char *key, int on, const char *label) {
    J *c = pick(e, clipId, label);
    if (c) j_set(c, key, j_bool(on));
    return done(e, c, 0);
}

RustBuffer M(set_ducking)(int64_t ptr, RustBuffer clipId, int8_t on, ST) { OPEN; CLOSE(flag(e, clipId, "duck", on, "set_ducking")); }
RustBuffer M(set_noise_reduction)(int64_t ptr, RustBuffer clipId, int8_t on, ST) { OPEN; CLOSE(flag(e, clipId, "denoise", on, "set_noise_reduction")); }
RustBuffer M(set_reverse)(int64_t ptr, RustBuffer clipId, int8_t on, ST) { OPEN; CLOSE(flag(e, clipId, "reversed", on, "set_reverse")); }

RustBuffer M(clear_beats)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_beats");
    if (c) j_del(c, "beats");
    CLOSE(done(e, c, 0));
}

int8_t M(toggle_keyframe)(int64_t ptr, RustBuffer clipId, double at, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_keyframe");
    int on = 0;
    if (c) {
        apply_tool(e, "clip.keyframe", c, at, NULL, st);
        J *k = j_get(c, "keyframes");
        for (int i = 0; k && i < k->len; i++) on |= fabs(k->vals[i]->num - (at - c_start(c))) < 0.05;
        e_finish(e, 0);
    }
    CLOSE((int8_t)on);
}

/* ---- clip readers ---- */

static J *find(Eng *e, RustBuffer clipId) {
    char *id = s_in(clipId);
    J *c = e_clip(e, id);
    free(id);
    return c;
}

static int visual(const J *c) { return is(c, "kind", "video") || is(c, "kind", "image") || is(c, "kind", "text"); }

#define OPTIONAL(cond, ...) do { W w = {0}; int some_ = (cond); w_u8(&w, some_); if (some_) { __VA_ARGS__; } CLOSE(w_done(&w)); } while (0)

/* Every clip by its start on the timeline (ties keep the project's order); the label is its text,
 * effect or file name. */
RustBuffer M(clips)(int64_t ptr, ST) {
    OPEN;
    int n = clips(e)->len;
    J **v = malloc((n + 1) * sizeof *v), *c;
    for (int i = 0; i < n; i++) {
        int k = i;
        for (c = clips(e)->vals[i]; k > 0 && c_start(v[k - 1]) > c_start(c); k--) v[k] = v[k - 1];
        v[k] = c;
    }
    W w = {0};
    w_i32(&w, n);
    for (int i = 0; i < n; i++) {
        J *m = media_of(e, c = v[i]);
        const char *ref = js(m, "reference", ""), *slash = strrchr(ref, '/');
        w_str(&w, js(c, "id", ""));
        w_str(&w, js(c, "track", "main"));
        w_str(&w, js(c, "kind", "video"));
        w_f64(&w, c_start(c));
        w_f64(&w, c_dur(c));
        w_str(&w, js(c, "text", js(c, "effect", slash ? slash + 1 : ref)));
    }
    free(v);
    CLOSE(w_done(&w));
}

RustBuffer M(clip_detail)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c != NULL, {
        w_str(&w, js(c, "id", ""));
        w_str(&w, js(c, "kind", "video"));
        w_f64(&w, c_start(c));
        w_f64(&w, c_dur(c));
        w_f64(&w, jd(c, "speed", 1));
        w_f32(&w, jd(c, "volume", 1));
        w_f64(&w, jd(c, "fadeIn", 0));
        w_f64(&w, jd(c, "fadeOut", 0));
        w_u8(&w, has_audio(e, c));
        w_u8(&w, is(c, "track", "main"));
        w_u8(&w, is(c, "track", "caption"));
    });
}

RustBuffer M(text_detail)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && is(c, "kind", "text"), {
        w_str(&w, js(c, "id", ""));
        w_str(&w, js(c, "text", ""));
        w_style(&w, j_get(c, "style"));
    });
}

RustBuffer M(clip_look)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && (is(c, "kind", "video") || is(c, "kind", "image")), {
        w_ostr(&w, js(c, "filter", NULL));
        w_f32(&w, jd(c, "filterIntensity", 1));
        for (int i = 0; i < 12; i++) w_f32(&w, jd(j_get(c, "adjust"), ADJUST[i], 0));
    });
}

RustBuffer M(clip_mask)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && j_get(c, "mask"), w_mask(&w, j_get(c, "mask")));
}

/* A key of no strength keys nothing out: none. */
RustBuffer M(clip_chroma)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId), *k = c ? j_get(c, "chroma") : NULL;
    OPTIONAL(k && jd(k, "strength", 0.4) > 0, w_chroma(&w, k));
}

RustBuffer M(effect_detail)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && is(c, "kind", "effect"), {
        w_str(&w, js(c, "effect", ""));
        w_f32(&w, jd(c, "intensity", 1));
    });
}

static void w_anim(W *w, const J *a) {
    w_u8(w, a != NULL);
    if (a) {
        w_str(w, js(a, "kind", "none"));
        w_f64(w, jd(a, "seconds", 0.5));
    }
}

RustBuffer M(clip_motion)(int64_t ptr, RustBuffer clipId, double at, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && visual(c), {
        J *k = j_get(c, "keyframes");
        int here = 0, n = k && k->t == 'a' ? k->len : 0;
        w_anim(&w, j_get(c, "animIn"));
        w_anim(&w, j_get(c, "animOut"));
        w_str(&w, js(c, "blend", "normal"));
        w_f32(&w, jd(c, "opacity", 1));
        w_i32(&w, n);
        for (int i = 0; i < n; i++) {
            w_f64(&w, k->vals[i]->num);
            here |= fabs(k->vals[i]->num - (at - c_start(c))) < 0.05;
        }
        w_u8(&w, here);
        w_u8(&w, at >= c_start(c) && at <= c_start(c) + c_dur(c));
    });
}

RustBuffer M(clip_sound)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && (is(c, "kind", "video") || is(c, "kind", "audio")), {
        J *b = j_get(c, "beats");
        int n = b && b->t == 'a' ? b->len : 0;
        w_ostr(&w, js(c, "voice", NULL));
        w_u8(&w, jb(c, "duck", 0));
        w_u8(&w, jb(c, "denoise", 0));
        w_i32(&w, n);
        for (int i = 0; i < n; i++) w_f64(&w, b->vals[i]->num);
    });
}

RustBuffer M(clip_speed_curve)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    float p[5][2];
    int n = c ? speed_shape(js(c, "curve", NULL), p) : 0;
    OPTIONAL(n > 0, {
        w_i32(&w, n);
        for (int i = 0; i < n; i++) { w_f32(&w, p[i][0]); w_f32(&w, p[i][1]); }
    });
}

RustBuffer M(clip_transform)(int64_t ptr, RustBuffer clipId, double at, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && visual(c), w_transform(&w, j_get(c, "transform")));
}

RustBuffer M(transition_detail)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId), *t = c ? j_get(c, "transition") : NULL;
    OPTIONAL(t != NULL, {
        w_str(&w, js(t, "kind", "none"));
        w_f64(&w, jd(t, "seconds", 0.5));
    });
}

static J *next_main(Eng *e, const J *c) {
    int i = index_of(e, c);
    while (i >= 0 && ++i < clips(e)->len)
        if (is(clips(e)->vals[i], "track", "main")) return clips(e)->vals[i];
    return NULL;
}

static double anim_max(J *c) { return c ? fmin(3, c_dur(c) / 2) : 0; }
static double fade_max(J *c) { return c ? c_dur(c) / 2 : 0; }

static double transition_max(Eng *e, J *c) {
    J *n = c ? next_main(e, c) : NULL;
    return n ? fmin(2, fmin(c_dur(c), c_dur(n)) / 2) : 0;
}

static RustBuffer range_of(double min, double max, double def, double step) {
    W w = {0};
    w_range(&w, min, fmax(min, max), fmin(def, fmax(min, max)), step);
    return w_done(&w);
}

RustBuffer M(animation_range)(int64_t ptr, RustBuffer clipId, RustBuffer which, ST) {
    OPEN;
    rb_free(which);
    CLOSE(range_of(0.1, anim_max(find(e, clipId)), 0.5, 0.1));
}

RustBuffer M(fade_range)(int64_t ptr, RustBuffer clipId, ST) { OPEN; CLOSE(range_of(0, fade_max(find(e, clipId)), 0, 0.1)); }

RustBuffer M(transition_range)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    CLOSE(range_of(0.1, transition_max(e, find(e, clipId)), 0.5, 0.1));
}

RustBuffer M(analysis_request)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    OPTIONAL(c && has_audio(e, c), {
        w_str(&w, js(c, "media", ""));
        w_f64(&w, jd(c, "in", 0));
        w_f64(&w, jd(c, "in", 0) + jd(c, "len", 3));
    });
}

/* ---- analysis of decoded media ---- */

/* Beats: 50 ms windows whose energy is 1.5 times the second around them, at least 0.3 s apart. */
int32_t M(find_beats)(int64_t ptr, RustBuffer clipId, RustBuffer audio, ST) {
    OPEN;
    J *c = pick(e, clipId, "set_beats");
    R r = r_open(audio);
    Audio a = r_audio(&r);
    r_end(&r);
    int win = a.rate > 0 ? a.rate / 20 : 0, n = win ? a.frames / win : 0;
    double *energy = calloc(n + 1, sizeof(double));
    for (int i = 0; i < n; i++)
        for (int k = 0; k < win; k++) energy[i] += mono(&a, i * win + k) * mono(&a, i * win + k) / win;
    J *beats = j_arr();
    double lastBeat = -1;
    for (int i = 0; i < n; i++) {
        double around = 0;
        int m = 0;
        for (int k = i - 10; k <= i + 10; k++)
            if (k >= 0 && k < n) { around += energy[k]; m++; }
        double t = a.start + i * 0.05;
        if (energy[i] > 1.5 * around / m && energy[i] > 1e4 && t - lastBeat >= 0.3) {
            j_push(beats, j_num(t));
            lastBeat = t;
        }
    }
    int found = beats->len;
    if (c) j_set(c, "beats", beats);
    else j_free(beats);
    finish_if(e, c, 0);
    free(energy);
    free(a.media);
    free(a.pcm);
    CLOSE(found);
}

/* Moves each cut of the main track to the music clip's nearest beat that the clip before it can
 * reach (its media allowing); returns how many cuts moved. */
RustBuffer M(beat_montage)(int64_t ptr, RustBuffer musicClipId, ST) {
    OPEN;
    J *music = find(e, musicClipId), *beats = j_get(music, "beats"), *c;
    int moved = 0;
    e_begin(e, "trim");
    EACH(c, e) if (beats && beats->t == 'a' && is(c, "track", "main") && next_main(e, c)) {
        J *m = media_of(e, c);
        double start = c_start(c), end = start + c_dur(c), best = 1e9, speed = fmax(0.1, jd(c, "speed", 1));
        double room = is(c, "kind", "video") && jd(m, "duration", 0) > 0 ? (jd(m, "duration", 0) - jd(c, "in", 0)) / speed : 1e9;
        for (int k = 0; k < beats->len; k++) {
            double t = c_start(music) + (beats->vals[k]->num - jd(music, "in", 0)) / fmax(0.1, jd(music, "speed", 1));
            if (t > start + 0.1 && t - start <= room + 1e-9 && fabs(t - end) < fabs(best - end)) best = t;
        }
        if (best < 1e9 && fabs(best - end) > 0.01) {
            j_set(c, "len", j_num((best - start) * speed));
            relayout(e->p);
            moved++;
        }
    }
    if (moved) e_finish(e, 0);
    else e_revert(e);
    CLOSE(result(e, NULL, moved));
}

/* Sets the volume that brings the peak to -1 dB (at most 4x) and returns it. */
float M(normalize_volume)(int64_t ptr, RustBuffer clipId, RustBuffer audio, ST) {
    OPEN;
    R r = r_open(audio);
    Audio a = r_audio(&r);
    r_end(&r);
    double peak = 0;
    for (int i = 0; i < a.frames * a.channels; i++) peak = fmax(peak, abs(a.pcm[i]));
    double gain = peak > 0 ? fmin(4, 0.89 * 32767 / peak) : 1;
    J *c = pick(e, clipId, "set_volume");
    if (c) j_set(c, "volume", j_num(gain));
    finish_if(e, c, 0);
    free(a.media);
    free(a.pcm);
    CLOSE((float)gain);
}

/* Cuts out the quiet stretches (under -36 dB) longer than minSeconds from the clip. */
RustBuffer M(remove_silences)(int64_t ptr, RustBuffer clipId, RustBuffer audio, double minSeconds, ST) {
    OPEN;
    R r = r_open(audio);
    Audio a = r_audio(&r);
    r_end(&r);
    J *c = pick(e, clipId, "remove_silences");
    int count = 0;
    double removed = 0, quietFrom = -1;
    J *cuts = j_arr();
    for (int i = 0; c && a.rate > 0 && i <= a.frames; i++) {
        int quiet = i < a.frames && fabs(mono(&a, i)) < 520;
        double t = a.start + (double)i / a.rate;
        if (quiet && quietFrom < 0) quietFrom = t;
        if (!quiet && quietFrom >= 0) {
            if (t - quietFrom >= minSeconds) {
                J *span = j_push(cuts, j_arr());
                j_push(span, j_num(quietFrom));
                j_push(span, j_num(t));
                count++;
                removed += t - quietFrom;
            }
            quietFrom = -1;
        }
    }
    /* From the last cut back, so earlier source times stay where they are. */
    for (int i = cuts->len - 1; c && i >= 0; i--) {
        double from = cuts->vals[i]->vals[0]->num, to = cuts->vals[i]->vals[1]->num, speed = jd(c, "speed", 1);
        double at1 = c_start(c) + (from - jd(c, "in", 0)) / speed, at2 = c_start(c) + (to - jd(c, "in", 0)) / speed;
        J *mid = split(e, c, at1);
        J *part = mid ? mid : c;
        J *rest = split(e, part, at2);
        if (mid || at1 <= c_start(c) + 0.05) {
            if (rest || at2 >= c_start(part) + c_dur(part) - 0.05) j_remove_at(clips(e), index_of(e, part));
            relayout(e->p);
        }
    }
    if (count) e_finish(e, 0);
    else e_revert(e);
    j_free(cuts);
    free(a.media);
    free(a.pcm);
    W w = {0};
    w_i32(&w, count);
    w_f64(&w, removed);
    CLOSE(w_done(&w));
}

/* Scenes: timeline times a quarter second apart across the clip, where the app draws the project. */
RustBuffer M(scene_frame_times)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    J *c = find(e, clipId);
    W body = {0};
    int n = 0;
    while (c && n * 0.25 < c_dur(c)) w_f64(&body, c_start(c) + 0.25 * n++);
    CLOSE(w_seq(n, &body));
}

/* Splits the clip where a frame's bytes differ from the one before by more than a tenth of their
 * range on average, at that frame's time; one edit. Returns how many splits. */
int32_t M(split_at_scenes)(int64_t ptr, RustBuffer clipId, RustBuffer frames, ST) {
    OPEN;
    J *c = pick(e, clipId, "split");
    R r = r_open(frames);
    int n = r_i32(&r), count = 0;
    int32_t len, before = 0;
    uint8_t *prev = NULL;
    for (int i = 0; i < n; i++) {
        double t = r_f64(&r), diff = 0;
        uint8_t *px = r_bytes(&r, &len);
        for (int32_t k = 0; prev && len == before && k < len; k++) diff += abs(px[k] - prev[k]);
        J *right = c && prev && len == before && len && diff / len > 25.5 ? split(e, c, t) : NULL;
        if (right) {
            c = right;
            count++;
        }
        free(prev);
        prev = px;
        before = len;
    }
    free(prev);
    r_end(&r);
    if (count) e_finish(e, 0);
    else e_revert(e);
    CLOSE(count);
}

/* ---- the assistant: edits as JSON operations ---- */

void M(begin_assistant_request)(int64_t ptr, ST) { OPEN; e_commit(e); e->assistant = 1; CLOSE_VOID; }
void M(end_assistant_request)(int64_t ptr, ST) { OPEN; e->assistant = 0; e_commit(e); CLOSE_VOID; }

/* Runs [{"tool", "clip"?, "at"?}, ...] as one edit; returns how many applied, or -1 for bad JSON. */
static int run_ops(Eng *e, const char *label, const char *json, RustCallStatus *st) {
    const char *err = NULL;
    J *ops = j_parse(json, &err);
    if (!ops || ops->t != 'a') {
        core_error(st, 1, err ? err : "operations must be a JSON array");
        j_free(ops);
        return -1;
    }
    int n = 0;
    e_begin(e, label);
    for (int i = 0; i < ops->len && !st->code; i++) {
        J *op = ops->vals[i];
        J *c = e_clip(e, js(op, "clip", NULL));
        double at = jd(op, "at", c ? c_start(c) + c_dur(c) / 2 : 0);
        n += apply_tool(e, js(op, "tool", ""), c ? c : target(e, at), at, NULL, st);
    }
    j_free(ops);
    if (st->code || !n) e_revert(e);
    else e_finish(e, 0);
    return st->code ? -1 : n;
}

RustBuffer M(local_prompt)(int64_t ptr, RustBuffer request, RustBuffer language, ST) {
    OPEN;
    char *q = s_in(request), *lang = s_in(language), *p = j_print(e->p);
    char *s = fmt("Project: %s\nTools: split, delete, duplicate, freeze, reverse, add text.\n"
                  "Reply in %s with a JSON array of {\"tool\", \"clip\", \"at\"}.\nRequest: %s", p, lang, q);
    free(q);
    free(lang);
    free(p);
    CLOSE(s_take(s));
}

/* A reply holding a JSON array (anywhere in the text) is run as operations. */
RustBuffer M(apply_local_reply)(int64_t ptr, RustBuffer answer, ST) {
    OPEN;
    char *a = s_in(answer), *from = strchr(a, '['), *to = strrchr(a, ']');
    int n = 0;
    if (from && to > from) {
        char *ops = strndup(from, to - from + 1);
        RustCallStatus inner = {0};
        n = run_ops(e, "assistant", ops, &inner);
        if (inner.code) rb_free(inner.error_buf);
        free(ops);
    }
    W w = {0};
    w_str(&w, a);
    w_i32(&w, n > 0 ? n : 0);
    free(a);
    CLOSE(w_done(&w));
}

/* The cloud assistant's tools: the clip tools that need no sheet, named with "_" for "." as tool
 * names allow. Each takes the clip (else the selection or the main clip at "at") and the time. */
static const char *const ASSISTANT_TOOLS[] = {"clip.split", "clip.delete", "clip.duplicate", "clip.freeze",
                                              "clip.reverse", "clip.duck", "clip.denoise", NULL};

RustBuffer M(assistant_system_prompt)(int64_t ptr, ST) {
    OPEN;
    char *p = j_print(e->p);
    char *s = fmt("You edit a video project with the tools offered, one call per change. The project: %s", p);
    free(p);
    CLOSE(s_take(s));
}

RustBuffer M(assistant_tools)(int64_t ptr, ST) {
    OPEN;
    J *tools = j_arr();
    for (int i = 0; ASSISTANT_TOOLS[i]; i++) {
        J *t = j_push(tools, j_obj());
        char *name = strdup(ASSISTANT_TOOLS[i]);
        *strchr(name, '.') = '_';
        j_set(t, "name", j_str(name));
        free(name);
        char *about = fmt("Applies the tool %s to a clip at a time in seconds.", ASSISTANT_TOOLS[i]);
        j_set(t, "description", j_str(about));
        free(about);
        J *schema = j_set(t, "input_schema", j_obj());
        j_set(schema, "type", j_str("object"));
        J *props = j_set(schema, "properties", j_obj());
        j_set(j_set(props, "clip", j_obj()), "type", j_str("string"));
        j_set(j_set(props, "at", j_obj()), "type", j_str("number"));
    }
    char *s = j_print(tools);
    j_free(tools);
    CLOSE(s_take(s));
}

/* Runs one offered tool as one edit; a refusal or an unknown tool is an error result. */
RustBuffer M(call_tool)(int64_t ptr, RustBuffer name, RustBuffer argumentsJson, ST) {
    OPEN;
    char *n = s_in(name), *a = s_in(argumentsJson), *text;
    int known = 0;
    for (int i = 0; ASSISTANT_TOOLS[i]; i++) {
        char *offered = strdup(ASSISTANT_TOOLS[i]);
        *strchr(offered, '.') = '_';
        known |= !strcmp(offered, n);
        free(offered);
    }
    J *args = j_parse(a, NULL);
    int ok = 0;
    if (!known) text = fmt("unknown tool %s", n);
    else if (!args || args->t != 'o') text = strdup("the input must be a JSON object");
    else {
        *strchr(n, '_') = '.';
        j_set(args, "tool", j_str(n));
        J *ops = j_arr();
        j_push(ops, j_clone(args));
        char *json = j_print(ops);
        RustCallStatus inner = {0};
        ok = run_ops(e, "assistant", json, &inner) > 0;
        if (inner.code) rb_free(inner.error_buf);
        text = ok ? fmt("%s done; the project is at revision %llu", n, (unsigned long long)e_rev(e))
                  : fmt("%s could not be applied here", n);
        free(json);
        j_free(ops);
    }
    j_free(args);
    W w = {0};
    w_str(&w, text);
    w_u8(&w, !ok);
    free(text);
    free(n);
    free(a);
    CLOSE(w_done(&w));
}

/* A user message that starts a turn: its content is text, not tool results. */
static int starts_turn(const J *m) {
    if (strcmp(js(m, "role", ""), "user")) return 0;
    J *c = j_get(m, "content");
    for (int i = 0; c && c->t == 'a' && i < c->len; i++)
        if (!strcmp(js(c->vals[i], "type", ""), "tool_result")) return 0;
    return 1;
}

/* Drops whole turns from the start until at most keepRecentTurns remain and the JSON fits in
 * maxChars; the latest turn always stays. */
RustBuffer FN(assistant_trim_messages)(RustBuffer messagesJson, int32_t keepRecentTurns, int32_t maxChars, ST) {
    char *s = s_in(messagesJson);
    J *m = j_parse(s, NULL);
    free(s);
    if (!m || m->t != 'a') {
        j_free(m);
        return s_out("[]");
    }
    for (;;) {
        int turns = 0;
        for (int i = 0; i < m->len; i++) turns += starts_turn(m->vals[i]);
        char *p = j_print(m);
        size_t chars = strlen(p);
        free(p);
        if (turns <= 1 || (turns <= (uint32_t)keepRecentTurns && chars <= (uint32_t)maxChars)) break;
        do j_remove_at(m, 0); while (m->len && !starts_turn(m->vals[0]));
    }
    char *out = j_print(m);
    j_free(m);
    return s_take(out);
}
