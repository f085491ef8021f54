// The data binding mapper of this module (what the data binding build step would generate): the
// module has no binding layouts of its own, so it maps nothing, as the adapters library's mapper.
package com.jalrono.lib.common;

public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
