// Stand-in for androidx.viewbinding (not served on Maven Central): what generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
