package com.caldalix.util;

/**
 * Paging state of a list: pages count from 1. Java, so that Kotlin callers can use both the
 * property form (currentPage, totalPages, isFirstPage) and the getter/setter form.
 */
public class PageController {

    private int currentPage = 1;
    private int totalPages = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /** Back to page 1, as before a refresh. */
    public void firstPage() {
        currentPage = 1;
    }

    public boolean isFirstPage() {
        return currentPage == 1;
    }

    public boolean hasNextPage() {
        return currentPage < totalPages;
    }

    public void nextPage() {
        currentPage++;
    }
}
