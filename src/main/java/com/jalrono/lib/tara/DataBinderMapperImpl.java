// The data binding mapper of this module (what the data binding build step would generate): the
// binding class of its binding layout.
package com.jalrono.lib.tara;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrono.lib.tara.databinding.FragmentTaraDialogBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.fragment_tara_dialog ? new FragmentTaraDialogBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/fragment_tara_dialog_0".equals(tag) ? R.layout.fragment_tara_dialog : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
