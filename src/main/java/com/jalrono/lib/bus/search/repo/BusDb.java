package com.jalrono.lib.bus.search.repo;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * The bus searches' store. Its dates are kept as epoch milliseconds, turned into dates and back by
 * {@link DateConverters}.
 */
public abstract class BusDb
{
    public static class DateConverters
    {
        @TypeConverter
        public static Date fromTimestamp( Long value )
        {
            return value == null ? null : new Date( value );
        }

        @TypeConverter
        public static Long toTimestamp( Date date )
        {
            return date == null ? null : date.getTime();
        }
    }
}
