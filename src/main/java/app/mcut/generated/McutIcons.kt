/*
 * Builds a fixed set of 24 by 24 stroked line icons from SVG-style path strings and looks them up
 * by string key. Each icon is a lazily initialized property whose delegate calls the private icon
 * helper on first read and then returns the cached ImageVector. Because named reads those
 * properties, the first lookup of a key also triggers that icon's build, and unknown keys yield
 * null. Every icon shares one stroke style: black, 1.8 wide, round caps and joins, no fill.
 */
package app.mcut.generated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * McutIcons — the UI line-icon set (stroke 1.8, 24 dp, round caps and joins).
 */
object McutIcons {

    /**
     * Matching is exact and case-sensitive, and keys equal the property names, so "alignRight"
     * resolves but "alignright" returns null. Reading a branch's property runs its lazy build, so
     * the first call for a key parses that icon's path data. A new icon needs both a property and
     * a branch here, or named cannot reach it.
     */
    fun named(name: String): ImageVector? = when (name) {
        "effects" -> effects
        "transition" -> transition
        "adjust" -> adjust
        "aspect" -> aspect
        "chroma" -> chroma
        "background" -> background
        "filter" -> filter
        "freeze" -> freeze
        "overlay" -> overlay
        "alignRight" -> alignRight
        "pencil" -> pencil
        "record" -> record
        "screen" -> screen
        "search" -> search
        "select" -> select
        "volume" -> volume
        "scissors" -> scissors
        "captions" -> captions
        "back" -> back
        "crop" -> crop
        "duck" -> duck
        "film" -> film
        "mask" -> mask
        "more" -> more
        "move" -> move
        "play" -> play
        "plus" -> plus
        "redo" -> redo
        "text" -> text
        "undo" -> undo
        "beats" -> beats
        "blend" -> blend
        "check" -> check
        "close" -> close
        "curve" -> curve
        "image" -> image
        "music" -> music
        "pause" -> pause
        "share" -> share
        "speed" -> speed
        "trash" -> trash
        "voice" -> voice
        "keyframe" -> keyframe
        "chevron" -> chevron
        "replace" -> replace
        "reverse" -> reverse
        "animation" -> animation
        "duplicate" -> duplicate
        "alignCenter" -> alignCenter
        "settings" -> settings
        "denoise" -> denoise
        "alignLeft" -> alignLeft
        "sparkles" -> sparkles
        else -> null
    }

    /**
     * The lazy delegate uses Kotlin's default synchronized mode, so concurrent first reads build
     * the icon once and later reads get the same instance; every property below follows this
     * pattern. Uppercase commands are absolute and lowercase ones are relative: "M13 7l4 4" draws
     * from (13,7) to (17,11).
     */
    val effects: ImageVector by lazy { icon("effects",
        "M4 20L15 9M13 7l4 4M17 3v3M15.5 4.5h3M20 9v2M19 10h2M8 4v2M7 5h2",
    ) }

    val transition: ImageVector by lazy { icon("transition",
        "M4 5l8 7-8 7zM20 5l-8 7 8 7z",
    ) }

    val adjust: ImageVector by lazy { icon("adjust",
        "M4 6h4M12 6h8M4 12h10M18 12h2M4 18h2M10 18h10M8 4v4M14 10v4M6 16v4",
    ) }

    val aspect: ImageVector by lazy { icon("aspect",
        "M4 8V5h3M17 5h3v3M20 16v3h-3M7 19H4v-3M8 9h8v6H8z",
    ) }

    val chroma: ImageVector by lazy { icon("chroma",
        "M12 3c3 4 6 7.5 6 11a6 6 0 0 1-12 0c0-3.5 3-7 6-11zM9 15a3 3 0 0 0 3 3",
    ) }

    val background: ImageVector by lazy { icon("background",
        "M4 4h16v16H4zM4 12h16M12 4v16",
    ) }

    /**
     * "a8 8 0 1 0 0 16" is a relative arc of radius 8 that ends 16 units below its start, so from
     * (12,4) it reaches (12,20). The second arc returns by 0,-16, and together they close a full
     * circle centred at (12,12).
     */
    val filter: ImageVector by lazy { icon("filter",
        "M12 4a8 8 0 1 0 0 16a8 8 0 1 0 0-16M12 4v16M12 9h7M12 14h7",
    ) }

    val freeze: ImageVector by lazy { icon("freeze",
        "M12 2v20M3.3 7l17.4 10M3.3 17l17.4-10M9 3.5l3 2.5 3-2.5M9 20.5l3-2.5 3 2.5M3 10.5l3.4-1.2-.6-3.6M21 13.5l-3.4 1.2.6 3.6M3 13.5l3.4 1.2-.6 3.6M21 10.5l-3.4-1.2.6-3.6",
    ) }

    val overlay: ImageVector by lazy { icon("overlay",
        "M4 5h16v14H4zM12 10h6v6h-6z",
    ) }

    val alignRight: ImageVector by lazy { icon("alignRight",
        "M4 6h16M10 10h10M4 14h16M10 18h10",
    ) }

    val pencil: ImageVector by lazy { icon("pencil",
        "M4 20h4L19 9l-4-4L4 16zM13.5 6.5l4 4",
    ) }

    /**
     * Both rings use the paired-arc circle form and share the centre (12,12): the outer ring
     * starts at x 3 with radius 9, and the inner ring starts at x 8.5 with radius 3.5.
     */
    val record: ImageVector by lazy { icon("record",
        "M3 12a9 9 0 1 0 18 0a9 9 0 1 0-18 0M8.5 12a3.5 3.5 0 1 0 7 0a3.5 3.5 0 1 0-7 0",
    ) }

    val screen: ImageVector by lazy { icon("screen",
        "M8 3h8a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H8a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2zM11 18h2M10 10.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0",
    ) }

    val search: ImageVector by lazy { icon("search",
        "M4 10.5a6.5 6.5 0 1 0 13 0a6.5 6.5 0 1 0-13 0M15.5 15.5L20 20",
    ) }

    val select: ImageVector by lazy { icon("select",
        "M5 4h11a1 1 0 0 1 1 1v11a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1zM8 10.5l2 2 3.5-4M20 8v11a1 1 0 0 1-1 1H8",
    ) }

    val volume: ImageVector by lazy { icon("volume",
        "M4 9.5h3.5L12 5.5v13l-4.5-4H4zM16 9a4.5 4.5 0 0 1 0 6M18.5 6.5a8 8 0 0 1 0 11",
    ) }

    /**
     * Under SVG path rules, coordinate pairs after a moveto with no new letter are implicit
     * linetos. So "M20 4 8.12 15.88" is a straight line from (20,4) to (8.12,15.88).
     */
    val scissors: ImageVector by lazy { icon("scissors",
        "M9 6a3 3 0 1 1-6 0a3 3 0 1 1 6 0zM9 18a3 3 0 1 1-6 0a3 3 0 1 1 6 0zM20 4 8.12 15.88M14.47 14.48 20 20M8.12 8.12 12 12",
    ) }

    val captions: ImageVector by lazy { icon("captions",
        "M5 5h14a2 2 0 0 1 2 2v10a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2zM7 15h4M13 15h4M7 11h10",
    ) }

    val back: ImageVector by lazy { icon("back",
        "M15 5l-7 7 7 7",
    ) }

    val crop: ImageVector by lazy { icon("crop",
        "M6 2v14a2 2 0 0 0 2 2h14M18 22V8a2 2 0 0 0-2-2H2",
    ) }

    val duck: ImageVector by lazy { icon("duck",
        "M4 7h16M4 12h7M15 12l2 3 3-6M4 17h9",
    ) }

    val film: ImageVector by lazy { icon("film",
        "M4 4h16a2 2 0 0 1 2 2v12a2 2 0 0 1-2 2H4a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2zM7 4v16M17 4v16M2 9h5M2 15h5M17 9h5M17 15h5",
    ) }

    val mask: ImageVector by lazy { icon("mask",
        "M5 4h14a1 1 0 0 1 1 1v14a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1zM8 12a4 4 0 1 0 8 0a4 4 0 1 0-8 0",
    ) }

    /**
     * Each "h.01" is a 0.01-long segment. With round caps and a 1.8 stroke, each renders as a dot
     * about 1.8 across, at x 5, 12 and 19.
     */
    val more: ImageVector by lazy { icon("more",
        "M5 12h.01M12 12h.01M19 12h.01",
    ) }

    val move: ImageVector by lazy { icon("move",
        "M8 7 3 12l5 5M16 7l5 5-5 5M3 12h18",
    ) }

    /**
     * The trailing z closes the path into the triangle (8,5.5), (8,18.5), (18.5,12). Since icon
     * passes no fill, the triangle shows only as an outline.
     */
    val play: ImageVector by lazy { icon("play",
        "M8 5.5v13l10.5-6.5z",
    ) }

    val plus: ImageVector by lazy { icon("plus",
        "M12 5v14M5 12h14",
    ) }

    val redo: ImageVector by lazy { icon("redo",
        "M15 14l5-5-5-5M20 9H9.5a5.5 5.5 0 0 0 0 11H13",
    ) }

    val text: ImageVector by lazy { icon("text",
        "M4 7V4h16v3M9 20h6M12 4v16",
    ) }

    val undo: ImageVector by lazy { icon("undo",
        "M9 14 4 9l5-5M4 9h10.5a5.5 5.5 0 0 1 0 11H11",
    ) }

    val beats: ImageVector by lazy { icon("beats",
        "M4 18V8M9 18V4M14 18v-7M19 18V9M3 21h18",
    ) }

    val blend: ImageVector by lazy { icon("blend",
        "M3 12a6 6 0 1 0 12 0a6 6 0 1 0-12 0M9 12a6 6 0 1 0 12 0a6 6 0 1 0-12 0",
    ) }

    val check: ImageVector by lazy { icon("check",
        "M5 12.5l4.5 4.5L19 7.5",
    ) }

    val close: ImageVector by lazy { icon("close",
        "M6 6l12 12M18 6 6 18",
    ) }

    val curve: ImageVector by lazy { icon("curve",
        "M3 17c3 0 4-10 9-10s6 10 9 10M3 21h18",
    ) }

    val image: ImageVector by lazy { icon("image",
        "M4 5h16v14H4zM4 16l5-5 4 4 2-2 5 5M15 9.5a1.5 1.5 0 1 0 3 0a1.5 1.5 0 1 0-3 0",
    ) }

    val music: ImageVector by lazy { icon("music",
        "M9 18V6l10-2v12M9 18a3 3 0 1 1-6 0a3 3 0 1 1 6 0M19 16a3 3 0 1 1-6 0a3 3 0 1 1 6 0",
    ) }

    val pause: ImageVector by lazy { icon("pause",
        "M8 5v14M16 5v14",
    ) }

    val share: ImageVector by lazy { icon("share",
        "M12 15V4M7.5 8.5 12 4l4.5 4.5M5 13v6h14v-6",
    ) }

    val speed: ImageVector by lazy { icon("speed",
        "M4.5 17A8.5 8.5 0 1 1 19.5 17M12 13.5l3.5-4.5",
    ) }

    val trash: ImageVector by lazy { icon("trash",
        "M3 6h18M8 6V4h8v2M19 6l-1 14H6L5 6",
    ) }

    val voice: ImageVector by lazy { icon("voice",
        "M9 5a3 3 0 0 1 6 0v6a3 3 0 0 1-6 0zM5 11a7 7 0 0 0 14 0M12 18v3M9 21h6",
    ) }

    val keyframe: ImageVector by lazy { icon("keyframe",
        "M12 3l8 9-8 9-8-9z",
    ) }

    /**
     * After "l6 6", the pair "-6 6" repeats the relative lineto. The path therefore runs (9,6) to
     * (15,12) to (9,18).
     */
    val chevron: ImageVector by lazy { icon("chevron",
        "M9 6l6 6-6 6",
    ) }

    val replace: ImageVector by lazy { icon("replace",
        "M4 8h12l-3-3M20 16H8l3 3",
    ) }

    val reverse: ImageVector by lazy { icon("reverse",
        "M9 7H5V3M5.5 7A8 8 0 1 1 4 12M12 8v4l3 2",
    ) }

    val animation: ImageVector by lazy { icon("animation",
        "M13 12a5 5 0 1 0 10 0a5 5 0 1 0-10 0M2 8h8M4 12h6M2 16h8",
    ) }

    val duplicate: ImageVector by lazy { icon("duplicate",
        "M8 8h11v11H8zM5 16V5h11",
    ) }

    val alignCenter: ImageVector by lazy { icon("alignCenter",
        "M4 6h16M7 10h10M4 14h16M7 18h10",
    ) }

    val settings: ImageVector by lazy { icon("settings",
        "M4 7h9M17 7h3M4 17h3M11 17h9M13 7a2 2 0 1 0 4 0a2 2 0 1 0-4 0M7 17a2 2 0 1 0 4 0a2 2 0 1 0-4 0",
    ) }

    val denoise: ImageVector by lazy { icon("denoise",
        "M3 12h2l2-5 3 10 3-12 3 9 2-2h3",
    ) }

    val alignLeft: ImageVector by lazy { icon("alignLeft",
        "M4 6h16M4 10h10M4 14h16M4 18h10",
    ) }

    val sparkles: ImageVector by lazy { icon("sparkles",
        "M12 3v4M12 17v4M3 12h4M17 12h4M6.5 6.5 9 9M15 15l2.5 2.5M17.5 6.5 15 9M9 15l-2.5 2.5",
    ) }

    /**
     * The builder's defaultWidth and defaultHeight are 24 dp, and the viewport is 24 by 24, so
     * path units map one to one onto dp at the default size. Drawn larger, the paths and the
     * stroke scale together: at 48 dp the 1.8 stroke becomes 3.6 dp. Every caller in this object
     * passes exactly one path string through the vararg.
     */
    private fun icon(name: String, vararg paths: String): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
            // Each string becomes its own path with identical stroke settings. If several strings
            // were passed, their paths would be added in argument order.
            for (p in paths) {
                // The stroke is centred on the path, so a 1.8 width reaches 0.9 past each side,
                // and round caps reach 0.9 past each endpoint. A line at coordinate 2, as in crop,
                // therefore paints from 1.1 to 2.9 and stays inside the viewport. With fill null,
                // closed shapes such as play's triangle or keyframe's diamond are outlines only.
                addPath(
                    pathData = addPathNodes(p),
                    fill = null,
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = 1.8f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round,
                )
            }
        }.build()
}
