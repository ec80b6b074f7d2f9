/*
 * Describes one third-party platform entry inside a block's configuration; AdInfoDB's Gson
 * instance is built to exclude basePlatform, so only the string fields round-trip through the
 * stored JSON.
 */
package com.valretix.interstitialaggregationad.bean;

import com.valretix.interstitialaggregationad.platform.BasePlatform;

/**
 * 广告位下一个第三方平台的配置；字段名即服务器JSON的键，basePlatform不参与序列化
 */
public class ThirdPartyInfoBean {
    public String thirdPartyName;
    public String thirdPartyAppkey;
    public String thirdPartyBlockId;
    public String thirdPartyAppsecret;
    // 平台权重，小数字符串
    public String rate;
    public BasePlatform basePlatform;
}
