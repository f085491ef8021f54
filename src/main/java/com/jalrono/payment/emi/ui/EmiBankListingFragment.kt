/*
 * Shows a searchable, expandable list of EMI banks passed in through the fragment arguments.
 * newInstance stores the list in a Bundle, and onViewCreated reads it back and hands it to
 * BankAdapter inside a vertical RecyclerView. Every edit of the search field is pushed through the
 * adapter's BankFilter, which replaces the visible list and clears the expansion state, so the
 * list re-renders fully collapsed after each search. Expansion is tracked per adapter position in
 * a SparseBooleanArray that both the header click handler and onBindViewHolder read, so recycled
 * rows show the right state.
 */
package com.jalrono.payment.emi.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.emi.data.EmiBank

import views.ViewUtils

import databinding.FragmentEmiBankListingBinding
import databinding.ItemEmiBankBinding

class EmiBankListingFragment: BaseFragment() {
    private val cache = mutableMapOf<String, Any>()
    private lateinit var binding: FragmentEmiBankListingBinding

    companion object {
        val TAG = EmiBankListingFragment::class.java.canonicalName as String

        /**
         * The list is stored as a Serializable under "KEY_BANKS", the same key onViewCreated
         * reads; the parameter is an ArrayList, which the Bundle can hold as a Serializable.
         */
        fun newInstance(banks: ArrayList<EmiBank>) =
            EmiBankListingFragment().apply { arguments = Bundle().apply { putSerializable("KEY_BANKS", banks) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_emi_bank_listing, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold the list from newInstance, or the cast to ArrayList fails.
        val banks = arguments?.getSerializable("KEY_BANKS") as ArrayList<EmiBank>
        binding.bankList.run {
            adapter = BankAdapter(banks)
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
        binding.searchBar.searchInput.addTextChangedListener(object: TextWatcher {
            // Runs on every edit, including the one made by the clear button, so clearing filters
            // with an empty string, which every bank code contains, and swaps the clear button
            // back for the search icon.
            override fun afterTextChanged(string: Editable) {
                (binding.bankList.adapter as BankAdapter).getFilter().filter(string)
                if (string.isNotEmpty()) {
                    ViewUtils.setVisible(arrayOf<View>(binding.searchBar.clearButton), View.VISIBLE)
                    ViewUtils.setGone(binding.searchBar.searchIcon)
                } else {
                    ViewUtils.setGone(binding.searchBar.clearButton)
                    ViewUtils.setVisible(arrayOf<View>(binding.searchBar.searchIcon), View.VISIBLE)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.searchBar.clearButton.setOnClickListener { binding.searchBar.searchInput.setText("") }
    }

    inner class BankAdapter(val allBanks: List<EmiBank>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * Starts as the full list and is replaced by each filter result; getItemCount and binding
         * read this list, while filtering searches allBanks.
         */
        private var visibleBanks = allBanks
        /**
         * Keys are positions in visibleBanks; only the first row starts expanded, and a missing
         * key reads as false.
         */
        private val expandedItems = SparseBooleanArray(visibleBanks.size).apply { put(0, true) }
        private val bankFilter = BankFilter()
        override fun getItemCount() = visibleBanks.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bankHolder = holder as BankViewHolder
            // Rows are recycled, so the arrow rotation and the details visibility are reset here
            // from expandedItems rather than kept in the view.
            if (expandedItems[position]) {
                bankHolder.binding.arrow.rotation = 180f
                ViewUtils.setVisible(arrayOf<View>(bankHolder.binding.details), View.VISIBLE)
            } else {
                bankHolder.binding.arrow.rotation = 0f
                ViewUtils.setGone(bankHolder.binding.details)
            }
            bankHolder.binding.setBank(visibleBanks[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding: ItemEmiBankBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_emi_bank,
                parent,
                false)
            val viewHolder = BankViewHolder(binding)
            viewHolder.binding.header.setOnClickListener {
                // The position is read at click time because the holder may since have been
                // rebound to another row.
                val position = viewHolder.adapterPosition
                // Collapsing deletes the key instead of storing false, and expanding stores true;
                // the views are updated directly, without a rebind.
                if (expandedItems[position]) {
                    viewHolder.binding.arrow.rotation = 0f
                    expandedItems.delete(position)
                    ViewUtils.setGone(viewHolder.binding.details)
                } else {
                    viewHolder.binding.arrow.rotation = 180f
                    expandedItems.put(position, true)
                    ViewUtils.setVisible(arrayOf<View>(viewHolder.binding.details), View.VISIBLE)
                }
            }
            // Each row's emiView gets a callback built from this fragment.
            viewHolder.binding.emiView.callback = BankItemCallback(this@EmiBankListingFragment)
            return viewHolder
        }

        override fun getFilter(): Filter = bankFilter

        inner class BankViewHolder(val binding: ItemEmiBankBinding): RecyclerView.ViewHolder(binding.container)

        inner class BankFilter : Filter() {
            /**
             * Filter runs this step off the UI thread. A bank matches when its code contains the
             * upper-cased query, or when the query contains the code ignoring case; for example,
             * the code "HDFC" matches "hd" by the first test and "hdfc card" by the second, while
             * "icici" matches neither.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filteredList = arrayListOf<EmiBank>()
                allBanks.forEach {
                    if (it.bankCode.contains(constraint.toString().uppercase(), ignoreCase = false) ||
                        constraint.toString().contains(it.bankCode, ignoreCase = true)
                    ) {
                        filteredList.add(it)
                    }
                }
                return FilterResults().apply {
                    values = filteredList
                    count = filteredList.size
                }
            }
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Runs on the UI thread; clearing expandedItems keeps old flags from expanding
                // positions that now hold other banks.
                visibleBanks = results.values as List<EmiBank>
                expandedItems.clear()
                notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }
}
