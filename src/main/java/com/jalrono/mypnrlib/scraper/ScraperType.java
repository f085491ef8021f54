/*
 * Scraper kind contract whose only member is toString, re-declared from Object.
 */
package com.jalrono.mypnrlib.scraper;

public interface ScraperType {
    @Override
    String toString();
}
