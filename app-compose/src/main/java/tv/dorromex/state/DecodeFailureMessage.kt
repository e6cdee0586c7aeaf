/*
 * Produces, on each call, a decode-failure message string naming Kotlin's Double class.
 */
package tv.dorromex.state

public object DecodeFailureMessage : () -> Any {
    override fun invoke() = "Unable to decode state value ${Double::class}"
}
