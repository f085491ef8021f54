// Stand-in for the data binding runtime (androidx.databinding, not served): inflates a layout and
// hands its root view to the app's mappers (DataBinderMapperImpl), which create the XxxBinding
// class of that layout. The build step that would tag each binding layout's root "layout/<name>_0"
// is not run here, so a root without a tag gets that tag while its binding is created.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final DataBinderMapper MAPPER = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                       boolean attachToParent) {
        boolean attached = parent != null && attachToParent;
        int childrenBefore = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attached) {
            view = parent.getChildAt(childrenBefore);
        }
        return bind(view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tag = root.getTag();
        return tag instanceof String ? bind(root, MAPPER.getLayoutId((String) tag)) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        boolean tagged = root.getTag() == null;
        if (tagged) {
            root.setTag("layout/" + root.getResources().getResourceEntryName(layoutId) + "_0");
        }
        binding = (T) MAPPER.getDataBinder(null, root, layoutId);
        if (tagged) {
            root.setTag(null);
        }
        return binding;
    }
}
