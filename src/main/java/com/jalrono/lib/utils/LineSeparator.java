/*
 * Holds the platform line separator, read once from the line.separator property.
 */
package com.jalrono.lib.utils;

public final class LineSeparator {
    public static final String SEPARATOR = System.getProperty("line.separator");
}
