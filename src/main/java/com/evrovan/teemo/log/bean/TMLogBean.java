package com.evrovan.teemo.log.bean;

/** One queued log line: its level, the writer key (file name part), tag and text. */
public class TMLogBean {
    private final int level;
    private final String key;
    private final String tag;
    private final String msg;

    public TMLogBean(int level, String key, String tag, String msg) {
        this.level = level;
        this.key = key;
        this.tag = tag;
        this.msg = msg;
    }

    public int getLevel() { return level; }
    public String getKey() { return key; }
    public String getTag() { return tag; }
    public String getMsg() { return msg; }
}
