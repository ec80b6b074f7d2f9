/*
 * Plain data holder for the fields that vary between report records, one instance per event.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * 一条上报话单中随事件变化的字段
 */
public class ReportInfoBean {
    public String blockId;
    public String eventType;
    public String thirdPartySdkVersion;
    public String platform;
    public String aggrType;
}
