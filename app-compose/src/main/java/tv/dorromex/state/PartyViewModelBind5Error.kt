package tv.dorromex.state

/**
 * Supplies the message logged when a [PartyViewModel.users] update cannot be decoded.
 */
public object PartyViewModelBind5Error : () -> Any {
    /**
     * Builds the diagnostic message describing the rejected payload.
     */
    override fun invoke() = "Unable to decode state value ${Array<PartyUser>::class}"
}
