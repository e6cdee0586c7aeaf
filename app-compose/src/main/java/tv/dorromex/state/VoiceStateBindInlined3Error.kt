/*
 * Builds the log message for a failed AppError decode, only when invoked.
 */
package tv.dorromex.state

import tv.dorromex.runtime.AppError

object VoiceStateBindInlined3Error : Function0<Any?> {
  public override operator fun invoke(): Any? = "Unable to decode state value ${AppError::class}"
}
