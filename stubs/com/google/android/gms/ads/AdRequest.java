// Stand-in for the mobile ads SDK: no ad server is reached and no ad is shown.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Returns an empty request; the SDK's builder carries options such as keywords into it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
