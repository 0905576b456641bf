/*
 * Pairs a toast's text with an optional icon.
 */
package app.mcut.editor

import androidx.compose.ui.graphics.vector.ImageVector

class Toast(val icon: ImageVector?, val text: String)
