// Stand-in for the AdMob SDK's AdRequest: keeps the targeted gender only; not the real SDK.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_FEMALE = 2;

    private final int gender;

    private AdRequest(int gender) {
        this.gender = gender;
    }

    public static final class Builder {
        private int gender;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(gender);
        }
    }
}
