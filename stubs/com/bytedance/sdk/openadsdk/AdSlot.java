// Stand-in for the ad SDK's ad request (no ad service is reached here): holds what was asked for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int width;
    private int height;
    private TTAdLoadType loadType;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            slot.loadType = loadType;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
