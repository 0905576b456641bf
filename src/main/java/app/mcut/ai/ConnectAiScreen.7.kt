/*
 * Each helper just assigns its argument to the holder's value; in Compose, that write makes
 * composables reading the holder recompose.
 */
package app.mcut.ai

import androidx.compose.runtime.MutableState
import app.mcut.account.ServerApi

// Small state-setter helpers that write new values into the screen's MutableState holders.

private fun setText(state: MutableState<String>, value: String) { state.value = value }

private fun setConnections(state: MutableState<List<ServerApi.Connection>>, value: List<ServerApi.Connection>) { state.value = value }

private fun setConnection(state: MutableState<ServerApi.Connection?>, value: ServerApi.Connection?) { state.value = value }

private fun setFieldText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Null is stored as given, clearing the value.
 */
private fun setFieldValue(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * These remaining setters are public, so code outside this file can call them.
 */
fun setNewConnection(state: MutableState<ServerApi.NewConnection?>, value: ServerApi.NewConnection?) { state.value = value }

fun setMedia(state: MutableState<List<ServerApi.Media>>, value: List<ServerApi.Media>) { state.value = value }

fun setCheckedKeys(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }

/**
 * Same body as setCheckedKeys; the holder passed decides which set changes.
 */
fun setSelectedKeys(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
