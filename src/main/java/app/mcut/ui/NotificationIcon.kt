/*
 * Draws an ImageVector into a square ARGB bitmap sized from 24dp and wraps it as an IconCompat.
 * The canvas is scaled from the vector's viewport to the bitmap, then the group tree is walked
 * recursively and every path is stroked in the text color, so fill colors are not used.
 */
package app.mcut.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorNode
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.core.graphics.drawable.IconCompat
import app.mcut.generated.Tokens

/**
 * Renders [vector] as a notification icon: every path is stroked, round-capped and at least 1px wide,
 * onto a 24dp bitmap of at least 24px.
 */
fun notificationIcon(context: Context, vector: ImageVector): IconCompat {
    val dp = 24
    // A density of 0.75 would give 18px, so the size is raised to 24px.
    val px = (dp * context.resources.displayMetrics.density).toInt().coerceAtLeast(dp)
    val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // A 24-unit viewport on a 72px bitmap gives a scale of 3, and stroke widths are scaled with
    // it.
    canvas.scale(px / vector.viewportWidth, px / vector.viewportHeight)

    fun draw(node: VectorNode) {
        when (node) {
            is VectorGroup -> node.forEach { draw(it) }
            is VectorPath -> {
                val path = PathParser().addPathNodes(node.pathData).toPath().asAndroidPath()
                canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    // The width is in viewport units, so a zero-width path is still drawn one unit
                    // wide.
                    strokeWidth = node.strokeLineWidth.coerceAtLeast(1f)
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    color = Tokens.Colors.textPrimary.toArgb()
                })
            }
        }
    }
    draw(vector.root)
    return IconCompat.createWithBitmap(bitmap)
}
