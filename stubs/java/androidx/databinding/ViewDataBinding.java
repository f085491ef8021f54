// Stand-in for the data binding runtime (androidx.databinding, not served): the base of the app's
// XxxBinding classes. It keeps the root view and remembers which binding belongs to which root.
package androidx.databinding;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {

    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        BINDINGS.put(root, this);
    }

    public View getRoot() {
        return root;
    }

    /** Applies the values set on the binding to its views at once. */
    public void executePendingBindings() {
        executeBindings();
    }

    /** Bindings that hold variables write them to their views here. */
    protected void executeBindings() {
    }

    static ViewDataBinding getBinding(View root) {
        return root == null ? null : BINDINGS.get(root);
    }
}
