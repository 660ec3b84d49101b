package com.mx.welvilor.home

/**
 * A host activity that pages between screens (feed and publisher profile) and lets its fragments
 * pick the page.
 */
interface ITargetPageProvider {
    /** Moves the host to [page] now. */
    fun switchToPage(page: Int)

    /** Records [page] as the one the host shows next. */
    fun setTargetPage(page: Int)
}
