/*
 * Small helpers: conditional Compose modifiers, Base64 conversions between strings and bytes added
 * to the `Base64` companion, and a lookup of the `ComponentActivity` behind a `Context`.
 */
@file:JvmName("UtilKt")

package tv.dorromex

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.ui.Modifier
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Appends [modifier] only when [value] holds
 */
fun Modifier.conditional(value: Boolean, modifier: Modifier.() -> Modifier) =
	if (value) then(Modifier.modifier()) else this

/**
 * When the value is not null it is passed to the builder already unwrapped. When it is null, the
 * receiver is returned unchanged.
 */
fun <T: Any> Modifier.conditional(value: T?, modifier: Modifier.(T) -> Modifier) =
	if (value != null) then(Modifier.modifier(value)) else this

@OptIn(ExperimentalEncodingApi::class)
fun Base64.encodeString(string: String) = Base64.Default.encode(string.encodeToByteArray())

@OptIn(ExperimentalEncodingApi::class)
fun Base64.encodeStringb(string: String) = Base64.Default.encode(string.encodeToByteArray()).encodeToByteArray()

/**
 * Throws IllegalArgumentException when the input is not valid Base64.
 */
@OptIn(ExperimentalEncodingApi::class)
fun Base64.decodeString(string: String) = Base64.Default.decode(string.encodeToByteArray()).decodeToString()

@OptIn(ExperimentalEncodingApi::class)
fun Base64.decodeStringb(string: String) = Base64.Default.decode(string.encodeToByteArray())

var Context.activity: ComponentActivity?
	get() {
		// Follows `baseContext` through nested `ContextWrapper`s until it finds a
		// `ComponentActivity`. It yields null for a plain `Context`. The setter is a private
		// no-op.
		if (this is ComponentActivity) {
			return this
		} else if (this is ContextWrapper) {
			return baseContext.activity
		} else return null
	}
	private set(_value) = Unit
