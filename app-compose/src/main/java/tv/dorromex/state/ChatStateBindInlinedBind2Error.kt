/*
 * Supplies the lazily built message logged when decoding a Boolean fails.
 */
package tv.dorromex.state

val ChatStateBindInlinedBind2Error: () -> Any = run {
    val __serializer = Boolean::class
    return@run { -> "Unable to decode state value $__serializer" }
}
