package app.mcut.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.SliderRange
import kotlin.comparisons.maxOf
import kotlin.comparisons.minOf

/** Carries the sheet's scrollable viewport cap from SheetPanel to the content filling it.
 *  `Dp.Infinity` is the unconfigured default. */
val LocalSheetContentMax: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { Dp.Infinity }

// Clamps the list height to the sheet's available content height minus the other content, but never below the minimum.
@Composable
fun sheetListHeight(most: Dp, others: Dp = 0.dp, least: Dp = Tokens.Size.sheetListMinHeight): Dp {
  val max = LocalSheetContentMax.current
  // With no limit provided, most is returned unchanged, even below least.
  if (max == Dp.Infinity) return most
  // The minimum wins over the cap: most 400.dp, max 300.dp, others 50.dp gives 250.dp, unless
  // least is larger.
  return maxOf(least, minOf(most, max - others))
}

// Keeps the range non-empty even when max does not exceed min.
val SliderRange.span: ClosedFloatingPointRange<Double>
  get() = min..maxOf(max, min + 0.01)
