package tv.dorromex.state

/**
 * Supplies the message logged when a boolean state update cannot be decoded.
 */
public object PartyViewModelBind6Error : () -> Any {
    /**
     * Builds the diagnostic message for the rejected value.
     */
    override fun invoke() = "Unable to decode state value ${Boolean::class}"
}
