package bussearch

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.lib.bus.search.data.BusStation

/** Bus stations, one a row by name; a tap hands the station on. */
class BusSearchResultAdapter(
    stations: List<BusStation>,
    private val onStationClick: (BusStation) -> Unit
) : RecyclerView.Adapter<BusSearchResultAdapter.ViewHolder>() {

    val items: MutableList<BusStation> = stations.toMutableList()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station = items[position]
        holder.text.text = station.name
        holder.itemView.setOnClickListener { onStationClick(station) }
    }

    override fun getItemCount(): Int = items.size
}
