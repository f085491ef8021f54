package bussearch

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.bus.search.repo.BusSearchDao

/** The bus searches made so far, for the search form and the station search. */
class BusSearchRequestViewModel(val repository: BusSearchRequestRepository) : ViewModel() {

    fun getRecentSearches(limit: Int): LiveData<List<BusSearchRequest>> = repository.dao.getRecentSearches(limit)
}

class BusSearchRequestRepository(val dao: BusSearchDao)
