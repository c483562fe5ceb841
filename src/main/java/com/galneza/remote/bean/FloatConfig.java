package com.galneza.remote.bean;

/**
 * The float config: the floating button, the box, and the user-center html package.
 */
public class FloatConfig {
    public boolean showFloat;
    public boolean redPoint;
    public boolean redPointCount;
    public String htmlUrl;
    public String htmlMd5;
    public String logoUrl;
    public int leftPercent;
    public int topPercent;
    public int showDelay;

    public boolean isShowFloat() {
        return showFloat;
    }
}
