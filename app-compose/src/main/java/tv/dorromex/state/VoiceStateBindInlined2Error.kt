/*
 * Builds the log message for a failed Boolean decode, only when the logger invokes it.
 */
package tv.dorromex.state

object VoiceStateBindInlined2Error : Function0<Any?> {
  public override operator fun invoke(): Any? = "Unable to decode state value ${Boolean::class.javaObjectType.kotlin}"
}
