// Stand-in for Reyun's tracking SDK (com.reyun.tracking.sdk): the settings Tracking takes.
package com.reyun.tracking.sdk;

public class InitParameters {

    public String appKey;

    public String channelId;
}
