/*
 * Provides the same decode-failure message text as a reusable lambda.
 */
package tv.dorromex.state

val BindInlined4Log = { "Unable to decode state value ${String::class}" }
