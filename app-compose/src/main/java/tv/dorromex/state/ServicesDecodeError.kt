/*
 * Builds the error message for a services state value that fails to decode.
 */
package tv.dorromex.state

@Suppress("FunctionName")
fun ServicesDecodeError() = "Unable to decode state value ${Array<Service>::class}"
