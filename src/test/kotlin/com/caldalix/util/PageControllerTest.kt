/*
 * Plain JUnit tests, without Robolectric, of PageController's counting. The page starts at 1,
 * nextPage adds one and firstPage returns to 1. hasNextPage holds only while currentPage is below
 * totalPages.
 */
package com.caldalix.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PageControllerTest {
    @Test
    fun pagingStartsAtOneAndFirstPageGoesBack() {
        val pages = PageController()
        assertEquals(1, pages.currentPage)
        assertTrue(pages.isFirstPage)
        pages.nextPage()
        pages.nextPage()
        assertEquals(3, pages.currentPage)
        assertFalse(pages.isFirstPage)
        pages.firstPage()
        assertEquals(1, pages.currentPage)
        assertTrue(pages.isFirstPage)
    }

    @Test
    fun hasNextPageOnlyBeforeTheLastPage() {
        val pages = PageController()
        // With the default totalPages, page 1 already counts as the last; with 2 pages, only page
        // 1 has a next page.
        assertFalse(pages.hasNextPage())
        pages.totalPages = 2
        assertTrue(pages.hasNextPage())
        pages.nextPage()
        assertFalse(pages.hasNextPage())
    }
}
