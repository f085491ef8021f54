package bussearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.utils.DateUtils

/** Bus searches made before: the route, then the journey date; a tap hands the search on. */
class BusRecentSearchesAdapter(
    private val searches: List<BusSearchRequest>,
    private val onSearchClick: (BusSearchRequest) -> Unit
) : RecyclerView.Adapter<BusRecentSearchesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val route: TextView = view.findViewById(android.R.id.text1)
        val date: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val search = searches[position]
        holder.route.text = search.originBusStation.name + " - " + search.destinationBusStation.name
        holder.date.text = DateUtils.format(search.journeyDate, "E, dd MMM")
        holder.itemView.setOnClickListener { onSearchClick(search) }
    }

    override fun getItemCount(): Int = searches.size
}
