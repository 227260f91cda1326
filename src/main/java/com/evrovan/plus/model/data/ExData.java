/*
 * Flexible record for custom data: a type code, an id, a category, a page, a timestamp, an app
 * version, two open-ended maps, per-id durations and a label. toString prints only the type, id,
 * timestamp and app version, so log lines leave out the category, page, label and all the maps.
 */
package com.evrovan.plus.model.data;

import java.util.Map;

/**
 * 自定义数据对象
 */
public class ExData {
    public int type;                                //数据类型
    public String id;                               //关联ID
    public String category;                         //分类
    public String page;                             //页面名称
    public long timestamp;                          //时间戳
    public String appVersion;                       //应用版本
    /**
     * The wildcard value type lets callers pass maps with any value type, but values read back are
     * only known as Object.
     */
    public Map<String, ?> attributes;               //属性
    public Map<String, ?> properties;               //属性
    /**
     * Long keys map to Long values; the meaning of each side is set by whoever fills the map.
     */
    public Map<Long, Long> durations;
    public String label;                            //事件标签


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ExData$");
        builder.append(hashCode());

        builder.append("[type=");
        builder.append(type);
        builder.append("]");

        builder.append("[id=");
        builder.append(id);
        builder.append("]");

        builder.append("[ts=");
        builder.append(timestamp);
        builder.append("]");

        builder.append("[appVer=");
        builder.append(appVersion);
        builder.append("]");

        return builder.toString();
    }
}
