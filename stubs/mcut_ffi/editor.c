/* Stand-in for mcut's native core: what the editor asks of the Engine besides edits (the dock, why
 * a tool can't run, tools on several marked clips, the layers and mask on the preview) and the free
 * functions tool search and gesture transform. Layers are placed on a view as the clip's media
 * fitted into it, then scaled, turned and moved by its transform (x and y as fractions of the view
 * from its centre, rotation in degrees). See stub.h. */
#define _GNU_SOURCE
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ffi_gen.h"

#define M(name) uniffi_mcut_ffi_fn_method_engine_##name
#define OPEN Eng *e = (Eng *)(uintptr_t)ptr; lock()
#define CLOSE(v) do { __typeof__(v) r_ = (v); unlock(); obj_release(&e->o); return r_; } while (0)

static J *clips(Eng *e) { return j_get(e->p, "clips"); }
static int is(const J *c, const char *k, const char *v) { return !strcmp(js(c, k, ""), v); }
static int visual(const J *c) { return is(c, "kind", "video") || is(c, "kind", "image") || is(c, "kind", "text"); }
static int at_time(const J *c, double t) { return t >= c_start(c) && t < c_start(c) + c_dur(c); }

static J *media_of(Eng *e, const J *c) {
    J *m = j_get(e->p, "media");
    for (int i = 0; m && i < m->len; i++)
        if (is(m->vals[i], "id", js(c, "media", ""))) return m->vals[i];
    return NULL;
}

static const char *entry_of(const char *tool) {
    char id[48];
    for (int i = 0; TOOLS[i]; i++)
        if (!strcmp(tool_field(TOOLS[i], 0, id, sizeof id), tool)) return TOOLS[i];
    return NULL;
}

static int fits(const char *entry, const char *kind) {
    char list[64], kinds[72], want[24];
    snprintf(want, sizeof want, ",%s,", kind);
    snprintf(kinds, sizeof kinds, ",%s,", tool_field(entry, 4, list, sizeof list));
    return strstr(kinds, want) != NULL;
}

/* The refusal key for a tool on a clip with the playhead at a time; NULL when it can run. Tools
 * listing no clip kinds act on the project. The dock shows it and every tool call checks it. */
const char *why_not(Eng *e, const char *tool, const J *c, double at) {
    const char *t = entry_of(tool);
    char kinds[64];
    if (!t) return "dock.not_for_all";
    if (!*tool_field(t, 4, kinds, sizeof kinds)) return NULL;
    if (!clips(e)->len) return "dock.empty_project";
    if (!c) return "dock.mark_first";
    if (!fits(t, js(c, "kind", "video"))) return "dock.not_for_all";
    if (!strcmp(tool, "clip.split") || !strcmp(tool, "clip.freeze")) {
        if (at < c_start(c) || at > c_start(c) + c_dur(c)) return "dock.playhead_outside";
        if (at <= c_start(c) + 0.05 || at >= c_start(c) + c_dur(c) - 0.05) return "dock.playhead_edge";
    }
    if (!strcmp(tool, "clip.transition")) {
        if (!is(c, "track", "main")) return "dock.main_track_only";
        int after = 0, cut = 0;
        for (int i = 0; i < clips(e)->len; i++) {
            cut |= after && is(clips(e)->vals[i], "track", "main");
            after |= clips(e)->vals[i] == c;
        }
        if (!cut) return "dock.no_cut";
    }
    if (!strcmp(tool, "clip.voice") || !strcmp(tool, "clip.denoise")) {
        J *m = media_of(e, c);
        if (!m || !jb(m, "hasAudio", 0) || !(is(c, "kind", "video") || is(c, "kind", "audio"))) return "dock.no_sound";
    }
    return NULL;
}

/* The clip setting a toggling tool shows as on. */
static const char *flag_of(const char *tool) {
    return !strcmp(tool, "clip.reverse") ? "reversed" : !strcmp(tool, "clip.duck") ? "duck"
         : !strcmp(tool, "clip.denoise") ? "denoise" : NULL;
}

static void w_dock_tool(W *w, const char *id, const char *why, int on) {
    w_str(w, id);
    w_u8(w, why == NULL);
    w_ostr(w, why);
    w_u8(w, on);
}

/* The dock: with a clip selected, the clip tools for its kind, else the project tools; favourites first. */
RustBuffer M(dock)(int64_t ptr, RustBuffer selected, double at, RustBuffer favorites, ST) {
    OPEN;
    char *id = s_in(selected);
    J *c = e_clip(e, id);
    W k = {0}, w = {0};
    w_ostr(&k, c ? js(c, "kind", "video") : NULL);
    R r = r_open(FN(dock_tools)(s_out(c ? "clip" : "root"), w_done(&k), favorites, st));
    int n = r_i32(&r);
    w_i32(&w, n);
    for (int i = 0; i < n; i++) {
        char *tool = r_str(&r);
        const char *flag = flag_of(tool);
        w_dock_tool(&w, tool, why_not(e, tool, c, at), c && flag && jb(c, flag, 0));
        free(tool);
    }
    r_end(&r);
    free(id);
    CLOSE(w_done(&w));
}

/* The tools that run on every marked clip at once, without a sheet or the playhead. */
static const char *const BATCH[] = {"clip.delete", "clip.duplicate", "clip.reverse", "clip.denoise", "clip.duck", NULL};

static int batch(const char *tool) {
    for (int i = 0; BATCH[i]; i++)
        if (!strcmp(BATCH[i], tool)) return 1;
    return 0;
}

static J *r_ids(RustBuffer b) {
    R r = r_open(b);
    J *ids = j_arr();
    for (int n = r_i32(&r); n > 0; n--) {
        char *s = r_str(&r);
        j_push(ids, j_str(s));
        free(s);
    }
    r_end(&r);
    return ids;
}

static const char *batch_refusal(Eng *e, const char *tool, const J *ids) {
    if (!ids->len) return "dock.mark_first";
    if (!batch(tool)) return "dock.not_for_all";
    for (int i = 0; i < ids->len; i++) {
        J *c = e_clip(e, ids->vals[i]->str);
        if (!c || why_not(e, tool, c, c_start(c) + c_dur(c) / 2)) return "dock.not_for_all";
    }
    return NULL;
}

/* Whether a toggling tool is on for every marked clip. */
static int all_on(Eng *e, const char *flag, const J *ids) {
    int on = flag && ids->len;
    for (int i = 0; on && i < ids->len; i++) on = jb(e_clip(e, ids->vals[i]->str), flag, 0);
    return on;
}

RustBuffer M(multi_select_dock)(int64_t ptr, RustBuffer marked, ST) {
    OPEN;
    J *ids = r_ids(marked);
    W w = {0};
    char id[48];
    w_i32(&w, (int)(sizeof BATCH / sizeof *BATCH) - 1);
    for (int i = 0; TOOLS[i]; i++)
        if (batch(tool_field(TOOLS[i], 0, id, sizeof id)))
            w_dock_tool(&w, id, batch_refusal(e, id, ids), all_on(e, flag_of(id), ids));
    j_free(ids);
    CLOSE(w_done(&w));
}

RustBuffer M(tool_refusal)(int64_t ptr, RustBuffer tool, RustBuffer clipId, double at, ST) {
    OPEN;
    char *t = s_in(tool), *id = s_in(clipId);
    W w = {0};
    w_ostr(&w, why_not(e, t, e_clip(e, id), at));
    free(t);
    free(id);
    CLOSE(w_done(&w));
}

int8_t M(is_reversed)(int64_t ptr, RustBuffer clipId, ST) {
    OPEN;
    char *id = s_in(clipId);
    J *c = e_clip(e, id);
    free(id);
    CLOSE((int8_t)(c && jb(c, "reversed", 0)));
}

/* A clip id no clip or media holds yet. */
static char *fresh_id(Eng *e) {
    J *m = j_get(e->p, "media");
    for (int n = (int)jd(e->p, "nextId", 1);; n++) {
        char *id = fmt("c%d", n);
        int used = e_clip(e, id) != NULL;
        for (int i = 0; m && i < m->len; i++) used |= is(m->vals[i], "id", id);
        if (!used) {
            j_set(e->p, "nextId", j_num(n + 1));
            return id;
        }
        free(id);
    }
}

/* One edit over the marked clips; a toggle turns every clip on unless all already are. */
RustBuffer M(apply_tool_to_clips)(int64_t ptr, RustBuffer tool, RustBuffer clipIds, ST) {
    OPEN;
    char *t = s_in(tool), op[48];
    J *ids = r_ids(clipIds), *created = j_arr();
    const char *why = batch_refusal(e, t, ids), *flag = flag_of(t);
    W w = {0};
    if (why) {
        w_i32(&w, 4);
        w_str(&w, why);
        w_str(&w, t);
        st->code = 1;
        st->error_buf = w_done(&w);
        free(t);
        j_free(ids);
        j_free(created);
        CLOSE(rb_bytes("", 0));
    }
    int on = !all_on(e, flag, ids);
    e_begin(e, tool_field(entry_of(t), 1, op, sizeof op));
    for (int i = 0; i < ids->len; i++) {
        J *c = e_clip(e, ids->vals[i]->str), *cs = clips(e);
        int at = 0;
        if (!c) continue;
        while (cs->vals[at] != c) at++;
        if (flag) j_set(c, flag, j_bool(on));
        else if (!strcmp(t, "clip.delete")) j_remove_at(cs, at);
        else {
            char *id = fresh_id(e);
            J *copy = j_clone(c);
            j_set(copy, "id", j_str(id));
            j_set(copy, "start", j_num(c_start(c) + c_dur(c)));
            j_insert_at(cs, at + 1, copy);
            j_push(created, j_str(id));
            free(id);
        }
    }
    e_finish(e, 0);
    w_i64(&w, (int64_t)e_rev(e));
    w_i32(&w, created->len);
    for (int i = 0; i < created->len; i++) w_str(&w, created->vals[i]->str);
    w_f64(&w, e_duration(e));
    w_i32(&w, ids->len);
    free(t);
    j_free(ids);
    j_free(created);
    CLOSE(w_done(&w));
}

/* ---- layers on the preview ---- */

/* The corners of a visual clip on a view, clockwise from its top-left: its media fitted into the
 * view (a text a box sized by its lines), scaled, turned and moved by its transform. */
static void corners(Eng *e, const J *c, float vw, float vh, float p[8]) {
    double w = vw, h = vh;
    if (is(c, "kind", "text")) {
        const char *s = js(c, "text", "");
        int lines = 1, longest = 0, run = 0;
        for (; *s; s++)
            if (*s == '\n') { lines++; run = 0; }
            else if ((*s & 0xC0) != 0x80 && ++run > longest) longest = run;
        w = fmin(0.9, 0.05 * longest + 0.05) * vw;
        h = fmin(0.9, 0.06 * lines) * vh;
    } else {
        J *m = media_of(e, c);
        double mw = jd(m, "width", 0), mh = jd(m, "height", 0);
        if (mw > 0 && mh > 0) { w = mw * fmin(vw / mw, vh / mh); h = mh * fmin(vw / mw, vh / mh); }
    }
    J *t = j_get(c, "transform");
    double s = jd(t, "scale", 1), a = jd(t, "rotation", 0) * M_PI / 180;
    double cx = vw / 2 + jd(t, "x", 0) * vw, cy = vh / 2 + jd(t, "y", 0) * vh;
    static const int sx[] = {-1, 1, 1, -1}, sy[] = {-1, -1, 1, 1};
    for (int k = 0; k < 4; k++) {
        double dx = sx[k] * w * s / 2, dy = sy[k] * h * s / 2;
        p[2 * k] = cx + dx * cos(a) - dy * sin(a);
        p[2 * k + 1] = cy + dx * sin(a) + dy * cos(a);
    }
}

static int inside(const float p[8], float x, float y) {
    int pos = 0, neg = 0;
    for (int k = 0; k < 4; k++) {
        const float *a = p + 2 * k, *b = p + 2 * ((k + 1) % 4);
        double cross = (b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]);
        pos |= cross > 0;
        neg |= cross < 0;
    }
    return !(pos && neg);
}

/* The visual clips showing at a time, bottom first: the main track, then the others in project order. */
static int layers(Eng *e, double t, J **out) {
    int n = 0;
    for (int pass = 0; pass < 2; pass++)
        for (int i = 0; i < clips(e)->len; i++) {
            J *c = clips(e)->vals[i];
            if (visual(c) && at_time(c, t) && is(c, "track", "main") == !pass) out[n++] = c;
        }
    return n;
}

RustBuffer M(layer_at)(int64_t ptr, double t, float x, float y, float vw, float vh, ST) {
    OPEN;
    J **v = malloc((clips(e)->len + 1) * sizeof *v);
    const char *hit = "";
    float p[8];
    for (int i = layers(e, t, v) - 1; i >= 0 && !*hit; i--) {
        corners(e, v[i], vw, vh, p);
        if (inside(p, x, y)) hit = js(v[i], "id", "");
    }
    RustBuffer r = s_out(hit);
    free(v);
    CLOSE(r);
}

RustBuffer M(layer_frames)(int64_t ptr, double t, float vw, float vh, ST) {
    OPEN;
    J **v = malloc((clips(e)->len + 1) * sizeof *v);
    int n = layers(e, t, v);
    W w = {0};
    float p[8];
    w_i32(&w, n);
    for (int i = 0; i < n; i++) {
        corners(e, v[i], vw, vh, p);
        w_str(&w, js(v[i], "id", ""));
        w_u8(&w, is(v[i], "kind", "text"));
        w_i32(&w, 8);
        for (int k = 0; k < 8; k++) w_f32(&w, p[k]);
    }
    free(v);
    CLOSE(w_done(&w));
}

/* ---- the mask on the preview ---- */

/* A mask moved by dx and dy on the view (taken into the layer's own axes, as fractions of its
 * sides), its size scaled and its rotation turned by degrees; shape, feather and invert kept. */
RustBuffer M(gesture_mask)(int64_t ptr, RustBuffer clipId, RustBuffer start, double at, float vw, float vh, float dx, float dy,
                           float scale, float degrees, ST) {
    OPEN;
    char *id = s_in(clipId);
    J *c = e_clip(e, id);
    R r = r_open(start);
    J *m = r_mask(&r);
    r_end(&r);
    float p[8] = {0, 0, vw, 0, vw, vh, 0, vh};
    if (c && visual(c)) corners(e, c, vw, vh, p);
    double ux = p[2] - p[0], uy = p[3] - p[1], vx = p[6] - p[0], vy = p[7] - p[1], det = ux * vy - vx * uy;
    if (det != 0) {
        j_set(m, "x", j_num(jd(m, "x", 0.5) + (dx * vy - dy * vx) / det));
        j_set(m, "y", j_num(jd(m, "y", 0.5) + (ux * dy - uy * dx) / det));
    }
    j_set(m, "width", j_num(fmax(0.05, jd(m, "width", 0.5) * scale)));
    j_set(m, "height", j_num(fmax(0.05, jd(m, "height", 0.5) * scale)));
    j_set(m, "rotation", j_num(jd(m, "rotation", 0) + degrees));
    W w = {0};
    w_mask(&w, m);
    j_free(m);
    free(id);
    CLOSE(w_done(&w));
}

/* A shape's outline on a unit square centred at 0, y down: a line across for linear, the band's
 * edges for mirror and the closed shape for the others. Returns the number of points. */
static int shape_points(const char *shape, double pt[41][2]) {
    static const double box[5][2] = {{-0.5, -0.5}, {0.5, -0.5}, {0.5, 0.5}, {-0.5, 0.5}, {-0.5, -0.5}};
    if (!strcmp(shape, "linear")) {
        pt[0][0] = -0.5;
        pt[1][0] = 0.5;
        pt[0][1] = pt[1][1] = 0;
        return 2;
    }
    if (!strcmp(shape, "mirror") || !strcmp(shape, "rectangle")) {
        memcpy(pt, box, sizeof box);
        return 5;
    }
    int n = !strcmp(shape, "star") ? 10 : 40;
    for (int i = 0; i <= n; i++) {
        double a = 2 * M_PI * i / n, r = n == 10 && i % 2 ? 0.2 : 0.5;
        if (!strcmp(shape, "heart")) { /* the classic heart curve, fitted */
            pt[i][0] = 16 * pow(sin(a), 3) / 32;
            pt[i][1] = -(13 * cos(a) - 5 * cos(2 * a) - 2 * cos(3 * a) - cos(4 * a) + 2.5) / 29;
        } else {
            pt[i][0] = r * sin(a);
            pt[i][1] = -r * cos(a);
        }
    }
    return n + 1;
}

/* The clip's mask outline on the view while the clip shows, over its layer: the shape at the
 * mask's centre, sized and turned by it within the layer, as x, y pairs. */
RustBuffer M(mask_outline)(int64_t ptr, RustBuffer clipId, double t, float vw, float vh, ST) {
    OPEN;
    char *id = s_in(clipId);
    J *c = e_clip(e, id), *m = c && visual(c) && at_time(c, t) ? j_get(c, "mask") : NULL;
    float p[8] = {0};
    double pt[41][2];
    int n = m ? shape_points(js(m, "shape", ""), pt) : 0;
    if (m) corners(e, c, vw, vh, p);
    double ux = p[2] - p[0], uy = p[3] - p[1], vx = p[6] - p[0], vy = p[7] - p[1];
    double lw = hypot(ux, uy), lh = hypot(vx, vy), a = jd(m, "rotation", 0) * M_PI / 180;
    W body = {0};
    for (int i = 0; i < n && lw > 0 && lh > 0; i++) {
        double ox = pt[i][0] * jd(m, "width", 0.5) * lw, oy = pt[i][1] * jd(m, "height", 0.5) * lh;
        double fx = jd(m, "x", 0.5) + (ox * cos(a) - oy * sin(a)) / lw;
        double fy = jd(m, "y", 0.5) + (ox * sin(a) + oy * cos(a)) / lh;
        w_f32(&body, p[0] + fx * ux + fy * vx);
        w_f32(&body, p[1] + fx * uy + fy * vy);
    }
    free(id);
    CLOSE(w_seq(lw > 0 && lh > 0 ? 2 * n : 0, &body));
}

/* ---- free functions ---- */

/* The tools whose title (given in the catalogue's order) holds the query, ignoring case. */
RustBuffer FN(search_tools)(RustBuffer query, RustBuffer titles, ST) {
    char *q = s_in(query), id[48];
    R r = r_open(titles);
    int n = r_i32(&r);
    const char **found = calloc(n > 0 ? n : 1, sizeof *found);
    int count = 0;
    for (int i = 0; i < n; i++) {
        char *title = r_str(&r);
        if (TOOLS[i] && strcasestr(title, q)) found[count++] = TOOLS[i];
        free(title);
    }
    r_end(&r);
    W w = {0};
    w_i32(&w, count);
    for (int i = 0; i < count; i++) w_str(&w, tool_field(found[i], 0, id, sizeof id));
    free(found);
    free(q);
    return w_done(&w);
}

/* A transform moved by dx and dy (fractions of the view), scaled by a pinch and turned by degrees;
 * the centre lines and right angles catch it when it comes near. */
RustBuffer FN(gesture_transform)(RustBuffer start, float dx, float dy, float scale, float rotation, ST) {
    R r = r_open(start);
    J *t = r_transform(&r);
    r_end(&r);
    double x = jd(t, "x", 0) + dx, y = jd(t, "y", 0) + dy, a = jd(t, "rotation", 0) + rotation;
    double right = round(a / 90) * 90;
    int sx = fabs(x) < 0.02, sy = fabs(y) < 0.02, sa = fabs(a - right) < 3;
    j_set(t, "x", j_num(sx ? 0 : x));
    j_set(t, "y", j_num(sy ? 0 : y));
    j_set(t, "scale", j_num(fmax(0.05, jd(t, "scale", 1) * scale)));
    j_set(t, "rotation", j_num(sa ? right : a));
    W w = {0};
    w_transform(&w, t);
    w_u8(&w, sx);
    w_u8(&w, sy);
    w_u8(&w, sa);
    j_free(t);
    return w_done(&w);
}

/* Where a voiceover take goes: it was started at fromSeconds, and heardAtSeconds (when known) is
 * the point of the edit heard as its first sound came in. What came in before fromSeconds is
 * skipped; a take that came in later begins later. */
RustBuffer FN(voiceover_placement)(double from, RustBuffer heard_at, ST) {
    R r = r_open(heard_at);
    double heard = r_u8(&r) ? r_f64(&r) : from;
    r_end(&r);
    W w = {0};
    w_f64(&w, fmax(from, heard));
    w_f64(&w, fmax(0, from - heard));
    return w_done(&w);
}
