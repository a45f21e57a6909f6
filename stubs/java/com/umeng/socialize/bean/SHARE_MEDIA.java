// Stand-in for umeng's SHARE_MEDIA (sharing is a sign-in service, not rebuilt here): the share
// platforms by name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, SMS
}
