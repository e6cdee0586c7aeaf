/*
 * Two tabs; their declaration order is the page index TabPager uses.
 */
package tv.dorromex.state

enum class Tab {
    SERVICES,
    CHAT,
}
