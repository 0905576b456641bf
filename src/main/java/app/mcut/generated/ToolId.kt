/*
 * Enumerates the editing tools, pairing each with a dotted id, an operation name, a string
 * resource for its title, an icon key, an optional toolbar value and the clip kinds it applies to.
 * Every entry's values are fixed at compile time, and the companion's fromId is the only lookup,
 * mapping a dotted id back to its entry. Several entries share an icon key, such as "text",
 * "move", "volume", "blend" and "keyframe", so icon cannot tell tools apart, while id holds a
 * different value in each entry.
 */
package app.mcut.generated

import androidx.annotation.StringRes
import app.mcut.R

/**
 * Across all entries toolbar is "root", "clip" or null; every entry with toolbar "root" has an
 * empty clipKinds list, as do AddClip and RenameProject.
 */
enum class ToolId(
    val id: String,
    val op: String,
    @StringRes val titleRes: Int,
    val icon: String,
    val toolbar: String?,
    val clipKinds: List<String>,
) {
    AddMedia("media.add", "add_media", R.string.op_add_media, "plus", "root", listOf()),
    AddClip("clip.add", "add_clip", R.string.op_add_clip, "film", null, listOf()),
    Split("clip.split", "split", R.string.op_split, "scissors", "clip", listOf("video", "image", "audio", "text")),
    Trim("clip.trim", "trim", R.string.op_trim, "crop", null, listOf("video", "image", "audio", "text")),
    Move("clip.move", "move", R.string.op_move, "move", null, listOf("video", "image", "audio", "text")),
    Delete("clip.delete", "delete", R.string.op_delete, "trash", "clip", listOf("video", "image", "audio", "text")),
    AddText("text.add", "add_text", R.string.op_add_text, "text", "root", listOf()),
    SetTransition("clip.transition", "set_transition", R.string.op_set_transition, "transition", "clip", listOf("video", "image")),
    RenameProject("project.rename", "rename_project", R.string.op_rename_project, "text", null, listOf()),
    Duplicate("clip.duplicate", "duplicate", R.string.op_duplicate, "duplicate", "clip", listOf("video", "image", "audio", "text")),
    SetSpeed("clip.speed", "set_speed", R.string.op_set_speed, "speed", "clip", listOf("video", "audio")),
    SetVolume("clip.volume", "set_volume", R.string.op_set_volume, "volume", "clip", listOf("video", "audio")),
    SetFade("clip.fade", "set_fade", R.string.op_set_fade, "volume", null, listOf("video", "audio")),
    AddOverlay("overlay.add", "add_overlay", R.string.op_add_overlay, "overlay", "root", listOf()),
    AddMusic("audio.add", "add_music", R.string.op_add_music, "music", "root", listOf()),
    SetText("text.edit", "set_text", R.string.op_set_text, "pencil", "clip", listOf("text")),
    SetTextStyle("text.style", "set_text_style", R.string.op_set_text_style, "text", null, listOf("text")),
    SetTransform("clip.transform", "set_transform", R.string.op_set_transform, "move", null, listOf("video", "image", "text")),
    SetAspect("project.aspect", "set_aspect", R.string.op_set_aspect, "aspect", "root", listOf()),
    SetBackground("project.background", "set_background", R.string.op_set_background, "background", "root", listOf()),
    SetFilter("clip.filter", "set_filter", R.string.op_set_filter, "filter", "clip", listOf("video", "image")),
    SetAdjust("clip.adjust", "set_adjust", R.string.op_set_adjust, "adjust", "clip", listOf("video", "image")),
    SetAnimation("clip.animation", "set_animation", R.string.op_set_animation, "animation", "clip", listOf("video", "image", "text")),
    SetBlend("clip.blend", "set_blend", R.string.op_set_blend, "blend", "clip", listOf("video", "image", "text")),
    SetOpacity("clip.opacity", "set_opacity", R.string.op_set_opacity, "blend", null, listOf("video", "image", "text")),
    Freeze("clip.freeze", "freeze", R.string.op_freeze, "freeze", "clip", listOf("video")),
    SetKeyframe("clip.keyframe", "set_keyframe", R.string.op_set_keyframe, "keyframe", null, listOf("video", "image", "text")),
    RemoveKeyframe("clip.unkeyframe", "remove_keyframe", R.string.op_remove_keyframe, "keyframe", null, listOf("video", "image", "text")),
    AddCaptions("captions.add", "add_captions", R.string.op_add_captions, "captions", "root", listOf()),
    SetCaptionStyle("captions.style", "set_caption_style", R.string.op_set_caption_style, "captions", null, listOf("text")),
    AddEffect("effect.add", "add_effect", R.string.op_add_effect, "effects", "root", listOf()),
    /**
     * SetEffect is the only entry whose clipKinds lists the "effect" kind, which no other entry
     * names.
     */
    SetEffect("effect.edit", "set_effect", R.string.op_set_effect, "effects", "clip", listOf("effect")),
    SetMask("clip.mask", "set_mask", R.string.op_set_mask, "mask", "clip", listOf("video", "image")),
    SetChromaKey("clip.chroma", "set_chroma_key", R.string.op_set_chroma_key, "chroma", "clip", listOf("video", "image")),
    SetVoiceEffect("clip.voice", "set_voice_effect", R.string.op_set_voice_effect, "voice", "clip", listOf("video", "audio")),
    SetDucking("clip.duck", "set_ducking", R.string.op_set_ducking, "duck", "clip", listOf("audio")),
    SetNoiseReduction(
        "clip.denoise",
        "set_noise_reduction",
        R.string.op_set_noise_reduction,
        "denoise",
        "clip",
        listOf("video", "audio"),
    ),
    SetBeats("clip.beats", "set_beats", R.string.op_set_beats, "beats", "clip", listOf("audio")),
    /**
     * This id is camel-cased, and fromId compares with ==, which is case-sensitive, so a caller
     * must pass "clip.speedCurve" exactly; "clip.speedcurve" returns null.
     */
    SetSpeedCurve("clip.speedCurve", "set_speed_curve", R.string.op_set_speed_curve, "curve", "clip", listOf("video", "audio")),
    SetReverse("clip.reverse", "set_reverse", R.string.op_set_reverse, "reverse", "clip", listOf("video", "audio")),
    /**
     * The semicolon closes the entry list and is required before the companion object that
     * follows.
     */
    ReplaceMedia("clip.replace", "replace_media", R.string.op_replace_media, "replace", "clip", listOf("video", "image"));

    companion object {
        /**
         * Scans entries in declaration order comparing only id, so fromId("clip.split") returns
         * Split while fromId("split"), the op value, returns null; because no two entries share an
         * id, the first match is the only match. Each call walks the entries linearly.
         */
        fun fromId(id: String): ToolId? = entries.firstOrNull { it.id == id }
    }
}
