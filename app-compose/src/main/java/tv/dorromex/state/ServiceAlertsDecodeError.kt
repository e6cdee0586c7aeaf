/*
 * Builds the error message for a service-alerts state value that fails to decode.
 */
package tv.dorromex.state

@Suppress("FunctionName")
fun ServiceAlertsDecodeError() = "Unable to decode state value ${Array<ServiceAlert>::class}"
