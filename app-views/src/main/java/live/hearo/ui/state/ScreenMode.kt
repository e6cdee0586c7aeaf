/*
 * Call window sizes that CallUIState switches between and publishes.
 */
package live.hearo.ui.state

enum class ScreenMode {
    FULL_WINDOW,
    MINI_WINDOW,
    SMALL_WINDOW
}
