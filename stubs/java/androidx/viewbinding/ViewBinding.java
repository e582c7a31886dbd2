// Stand-in for androidx.viewbinding (not served here): the generated binding classes' common type.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
