// Stand-in for the data binding runtime (androidx.databinding, not served): the component that a
// build would generate for binding adapters. The app has none, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
