/*
 * Turns a per-record key lambda into a lookup by list index.
 */
package app.mcut.editor

import uniffi.mcut_ffi.TextPresetRecord

private class ItemKeyAt(
    private val key: (TextPresetRecord) -> Any,
    private val items: List<TextPresetRecord>,
) : Function1<Int, Any?> {

    override fun invoke(i: Int): Any? = key(items[i])
}
