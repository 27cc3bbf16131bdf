// Stand-in for the Umeng social share SDK, not the real SDK: the platforms a share can go to.
package com.umeng.socialize.bean;

/**
 * Eight platforms only; the Umeng SDK's enum lists more, such as DOUBAN and RENREN.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL, SINA, TENCENT
}
