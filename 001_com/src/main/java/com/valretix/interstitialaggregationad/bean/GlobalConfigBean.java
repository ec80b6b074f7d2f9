/*
 * Carries the per-app global settings that AdInfoDB reads from and writes to the global config
 * table.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * 全局配置："0"表示只在WIFI下预加载；timeStamp为配置更新时间(毫秒)
 */
public class GlobalConfigBean {
    public String supportNetworkType;
    public String timeStamp;
}
