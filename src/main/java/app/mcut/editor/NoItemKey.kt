/*
 * A key function that ignores its argument and always returns null.
 */
package app.mcut.editor

private val NoItemKey: (Any?) -> Nothing? = { null }
