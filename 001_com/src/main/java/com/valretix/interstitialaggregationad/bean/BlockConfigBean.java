/*
 * Holds one ad block's configuration, as Gson parses it from the JSON that AdInfoDB stores,
 * including its third-party platform list.
 */
package com.valretix.interstitialaggregationad.bean;

import java.util.List;

/**
 * 广告位配置：展示概率(百分比)、每日展示上限和第三方平台列表
 */
public class BlockConfigBean {
    public String blockId;
    public String rate;
    public String showLimit;
    public List<ThirdPartyInfoBean> configs;
}
