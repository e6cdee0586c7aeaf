package tv.dorromex.state

// Log message for a bound state value that can't be decoded as a string array.
object RuntimeBindInlinedBind71 : () -> Any {
    /**
     * Builds the message on each call, appending the array class's string form.
     */
    override fun invoke(): Any = "Unable to decode state value " + Array<String>::class
}
