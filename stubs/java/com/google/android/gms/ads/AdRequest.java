package com.google.android.gms.ads;

/**
 * Stand-in for an ad request: it carries nothing but the test devices it was built with.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The id is dropped here, whereas the library marks that device as a test device.
         */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
