/*
 * Adapts a per-record content-type lambda into an index lookup over a fixed list.
 */
package app.mcut.editor

import uniffi.mcut_ffi.TextPresetRecord

private class ItemContentTypeAt(
    private val contentType: (TextPresetRecord) -> Any?,
    private val items: List<TextPresetRecord>,
) : Function1<Int, Any?> {

    override fun invoke(i: Int): Any? = contentType(items[i])
}
