// The binding of layout/fragment_hotel_search_form.xml (what the data binding build step would
// generate): the home's hotel search form, its place, dates and guests rows, message and search button.
package com.jalrono.train.ixitrain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.FormData;

public class FragmentHotelSearchFormBinding extends ViewDataBinding {
    public final TextView etDestinationOrHotelName;
    public final TextView etDate;
    public final TextView etRooms;
    public final TextView tvMessage;
    public final Button btnSearch;
    private FormData formData;
    private String message;

    public FragmentHotelSearchFormBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        etDestinationOrHotelName = root.findViewById(R.id.et_destination_or_hotel_name);
        etDate = root.findViewById(R.id.et_date);
        etRooms = root.findViewById(R.id.et_rooms);
        tvMessage = root.findViewById(R.id.tv_message);
        btnSearch = root.findViewById(R.id.btn_search);
    }

    public static FragmentHotelSearchFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentHotelSearchFormBinding(null, inflater.inflate(R.layout.fragment_hotel_search_form, parent, attachToParent));
    }

    public FormData getFormData() {
        return formData;
    }

    /** The rows show the request's place (in its colour), dates and guests. */
    public void setFormData(FormData formData) {
        this.formData = formData;
        executeBindings();
    }

    public String getMessage() {
        return message;
    }

    /** A message shows under the rows; none hides it. */
    public void setMessage(String message) {
        this.message = message;
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        if (formData != null) {
            etDestinationOrHotelName.setText(formData.getLocation());
            etDestinationOrHotelName.setTextColor(formData.getTextColor());
            etDate.setText(formData.getDates());
            etRooms.setText(formData.getDetails());
        }
        tvMessage.setText(message);
        tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
