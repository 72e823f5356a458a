// Stand-in for the androidx data-binding runtime's DataBindingUtil: a small working replacement written from this app's calls.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates bindings for layouts. A layout has a binding when the class
 * {@code <app package>.databinding.<CamelCaseLayoutName>BindingImpl} exists; otherwise these
 * methods return null (the view is still inflated and set).
 */
public class DataBindingUtil {

    /** The app sets no default component. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        View root = activity.getLayoutInflater().inflate(layoutId,
                (ViewGroup) activity.findViewById(android.R.id.content), false);
        activity.setContentView(root);
        return (T) ViewDataBinding.bind(getDefaultComponent(), root, layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }
}
