// Stand-in for org.solovyev.android.views.llm.LinearLayoutManager (android-linear-layout-manager),
// whose published build uses the old support library. The androidx LinearLayoutManager already
// measures wrap_content lists, which is what the original added.
package org.solovyev.android.views.llm;

import android.content.Context;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
