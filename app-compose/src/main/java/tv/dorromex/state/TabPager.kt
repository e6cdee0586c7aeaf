/*
 * A pager with exactly two pages, starting on page 0, that maps the current page to its Tab.
 */
package tv.dorromex.state

import androidx.compose.foundation.pager.PagerState

class TabPager : PagerState(0, 0f) {
    val current
        get() = Tab.entries[currentPage]

    override val pageCount: Int
        get() = 2
}
