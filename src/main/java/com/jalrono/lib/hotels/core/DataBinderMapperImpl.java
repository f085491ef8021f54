/*
 * Data binding mapper for a module with no layouts of its own. The layout lookups are empty and
 * only BR id 0 is named, so every getDataBinder call returns null or throws, and getLayoutId
 * returns 0. Actual binding is left to the three mappers returned by collectDependencies.
 */
package com.jalrono.lib.hotels.core;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

@Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.components.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.utils.DataBinderMapperImpl());
    return result;
  }

@Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and this lookup is empty, so
    // localizedLayoutId is 0 for every id and the tag check is skipped.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

@Override
  public int getLayoutId(String key) {
    // A null key gives 0, the same value returned for a key that is not in the lookup.
    if(key == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(key);
    return tmpVal == null ? 0 : tmpVal;
  }

@Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null here, before views[0] would be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

@Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    return InnerBrLookup.sKeys.get(id);
  }

public static class InnerBrLookup {
    public static final SparseArray<String> sKeys;

    static {
      sKeys = new SparseArray<String>(1);

      sKeys.put(0, "_all");
    }

    private InnerBrLookup(){
    }
  }

public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys;

    static {
      // Created with no entries, so getLayoutId finds no key.
      sKeys = new HashMap<String, Integer>(0);

    }

    private InnerLayoutIdLookup(){
    }
  }

/**
 * Created empty, so lookups in both getDataBinder overloads find no entry.
 */
private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

}
