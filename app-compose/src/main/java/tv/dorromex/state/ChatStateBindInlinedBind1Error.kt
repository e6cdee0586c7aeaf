/*
 * Supplies the lazily built message logged when decoding an Array<Chat> fails.
 */
package tv.dorromex.state

val ChatStateBindInlinedBind1Error: () -> Any = run {
    val __serializer = Array<Chat>::class
    return@run { -> "Unable to decode state value $__serializer" }
}
