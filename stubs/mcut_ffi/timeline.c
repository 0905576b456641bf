/* Stand-in for mcut's native core: the Timeline, the strip of clips under the preview. Clips are
 * laid out in dp: the playhead at the middle, 60 dp a second times the zoom, the main track on
 * top and one row each for overlays, text and captions, effects and sound. Gestures select,
 * scroll (with a fling), trim, move and reorder; edits go through the engine's history.
 * See stub.h. */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "ffi_gen.h"

#define T(name) uniffi_mcut_ffi_fn_method_timeline_##name
#define OPEN TL *tl = (TL *)(uintptr_t)ptr; Eng *e = tl->e; (void)e; lock()
#define CLOSE(v) do { __typeof__(v) r_ = (v); unlock(); obj_release(&tl->o); return r_; } while (0)
#define CLOSE_VOID do { unlock(); obj_release(&tl->o); return; } while (0)

enum { NONE = 1, MOVE = 2, TRIM = 3 };           /* DragKind */
enum { SELECTION = 1, IMPACT = 2 };               /* TimelineHaptic */
enum { MAIN_Y = 24, MAIN_H = 56, ROW_H = 28, ROW_GAP = 4, ROWS = 4 };

typedef struct {
    Obj o;
    Eng *e;
    float vw, vh, density;
    double playhead, zoom, zoom0, velocity, lastMove, lastTick, firstTick, drawMs, frameMs, worstMs;
    int drag, edge, haptic, animating, dirty, multi, frames, reorderFrom, reorderTo;
    uint64_t drawnRev;
    J *marked;
} TL;

static void tl_destroy(Obj *o) {
    TL *tl = (TL *)o;
    obj_release(&tl->e->o);
    j_free(tl->marked);
    free(tl);
}

int64_t uniffi_mcut_ffi_fn_constructor_timeline_new(int64_t engine, ST) {
    TL *tl = calloc(1, sizeof *tl);
    tl->o.refs = 1;
    tl->o.destroy = tl_destroy;
    tl->e = (Eng *)(uintptr_t)engine; /* keeps the clone it was given */
    tl->zoom = 1;
    tl->density = 1;
    tl->vw = 360;
    tl->vh = 216;
    tl->marked = j_arr();
    tl->reorderFrom = -1;
    return (int64_t)obj_handle(&tl->o);
}

/* ---- layout ---- */

static double pps(TL *tl) { return 60 * tl->zoom; }
static double x_of(TL *tl, double t) { return tl->vw / 2 + (t - tl->playhead) * pps(tl); }
static double t_of(TL *tl, double x) { return tl->playhead + (x - tl->vw / 2) / pps(tl); }

static int row_of(const J *c) {
    static const char *tracks[] = {"main", "overlay", "text", "effect", "audio"};
    const char *t = js(c, "track", "main");
    if (!strcmp(t, "caption")) return 2;
    for (int i = 0; i < 5; i++)
        if (!strcmp(t, tracks[i])) return i;
    return 1;
}

static void rect(TL *tl, const J *c, double r[4]) { /* x, y, width, height */
    int row = row_of(c);
    r[0] = x_of(tl, c_start(c));
    r[1] = row ? MAIN_Y + MAIN_H + ROW_GAP + (row - 1) * (ROW_H + ROW_GAP) : MAIN_Y;
    r[2] = c_dur(c) * pps(tl);
    r[3] = row ? ROW_H : MAIN_H;
}

static J *hit(TL *tl, float x, float y) {
    J *cs = j_get(tl->e->p, "clips");
    for (int i = cs->len - 1; i >= 0; i--) {
        double r[4];
        rect(tl, cs->vals[i], r);
        if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) return cs->vals[i];
    }
    return NULL;
}

static void set_playhead(TL *tl, double t) {
    double end = e_duration(tl->e);
    tl->playhead = t < 0 ? 0 : t > end ? end : t;
    tl->dirty = 1;
}

static const char *select_clip(TL *tl, const J *c) {
    const char *id = c ? js(c, "id", "") : "";
    if (strcmp(tl->e->selected, id)) tl->haptic = SELECTION;
    snprintf(tl->e->selected, sizeof tl->e->selected, "%s", id);
    tl->dirty = 1;
    return c ? tl->e->selected : NULL;
}

static RustBuffer opt_id(const char *id) {
    W w = {0};
    w_ostr(&w, id && *id ? id : NULL);
    return w_done(&w);
}

static int marked_at(TL *tl, const char *id) {
    for (int i = 0; i < tl->marked->len; i++)
        if (!strcmp(tl->marked->vals[i]->str, id)) return i;
    return -1;
}

/* ---- selection ---- */

RustBuffer T(tap)(int64_t ptr, float x, float y, ST) {
    OPEN;
    J *c = hit(tl, x, y);
    if (tl->multi && c) {
        int i = marked_at(tl, js(c, "id", ""));
        if (i >= 0) j_remove_at(tl->marked, i);
        else j_push(tl->marked, j_str(js(c, "id", "")));
        tl->haptic = SELECTION;
        tl->dirty = 1;
        CLOSE(opt_id(js(c, "id", "")));
    }
    CLOSE(opt_id(select_clip(tl, c)));
}

/* A tap on the selected clip right at the playhead line asks for a cut there. */
RustBuffer T(cut_at)(int64_t ptr, float x, float y, ST) {
    OPEN;
    J *c = hit(tl, x, y);
    int ok = c && !strcmp(js(c, "id", ""), e->selected) && fabs(x - tl->vw / 2) < 16 &&
             tl->playhead > c_start(c) + 0.05 && tl->playhead < c_start(c) + c_dur(c) - 0.05;
    CLOSE(opt_id(ok ? js(c, "id", "") : NULL));
}

void T(select)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    char *id = os_in(clipId);
    select_clip(tl, e_clip(e, id));
    free(id);
    CLOSE_VOID;
}

RustBuffer T(selected_clip_id)(int64_t ptr, ST) { OPEN; CLOSE(opt_id(e_clip(e, e->selected) ? e->selected : NULL)); }

RustBuffer T(select_at_playhead)(int64_t ptr, ST) {
    OPEN;
    J *cs = j_get(e->p, "clips"), *best = NULL;
    for (int i = 0; i < cs->len; i++) {
        J *c = cs->vals[i];
        if (tl->playhead >= c_start(c) && tl->playhead < c_start(c) + c_dur(c) && (!best || row_of(c) < row_of(best))) best = c;
    }
    CLOSE(opt_id(select_clip(tl, best)));
}

/* The next or previous main-track clip; the playhead moves to its start. */
RustBuffer T(select_adjacent)(int64_t ptr, int8_t forward, ST) {
    OPEN;
    J *cs = j_get(e->p, "clips"), *cur = e_clip(e, e->selected), *pick = NULL;
    double from = cur ? c_start(cur) : tl->playhead;
    for (int i = 0; i < cs->len; i++) {
        J *c = cs->vals[i];
        if (row_of(c) || c == cur) continue;
        double s = c_start(c);
        if (forward ? s > from + 1e-6 && (!pick || s < c_start(pick)) : s < from - 1e-6 && (!pick || s > c_start(pick))) pick = c;
    }
    if (pick) set_playhead(tl, c_start(pick));
    CLOSE(opt_id(pick ? select_clip(tl, pick) : cur ? e->selected : NULL));
}

int8_t T(is_multi_select)(int64_t ptr, ST) { OPEN; CLOSE((int8_t)tl->multi); }

void T(set_multi_select)(int64_t ptr, int8_t on, ST) {
    OPEN;
    tl->multi = on;
    while (!on && tl->marked->len) j_remove_at(tl->marked, 0);
    tl->dirty = 1;
    CLOSE_VOID;
}

RustBuffer T(marked_clip_ids)(int64_t ptr, ST) {
    OPEN;
    W w = {0};
    w_i32(&w, tl->marked->len);
    for (int i = 0; i < tl->marked->len; i++) w_str(&w, tl->marked->vals[i]->str);
    CLOSE(w_done(&w));
}

/* ---- playhead and zoom ---- */

double T(playhead_seconds)(int64_t ptr, ST) { OPEN; CLOSE(tl->playhead); }
void T(set_playhead)(int64_t ptr, double t, ST) { OPEN; set_playhead(tl, t); CLOSE_VOID; }
double T(zoom_ratio)(int64_t ptr, ST) { OPEN; CLOSE(tl->zoom); }

/* One frame at 30 fps. */
double T(step_playhead)(int64_t ptr, int8_t forward, ST) {
    OPEN;
    set_playhead(tl, (round(tl->playhead * 30) + (forward ? 1 : -1)) / 30);
    CLOSE(tl->playhead);
}

RustBuffer T(playhead_text)(int64_t ptr, RustBuffer locale, ST) {
    OPEN;
    double t = tl->playhead;
    CLOSE(uniffi_mcut_ffi_fn_func_format_timecode(t, locale, st));
}

void T(pinch_began)(int64_t ptr, float focalX, ST) { OPEN; tl->zoom0 = tl->zoom; tl->animating = 0; CLOSE_VOID; }

void T(pinch_changed)(int64_t ptr, float scale, float focalX, ST) {
    OPEN;
    double z = fmin(10, fmax(0.1, tl->zoom0 * scale));
    if ((z >= 10 || z <= 0.1) && z != tl->zoom) tl->haptic = IMPACT;
    tl->zoom = z;
    tl->dirty = 1;
    CLOSE_VOID;
}

void T(pinch_ended)(int64_t ptr, ST) { OPEN; tl->dirty = 1; CLOSE_VOID; }

/* ---- dragging: scroll (NONE), move a layer (MOVE) or trim an edge of the selected clip (TRIM) ---- */

void T(touch_down)(int64_t ptr, ST) { OPEN; tl->animating = 0; tl->velocity = 0; CLOSE_VOID; }

RustBuffer T(drag_began)(int64_t ptr, float x, float y, ST) {
    OPEN;
    J *c = hit(tl, x, y);
    double r[4];
    tl->drag = NONE;
    tl->animating = 0;
    tl->velocity = 0;
    tl->lastMove = 0;
    if (c && !strcmp(js(c, "id", ""), e->selected)) {
        rect(tl, c, r);
        tl->edge = x < r[0] + 16 ? -1 : x > r[0] + r[2] - 16 ? 1 : 0;
        tl->drag = tl->edge ? TRIM : row_of(c) ? MOVE : NONE;
        if (tl->drag != NONE) e_begin(e, tl->drag == TRIM ? "trim" : "move");
    }
    W w = {0};
    w_i32(&w, tl->drag);
    CLOSE(w_done(&w));
}

static void drag_by(TL *tl, float dx, double now) {
    Eng *e = tl->e;
    double dt = dx / pps(tl);
    J *c = e_clip(e, e->selected);
    if (tl->drag == NONE || !c) {
        set_playhead(tl, tl->playhead - dt);
        if (tl->lastMove > 0 && now > tl->lastMove) tl->velocity = -dt / (now - tl->lastMove);
        tl->lastMove = now;
        return;
    }
    if (tl->drag == MOVE) j_set(c, "start", j_num(fmax(0, c_start(c) + dt)));
    else {
        double speed = jd(c, "speed", 1), len = jd(c, "len", 3), in = jd(c, "in", 0), d = dt * speed;
        J *m = NULL, *media = j_get(e->p, "media");
        for (int i = 0; media && i < media->len; i++)
            if (!strcmp(js(media->vals[i], "id", ""), js(c, "media", "-"))) m = media->vals[i];
        double limit = m && strcmp(js(m, "kind", ""), "image") && jd(m, "duration", 0) > 0 ? jd(m, "duration", 0) : 1e9;
        if (tl->edge < 0) {
            d = fmax(-in, fmin(d, len - 0.1));
            j_set(c, "in", j_num(in + d));
            j_set(c, "len", j_num(len - d));
            if (row_of(c)) j_set(c, "start", j_num(c_start(c) + d / speed));
        } else j_set(c, "len", j_num(fmax(0.1, fmin(len + d, limit - in))));
    }
    e_finish(e, 1);
    tl->dirty = 1;
}

void T(drag_moved_xy)(int64_t ptr, float dx, float dy, double now, ST) { OPEN; drag_by(tl, dx, now); CLOSE_VOID; }
void T(drag_moved)(int64_t ptr, float dx, double now, ST) { OPEN; drag_by(tl, dx, now); CLOSE_VOID; }

/* True when the drag changed the project; a scroll flings on. */
int8_t T(drag_ended)(int64_t ptr, double now, ST) {
    OPEN;
    int edited = tl->drag == TRIM || tl->drag == MOVE;
    if (edited) e_commit(e);
    else if (fabs(tl->velocity) > 0.5 && now - tl->lastMove < 0.1) tl->animating = 1;
    tl->drag = 0;
    CLOSE((int8_t)edited);
}

void T(drag_cancelled)(int64_t ptr, ST) {
    OPEN;
    if (tl->drag == TRIM || tl->drag == MOVE) e_revert(e);
    tl->drag = 0;
    tl->reorderFrom = -1;
    tl->dirty = 1;
    CLOSE_VOID;
}

int8_t T(is_dragging_clip)(int64_t ptr, ST) { OPEN; CLOSE((int8_t)(tl->drag == TRIM || tl->drag == MOVE)); }

/* The source frame at the edge being trimmed. */
RustBuffer T(trim_frame)(int64_t ptr, ST) {
    OPEN;
    J *c = tl->drag == TRIM ? e_clip(e, e->selected) : NULL, *m = NULL, *media = j_get(e->p, "media");
    for (int i = 0; c && media && i < media->len; i++)
        if (!strcmp(js(media->vals[i], "id", ""), js(c, "media", "-"))) m = media->vals[i];
    W w = {0};
    w_u8(&w, m != NULL);
    if (m) {
        w_str(&w, js(m, "id", ""));
        w_str(&w, js(m, "sourceKind", "file"));
        w_str(&w, js(m, "reference", ""));
        w_f64(&w, jd(c, "in", 0) + (tl->edge > 0 ? jd(c, "len", 3) : 0));
    }
    CLOSE(w_done(&w));
}

void T(pan_began)(int64_t ptr, ST) { OPEN; tl->drag = NONE; tl->animating = 0; tl->lastMove = 0; CLOSE_VOID; }
void T(pan_moved)(int64_t ptr, float dx, float dy, double now, ST) { OPEN; drag_by(tl, dx, now); CLOSE_VOID; }
void T(pan_changed)(int64_t ptr, float dx, double now, ST) { OPEN; drag_by(tl, dx, now); CLOSE_VOID; }
void T(pan_cancelled)(int64_t ptr, ST) { OPEN; tl->drag = 0; tl->velocity = 0; CLOSE_VOID; }

void T(pan_ended)(int64_t ptr, double now, ST) {
    OPEN;
    if (fabs(tl->velocity) > 0.5 && now - tl->lastMove < 0.1) tl->animating = 1;
    tl->drag = 0;
    CLOSE_VOID;
}

/* ---- reordering the main track by a long press ---- */

static int main_index_at(TL *tl, double x) {
    J *cs = j_get(tl->e->p, "clips");
    double t = t_of(tl, x);
    int last = -1;
    for (int i = 0; i < cs->len; i++) {
        if (row_of(cs->vals[i])) continue;
        if (t < c_start(cs->vals[i]) + c_dur(cs->vals[i])) return i;
        last = i;
    }
    return last;
}

int8_t T(long_press_began)(int64_t ptr, float x, float y, ST) {
    OPEN;
    J *c = hit(tl, x, y);
    tl->reorderFrom = tl->reorderTo = -1;
    if (c && !row_of(c)) {
        select_clip(tl, c);
        tl->reorderFrom = tl->reorderTo = main_index_at(tl, x);
        tl->haptic = IMPACT;
    }
    CLOSE((int8_t)(tl->reorderFrom >= 0));
}

void T(long_press_moved)(int64_t ptr, float x, ST) {
    OPEN;
    int to = tl->reorderFrom >= 0 ? main_index_at(tl, x) : -1;
    if (to >= 0 && to != tl->reorderTo) {
        tl->reorderTo = to;
        tl->haptic = SELECTION;
        tl->dirty = 1;
    }
    CLOSE_VOID;
}

int8_t T(long_press_ended)(int64_t ptr, ST) {
    OPEN;
    int from = tl->reorderFrom, to = tl->reorderTo, moved = from >= 0 && to >= 0 && from != to;
    if (moved) {
        J *cs = j_get(e->p, "clips"), *c = cs->vals[from];
        e_begin(e, "move");
        memmove(cs->vals + from, cs->vals + from + 1, (cs->len - from - 1) * sizeof(J *));
        cs->len--;
        j_insert_at(cs, to, c);
        e_finish(e, 0);
    }
    tl->reorderFrom = tl->reorderTo = -1;
    tl->dirty = 1;
    CLOSE((int8_t)moved);
}

/* ---- frames ---- */

void T(set_viewport)(int64_t ptr, float w, float h, float scale, ST) {
    OPEN;
    tl->vw = w;
    tl->vh = h;
    tl->density = scale > 0 ? scale : 1;
    tl->dirty = 1;
    CLOSE_VOID;
}

float T(preferred_height)(int64_t ptr, ST) { OPEN; CLOSE((float)(MAIN_Y + MAIN_H + ROWS * (ROW_H + ROW_GAP) + 8)); }

float T(fitted_height)(int64_t ptr, float editorHeight, ST) {
    OPEN;
    float pref = MAIN_Y + MAIN_H + ROWS * (ROW_H + ROW_GAP) + 8;
    CLOSE(fminf(pref, fmaxf(MAIN_Y + MAIN_H + 8, editorHeight * 0.4f)));
}

/* Advances a fling; true when a frame should be drawn. */
int8_t T(tick)(int64_t ptr, double now, ST) {
    OPEN;
    double dt = tl->lastTick > 0 ? fmin(0.1, fmax(0, now - tl->lastTick)) : 0;
    if (!tl->firstTick) tl->firstTick = now;
    tl->lastTick = now;
    if (tl->animating) {
        set_playhead(tl, tl->playhead + tl->velocity * dt);
        tl->velocity *= exp(-4 * dt);
        if (fabs(tl->velocity) < 0.05 || tl->playhead <= 0 || tl->playhead >= e_duration(e)) {
            tl->animating = 0;
            tl->velocity = 0;
        }
    }
    CLOSE((int8_t)(tl->dirty || tl->animating || tl->drawnRev != e_rev(e)));
}

int8_t T(is_animating)(int64_t ptr, ST) { OPEN; CLOSE((int8_t)tl->animating); }

void T(frame_done)(int64_t ptr, double ms, ST) {
    OPEN;
    tl->frames++;
    tl->frameMs += ms;
    tl->worstMs = fmax(tl->worstMs, ms);
    CLOSE_VOID;
}

/* Since the last read. */
RustBuffer T(stats)(int64_t ptr, ST) {
    OPEN;
    int n = tl->frames;
    double span = tl->lastTick - tl->firstTick;
    W w = {0};
    w_i32(&w, n);
    w_f64(&w, n > 1 && span > 0 ? n / span : 0);
    w_f64(&w, n ? tl->drawMs / n : 0);
    w_f64(&w, n ? tl->frameMs / n : 0);
    w_f64(&w, tl->worstMs);
    tl->frames = 0;
    tl->drawMs = tl->frameMs = tl->worstMs = 0;
    tl->firstTick = tl->lastTick;
    CLOSE(w_done(&w));
}

RustBuffer T(take_haptic)(int64_t ptr, ST) {
    OPEN;
    W w = {0};
    w_u8(&w, tl->haptic != 0);
    if (tl->haptic) w_i32(&w, tl->haptic);
    tl->haptic = 0;
    CLOSE(w_done(&w));
}

/* One node per clip, in dp, with its times as text. */
RustBuffer T(accessibility_clips)(int64_t ptr, RustBuffer locale, ST) {
    OPEN;
    char *loc = s_in(locale);
    J *cs = j_get(e->p, "clips");
    W w = {0};
    w_i32(&w, cs->len);
    for (int i = 0; i < cs->len; i++) {
        J *c = cs->vals[i];
        const char *kind = js(c, "kind", "video"), *track = js(c, "track", "main");
        const char *key = !strcmp(track, "caption") ? "timeline.clipCaption" : !strcmp(kind, "text") ? "timeline.clipText"
                          : !strcmp(kind, "image") ? "timeline.clipPhoto" : !strcmp(kind, "audio") ? "timeline.clipAudio"
                          : !strcmp(kind, "effect") ? "timeline.clipEffect" : "timeline.clipVideo";
        double r[4];
        rect(tl, c, r);
        w_str(&w, js(c, "id", ""));
        w_str(&w, key);
        w_ostr(&w, js(c, "text", NULL));
        for (int k = 0; k < 2; k++) {
            RustBuffer b = uniffi_mcut_ffi_fn_func_format_timecode(c_start(c) + k * c_dur(c), s_out(loc), st);
            char *s = s_in(b);
            w_str(&w, s);
            free(s);
        }
        for (int k = 0; k < 4; k++) w_f32(&w, r[k]);
        w_u8(&w, !strcmp(js(c, "id", ""), e->selected));
        w_u8(&w, marked_at(tl, js(c, "id", "")) >= 0);
    }
    free(loc);
    CLOSE(w_done(&w));
}

/* ---- drawing into the caller's RGBA buffer ---- */

static void fill(uint8_t *px, int w, int h, int stride, double x0, double y0, double x1, double y1, unsigned rgba) {
    int a = (int)fmax(0, x0), b = (int)fmin(w, x1), top = (int)fmax(0, y0), bottom = (int)fmin(h, y1);
    for (int y = top; y < bottom; y++)
        for (int x = a; x < b; x++) {
            uint8_t *p = px + (size_t)y * stride + 4 * (size_t)x;
            p[0] = rgba >> 24;
            p[1] = rgba >> 16;
            p[2] = rgba >> 8;
            p[3] = rgba;
        }
}

void T(render_into)(int64_t ptr, int64_t address, int32_t width, int32_t height, int32_t rowBytes, RustBuffer format, ST) {
    OPEN;
    R f = r_open(format);
    int fmtv = r_i32(&f);
    r_end(&f);
    int w = width, h = height, stride = rowBytes;
    if (fmtv != 1 || !address || w <= 0 || h <= 0 || stride < 4 * w) {
        core_error(st, 1, "the timeline draws RGBA into a buffer of at least width x 4 bytes a row");
        CLOSE_VOID;
    }
    struct timespec t0, t1;
    clock_gettime(CLOCK_MONOTONIC, &t0);
    uint8_t *px = (uint8_t *)(uintptr_t)address;
    double k = tl->vw > 0 ? w / tl->vw : tl->density;
    fill(px, w, h, stride, 0, 0, w, h, 0x1C1C1EFF);
    J *cs = j_get(e->p, "clips");
    for (int i = 0; i < cs->len; i++) {
        J *c = cs->vals[i];
        static const unsigned colors[] = {0x3A6EA5FF, 0x6A4C93FF, 0xE0A030FF, 0xC04080FF, 0x2E9E6BFF};
        double r[4];
        rect(tl, c, r);
        int selected = !strcmp(js(c, "id", ""), e->selected), marked = marked_at(tl, js(c, "id", "")) >= 0;
        if (selected || marked)
            fill(px, w, h, stride, k * r[0] - 2 * k, k * r[1] - 2 * k, k * (r[0] + r[2]) + 2 * k, k * (r[1] + r[3]) + 2 * k,
                 selected ? 0xFFFFFFFF : 0xFFCC00FF);
        fill(px, w, h, stride, k * r[0] + 1, k * r[1], k * (r[0] + r[2]) - 1, k * (r[1] + r[3]), colors[row_of(c)]);
    }
    fill(px, w, h, stride, k * tl->vw / 2 - k, 0, k * tl->vw / 2 + k, h, 0xFFFFFFFF);
    tl->dirty = 0;
    tl->drawnRev = e_rev(e);
    clock_gettime(CLOCK_MONOTONIC, &t1);
    tl->drawMs += (t1.tv_sec - t0.tv_sec) * 1e3 + (t1.tv_nsec - t0.tv_nsec) / 1e6;
    CLOSE_VOID;
}
