// Stand-in for the share library's PlatformShareUtil (sharing to WeChat, QQ and the others is a
// sign-in service, not rebuilt here): the text, title and link go to the platform's own share
// sheet, whichever the platforms asked for.
package org.platform.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class PlatformShareUtil {

    public static void shareContentPlatform(Activity activity, String content, String title, String targetUrl, UMImage image,
            SHARE_MEDIA[] platforms) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + "\n" + targetUrl);
        activity.startActivity(Intent.createChooser(share, title));
    }
}
