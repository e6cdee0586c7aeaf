/*
 * Builds the error message for a list-items state value that fails to decode.
 */
package tv.dorromex.state

@Suppress("FunctionName")
fun ListItemsDecodeError() = "Unable to decode state value ${Array<ListItem>::class}"
