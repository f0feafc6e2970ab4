// Stand-in for the Cast framework's com.google.android.gms.common.images.WebImage (Google Play
// services, not served on Maven Central): an image address.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
