// Stand-in for the androidx data-binding runtime's DataBindingComponent: a small working replacement written from this app's calls.
package androidx.databinding;

/**
 * Marker for the component passed to binding constructors (the app defines none).
 */
public interface DataBindingComponent {
}
