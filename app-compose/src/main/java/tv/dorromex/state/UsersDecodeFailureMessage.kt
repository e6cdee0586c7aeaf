/*
 * Builds, when invoked, the log message for a failed users decode.
 */
package tv.dorromex.state

object UsersDecodeFailureMessage : () -> Any {
    override fun invoke() = "Unable to decode state value ${Array<User>::class}"
}
