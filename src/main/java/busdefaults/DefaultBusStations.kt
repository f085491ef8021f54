package busdefaults

import com.jalrono.lib.bus.search.data.BusStation

/** The popular stations shown while the server can't be reached: none are known without it. */
object DefaultBusStations {
    @JvmField
    val stations: List<BusStation> = emptyList()
}
