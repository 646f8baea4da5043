// Stand-in for the ads SDK's AdRequest: holds the test device that a request names, nothing more.
package com.google.android.gms.ads;

public class AdRequest {
    final String testDevice;

    AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        private String testDevice;

        public Builder addTestDevice(String deviceId) {
            // Replaces any earlier device, while the SDK's builder keeps every device added.
            testDevice = deviceId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
