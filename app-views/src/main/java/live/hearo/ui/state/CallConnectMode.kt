/*
 * Connection states that CallUIState stores and publishes for a call.
 */
package live.hearo.ui.state

enum class CallConnectMode {
    NOT_CONNECT,
    DISCONNECT,
    CONNECTED,
    CONNECTING
}
