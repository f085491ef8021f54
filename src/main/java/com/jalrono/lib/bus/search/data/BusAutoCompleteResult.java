/*
 * Serializable holder for a list of bus stations, marked by type with whether a search query
 * produced it.
 */
package com.jalrono.lib.bus.search.data;

import java.io.Serializable;
import java.util.List;

public class BusAutoCompleteResult implements Serializable
{
    public final String query;

    /**
     * 1 from the list-only constructor, which leaves query null; 2 when a query string is
     * supplied.
     */
    public final int type;

    public final List<BusStation> busStationList;

    public BusAutoCompleteResult(List busStationList)
    {
        this.type = 1;
        this.busStationList = busStationList;
        query = null;
    }

    public BusAutoCompleteResult(String query, List busStationList)
    {
        this.type = 2;
        this.query = query;
        this.busStationList = busStationList;
    }

}
