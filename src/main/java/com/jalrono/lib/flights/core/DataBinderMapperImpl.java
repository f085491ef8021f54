/*
 * Maps layout ids and tags to data bindings for this module and names three other mappers as its
 * dependencies. The layout table and tag map are filled with no entries, so both getDataBinder
 * overloads return null and getLayoutId returns 0 for any tag. Only the binding-id name table
 * holds entries.
 */
package com.jalrono.lib.flights.core;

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
  public static final SparseIntArray layoutTagIds;

  static {
    final SparseIntArray array = new SparseIntArray(0);
    layoutTagIds = array;
  }

  public DataBinderMapperImpl() {
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the base adapters mapper and the components and utils mappers as dependencies.
    final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.components.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.utils.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an absent key, so with the table as filled in the static
    // block the tag check below does not run.
    int localizedLayoutId = layoutTagIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag missing from the map gives 0, the same result as a null tag.
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Null or empty arrays return null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutTagIds.get(layoutId);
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
    // Ids 0 to 2 map to names; any other id gives null from SparseArray.get.
    return BrIdNameMap.brIdNames.get(id);
  }

  public static final class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  public static final class BrIdNameMap {
    public static final SparseArray<String> brIdNames = new SparseArray<String>(3);
    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "benefit");
      brIdNames.put(2, "config");
    }
  }
}
