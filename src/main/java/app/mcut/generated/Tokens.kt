package app.mcut.generated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * MovieCut design tokens: colors, spacing, radii, sizes, opacity,
 * motion, fractions, strokes, type scale, timeline metrics and font sizes.
 */
internal object Tokens {
    object Colors {
        // Editor / control chrome.
        val background = Color(0xFF0B0C0E)
        val surface = Color(0xFF15171A)
        val surfaceRaised = Color(0xFF17191C)
        val controlFill = Color(0xFF2A2E34)
        /**
         * 0x8C is 140, and 140 / 255 ≈ 0.549.
         */
        val glass = Color(0x8C0B0C0E) // 0x0B0C0E at 55% alpha

        val border = Color(0xFF23262B)
        val borderStrong = Color(0xFF757A83)

        // Text, by rank.
        val textPrimary = Color(0xFFF3F4F6)
        val textSecondary = Color(0xFFC9CDD3)
        val textMuted = Color(0xFF9AA0A8)

        val accent = Color(0xFFCDFB45)
        /**
         * Same value as background. Each on-color here is a separate literal, so changing
         * background does not update it.
         */
        val onAccent = Color(0xFF0B0C0E)

        val danger = Color(0xFFFF453A)
        val warning = Color(0xFFFFB547)
        val onWarning = Color(0xFF0B0C0E)

        /**
         * Same literal as textPrimary.
         */
        val playhead = Color(0xFFF3F4F6)

        /**
         * 0xB3 is 179, and 179 / 255 ≈ 0.70, so this is the background at about 70% alpha. It is
         * darker than glass.
         */
        val scrim = Color(0xB30B0C0E)

        // Per-track colors.
        val trackText = Color(0xFF8B7CF6)
        val trackAudio = Color(0xFF4FD1C5)
        /**
         * Same literal as warning and not linked to it.
         */
        val trackOverlay = Color(0xFFFFB547)
        val trackEffect = Color(0xFFF472B6)

        // Annotation palette.
        val paletteRed = Color(0xFFFF453A)
        val paletteOrange = Color(0xFFFF9F0A)
        val paletteYellow = Color(0xFFFFD60A)
        val paletteGreen = Color(0xFF30D158)
        val paletteBlue = Color(0xFF0A84FF)
        val palettePurple = Color(0xFFBF5AF2)
        val paletteWhite = Color(0xFFFFFFFF)
        val paletteBlack = Color(0xFF000000)
        val paletteGray = Color(0xFF8E8E93)
    }

    object Spacing {
        val xs = 4.dp
        val sm = 8.dp
        val md = 12.dp
        val lg = 16.dp
        val xl = 24.dp
    }

    object Radius {
        val sm = 8.dp
        val md = 14.dp
        val lg = 22.dp
        val xl = 28.dp
        /**
         * 999 is far above half of any height in Size, so corners round into a full capsule.
         */
        val pill = 999.dp
    }

    object Size {
        val topBar = 52.dp
        val control = 36.dp
        val controlSm = 32.dp
        val controlLg = 44.dp
        val button = 48.dp
        val buttonLg = 56.dp
        val tapTarget = 48.dp
        val icon = 20.dp
        val iconSm = 16.dp
        val iconLg = 24.dp
        val iconXl = 28.dp
        val swatch = 30.dp
        val rowMinHeight = 52.dp
        val sheetMinHeight = 200.dp
        val sheetContentMinHeight = 56.dp
        val sheetListMinHeight = 120.dp
        val sheetKeyboardMinHeight = 140.dp
        val playheadTarget = 24.dp
        val grabberWidth = 36.dp
        val grabberHeight = 5.dp
        val swatchRing = 2.dp
        val swatchGap = 3.dp
        val iconRow = 18.dp
        val iconDock = 22.dp
        val sliderTrack = 4.dp
        val sliderThumb = 28.dp
        val sliderBubble = 56.dp
        val tileMinWidth = 72.dp
        val tileArtWidth = 64.dp
        val tileArtHeight = 48.dp
        val tileArtCompactWidth = 56.dp
        val tileArtCompactHeight = 38.dp
        val tileTitleWidth = 72.dp
        val tileTitleCompactWidth = 62.dp
        val tileTitleMinHeight = 28.dp
        val previewMinHeight = 160.dp
        val stepsMaxHeight = 200.dp
        val toolButtonMaxWidth = 72.dp
        val menuPreviewWidth = 240.dp
        val assistantMinHeight = 80.dp
        val assistantMaxHeight = 240.dp
        val listMaxHeight = 280.dp
        val historyMaxHeight = 320.dp
        val stackBelowWidth = 240.dp
        val toastMaxWidth = 200.dp
        val formatShape = 40.dp
        val formatTileMinHeight = 88.dp
        val tabUnderline = 2.dp
        val keyframeMarker = 10.dp
        val swipeToClose = 80.dp
    }

    /**
     * Named opacity values. Overlay scrims live in [Colors].
     */
    object Opacity {
        const val DISABLED = 0.40f
        const val DOT = 0.60f
        const val GRABBER = 0.50f // a sheet's drag grabber
        const val FAINT = 0.35f
        const val GLASS = 0.92f

        // Dim applied while a control is pressed.
        const val PRESSED = 0.60f
    }

    /**
     * Animation timings.
     */
    object Motion {
        /** `spring(response: 0.3, dampingFraction: 0.85)` on Compose's spring API. */
        const val SPRING_RESPONSE_MS = 300
        /**
         * SPRING_STIFFNESS below is derived from the 0.3 s response, not from SPRING_RESPONSE_MS:
         * 2π / 0.3 ≈ 20.94, squared ≈ 438.6. Change the response and that constant must be
         * recomputed by hand.
         */
        const val SPRING_DAMPING_RATIO = 0.85f

        /**
         * The same `response = 0.3` spelled as a physics stiffness, for
         * `spring(stiffness:)` — it reads omega squared, so
         * `(2π / 0.3)²`.
         */
        const val SPRING_STIFFNESS = 438.6f

        /** Only two durations. */
        const val DURATION_SHORT_MS = 150
        const val DURATION_MEDIUM_MS = 250
    }

    /**
     * Fixed slot fractions. Each named for the slot it sizes, not the
     * value — a designer wanting to nudge a layout can reason about
     * "value columns take 45%" rather than treating the number as a
     * magic byproduct.
     */
    object Fraction {
        /** Value column in a left-label / right-value row. */
        const val VALUE_SHARE = 0.45f
        const val SHRINK_TIME = 0.70f
        const val SHRINK_TITLE = 0.80f
        /** Each of two equal chips in a wrap-mode row. */
        const val SHRINK_CHIP = 0.50f

        /** Snap step of a slider, as a fraction of its full range. */
        const val SLIDER_SNAP = 0.015f
    }

    object Stroke {
        val hairline = 1.dp
        val regular = 1.5.dp
        val bold = 2.dp
    }

    /**
     * Type-scale multipliers, one per register: chrome (UI text,
     * captions, micro-labels) and app (the text you actually read).
     */
    object TypeScale {
        const val CHROME = 1.35f
        const val APP = 1.65f
    }

    object Timeline {
        val rulerHeight = 22.dp
        val mainTrackHeight = 56.dp
        val laneHeight = 24.dp
        val trackGap = 6.dp
        val clipGap = 2.dp
        val handleWidth = 10.dp
        val playheadWidth = 2.dp
        val transitionSize = 20.dp
        val transitionBar = 3.dp
        val dotSpacing = 12.dp
        val labelSpacing = 64.dp
        val bottomPadding = 8.dp
    }

    object FontSize {
        val body = 15.sp
        val label = 13.sp
        val caption = 11.sp
        val title = 17.sp
        val headline = 24.sp
        val wordmark = 28.sp
    }
}
