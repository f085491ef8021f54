package com.jalrono.lib.utils;

/**
 * Date settings shared by the search forms: the days by which a form's first date is moved from today.
 */
public final class DateConfig
{
    public static int dateOffset = 0;

    private DateConfig()
    {
    }
}
