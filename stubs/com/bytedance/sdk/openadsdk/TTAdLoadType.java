// Stand-in for the ad SDK's load types (no ad service is reached here).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
