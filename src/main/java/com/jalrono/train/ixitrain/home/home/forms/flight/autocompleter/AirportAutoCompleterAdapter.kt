package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.lib.flights.core.search.data.FlightSearchRequest
import com.jalrono.lib.flights.entity.common.Airport
import com.jalrono.lib.utils.DateUtils
import com.jalrono.train.ixitrain.R

/**
 * The rows of the airport picker: section titles, recent searches, the row that looks for
 * airports near the user, and airports. A tap on a search, an airport or the nearby row is handed
 * on; a search or an airport picked closes the picker.
 */
class AirportAutoCompleterAdapter(
    private val items: List<Any>,
    private val listener: AirportAutoCompleterFragment.AirportSelectionListener,
    private val onNearbyRequested: () -> Unit
) : RecyclerView.Adapter<AirportAutoCompleterAdapter.RowHolder>() {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.text_view_airport_code)
        val name: TextView = view.findViewById(R.id.text_view_airport_name)
    }

    override fun getItemCount(): Int = items.size

    /** A pick closes the picker, which its screen opened on the back stack. */
    private fun close(row: View) {
        (row.context as? FragmentActivity)?.supportFragmentManager?.popBackStack()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.flight_search_airport, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickListener(null)
        holder.code.visibility = View.VISIBLE
        when (item) {
            is String -> {
                holder.code.visibility = View.GONE
                holder.name.text = item
            }
            is FlightSearchRequest -> {
                holder.code.text = item.departAirport.code + " - " + item.arriveAirport.code
                holder.name.text = DateUtils.dateToString(item.departDate, "E, dd MMM")
                holder.itemView.setOnClickListener { close(it); listener.onRecentSearchClick(item) }
            }
            is Airport -> {
                holder.code.text = item.code
                holder.name.text = if (item.cityName == null) item.name else item.cityName + ", " + item.name
                holder.itemView.setOnClickListener { close(it); listener.onAirportClick(item) }
            }
            is AirportAutoCompleterNearby -> {
                holder.code.visibility = View.GONE
                holder.name.setText(R.string.use_current_location)
                holder.itemView.setOnClickListener { onNearbyRequested() }
            }
        }
    }
}
