package com.ai.appframe2.complex.center;

/**
 * @class desc The center (an env center id) and region (a region id) a call is bound to
 */
public class CenterInfo {
    private String center = null;
    private String region = null;

    public CenterInfo(String center, String region) {
        this.center = center;
        this.region = region;
    }

    public String getCenter() {
        return center;
    }

    public String getRegion() {
        return region;
    }
}
