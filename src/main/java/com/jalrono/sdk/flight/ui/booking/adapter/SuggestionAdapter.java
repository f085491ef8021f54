/*
 * Feeds autocomplete suggestions from a map of KeyValue entries. The Filter keeps the entries
 * whose value starts with the typed text, ignoring case, and publishes them into filteredItems.
 * getCount, getItem and getView read only from filteredItems, so ArrayAdapter's own list, created
 * empty by the constructor, is never used. Selected key, selected value and label are plain fields
 * that this class only stores and returns.
 */
package com.jalrono.sdk.flight.ui.booking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.entity.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {

    public static final String TAG = SuggestionAdapter.class.getSimpleName();
    private ArrayList<KeyValue> filteredItems = new ArrayList<>();
    private HashMap<String, KeyValue> allItems;
    private String selectedKey;
    private String selectedValue;
    private String label;

    @Override
    public Object getItem(int position) {
        return getSuggestionAt(position);
    }

    public SuggestionAdapter(Context context, int resource, HashMap<String, KeyValue> items) {
        // No list is passed to super, so the inherited storage stays empty; the overridden
        // getCount and getItem supply the rows.
        super(context, resource);
        allItems = items;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    public KeyValue getSuggestionAt(int position) {
        return filteredItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        }

        TextView title = (TextView) view;
        title.setText(this.getSuggestionAt(position).getValue());

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<KeyValue> matches = new ArrayList<>();
                    // The map's values are scanned in its own iteration order, so matches come
                    // back unsorted. For example, "par" keeps both "Paris" and "Parma".
                    for (KeyValue keyValue : allItems.values()) {
                        if (keyValue.getValue().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            matches.add(keyValue);
                        }
                    }
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }
                // For a null constraint, values stay null and count stays 0. publishResults then
                // keeps the old suggestions but still invalidates the list.
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // A non-null result replaces the list even when it is empty, and an empty
                    // result then takes the invalidate path below.
                    filteredItems = (ArrayList<KeyValue>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The chosen entry's value, not its key, becomes the text put into the input.
                // Callers use getByKey to go from a key back to its entry.
                return (resultValue == null ? "" : ((KeyValue) resultValue).getValue());
            }
        };
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }
    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public KeyValue getByKey(String key) {
        // Looks up the full map and ignores the current filter.
        return allItems.get(key);
    }
}
