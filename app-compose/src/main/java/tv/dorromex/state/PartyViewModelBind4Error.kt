package tv.dorromex.state

/**
 * Supplies the message logged when a [PartyViewModel.party_leader] update cannot be decoded.
 */
public object PartyViewModelBind4Error : () -> Any {
    /**
     * Builds the diagnostic message for the rejected value.
     */
    override fun invoke() = "Unable to decode state value ${String::class}"
}
