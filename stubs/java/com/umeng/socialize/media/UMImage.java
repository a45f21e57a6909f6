// Stand-in for umeng's UMImage (sharing is a sign-in service, not rebuilt here): the image a
// share carries, by resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
