// The data binding mapper of the app module (what the data binding build step would generate): the
// binding class of each of the app's binding layouts.
package com.jalrono.train.ixitrain;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityAadharLinkWebViewBinding;
import databinding.AadharLinkingBinding;

import java.util.HashMap;
import java.util.Map;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        TAGS.put("layout/aadhar_linking_0", R.layout.aadhar_linking);
        TAGS.put("layout/activity_aadhar_link_web_view_0", R.layout.activity_aadhar_link_web_view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.aadhar_linking) {
            return new AadharLinkingBinding(component, view);
        } else if (layoutId == R.layout.activity_aadhar_link_web_view) {
            return new ActivityAadharLinkWebViewBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = TAGS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
