// Stand-in for xUtils' BitmapDisplayConfig: how an image was shown; it carries nothing here.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
