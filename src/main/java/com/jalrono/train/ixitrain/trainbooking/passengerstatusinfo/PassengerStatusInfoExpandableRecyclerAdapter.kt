/*
 * Shows passenger status rows, with at most one row expanded at a time. Each bound row looks up
 * the title and detail entries whose passengerKey equals the adapter's passengerKey. It always
 * shows the title text and shows the detail text only while the row is expanded. A tap runs the
 * toggle lambda, which updates the shared expandedPosition and asks RecyclerView to rebind the
 * affected rows, so onBindViewHolder redraws their state.
 */
package com.jalrono.train.ixitrain.trainbooking.passengerstatusinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.train.ixitrain.R
import databinding.ItemViewPassengerStatusInfoBinding
import passengerinfo.PassengerStatusInfo

class PassengerStatusInfoExpandableRecyclerAdapter(
    list: List<PassengerStatusInfo.Row>,
    var passengerKey: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter.
     */
    private val dataList =
        ArrayList<PassengerStatusInfo.Row>(list)
    /**
     * -1 means no row is expanded.
     */
    private var expandedPosition = -1

    /**
     * Tapping another row expands it and rebinds the old row so it collapses, while tapping the
     * expanded row collapses it. For example, with row 2 expanded, a tap on row 5 sets prev=2 and
     * rebinds rows 2 and 5.
     */
    private val toggle = { position: Int ->
        if (expandedPosition != position) {
            val prev: Int = expandedPosition
            expandedPosition = position
            // Close previous expandedPosition if any
            notifyItemChanged(prev)
        } else {
            expandedPosition = -1
        }
        notifyItemChanged(position)
    }

    class ItemViewHolder(val binding: ItemViewPassengerStatusInfoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        val data = dataList[position]

        /**
         * The lookup is null when no entry matches, which leaves that text null.
         */
        val liteSeatListData = data.titles.find {
            it.passengerKey == passengerKey
        }
        val seatListData = data.details.find {
            it.passengerKey == passengerKey
        }

        val seat = liteSeatListData?.text
        val meal = seatListData?.text


        val isExpanded = expandedPosition != -1 && position == expandedPosition
        if (isExpanded) {
            itemViewHolder.binding.tvDetails.visibility = View.VISIBLE
            itemViewHolder.binding.ivArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    itemViewHolder.itemView.context,
                    R.drawable.ic_arrow_up
                )
            )
        } else {
            itemViewHolder.binding.tvDetails.visibility = View.GONE
            itemViewHolder.binding.ivArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    itemViewHolder.itemView.context,
                    R.drawable.ic_arrow_down
                )
            )
        }

        itemViewHolder.binding.tvTitle.text = (seat)
        itemViewHolder.binding.tvDetails.text = (meal)

        holder.itemView.setOnClickListener {
            toggle(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemViewPassengerStatusInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun getItemCount(): Int = dataList.size
}
