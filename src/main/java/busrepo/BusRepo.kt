package busrepo

import com.jalrono.lib.bus.search.data.BusStation
import com.jalrono.lib.components.framework.Resource

/** Bus stations from the server: the popular ones and those matching a typed query. */
interface BusRepo {
    fun getPopularBusStations(): Resource<List<BusStation>>

    fun getAutoCompleterSearchResult(query: String): Resource<List<BusStation>>
}
