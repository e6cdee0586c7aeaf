/*
 * Builds a lazy log message for failed state decoding, naming the Video class.
 */
package tv.dorromex.state

object DecodeErrorMessage : () -> Any by { "Unable to decode state value ${Video::class}" }
