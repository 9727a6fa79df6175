/*
 * Mutable settings holder handed to each handler through setEntity and read back by it. The base
 * JSON becomes the starting record in getData, and the file directory locates track.log. Setters
 * store whatever they are given, with no checks.
 */
package com.dh.log.base.info;

public class DHInitEntity {
    /**
     * 上下文
     */
    private Object context;
    /**
     * 公共标签
     */
    private String tag = "";

    /**
     * log类型
     */
    private int loggerType = 0;
    /**
     * 错误处理方式
     */
    private int errorHandle;

    /**
     * Defaults to empty rather than null, so getLocalFilePath's null check passes and the path is
     * the separator plus track.log unless a directory is set.
     */
    private String fileDirectory = "";

    private String config;

    /**
     * The base record as a JSON string; getData parses a copy of it before writing the caller's
     * keys over it.
     */
    private String json;

    private String url;

    public String getBaseJson() {
        return json;
    }

    public String getConfig() {
        return config;
    }

    public Object getContext() {
        return context;
    }

    public int getErrorHandle() {
        return errorHandle;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public int getLoggerType() {
        return loggerType;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setBaseJson(String json) {
        this.json = json;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public void setErrorHandle(int errorHandle) {
        this.errorHandle = errorHandle;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public void setLoggerType(int loggerType) {
        this.loggerType = loggerType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
