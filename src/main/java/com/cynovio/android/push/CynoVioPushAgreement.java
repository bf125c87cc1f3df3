/*
 * Immutable consent values built through Builder. The notification choice is fixed when the
 * builder is created, and the two advertisement choices are optional setters.
 */
package com.cynovio.android.push;

/**
 * The user's consent sent with the token: notifications, advertisements and night-time
 * advertisements. Both advertisement flags default to false.
 */
public class CynoVioPushAgreement {

    /**
     * Final, so a built agreement never changes.
     */
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    private CynoVioPushAgreement(Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public boolean isAllowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean isAllowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    /**
     * Notification consent is required up front.
     * newBuilder(true).setAllowAdvertisements(true).build() gives notifications true,
     * advertisements true and night advertisements false.
     */
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    /**
     * Its fields are mutable until build, which copies them.
     */
    public static class Builder {
        private final boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        private Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        /**
         * Returns the same builder so calls can be chained.
         */
        public Builder setAllowAdvertisements(boolean allow) {
            this.allowAdvertisements = allow;
            return this;
        }

        public Builder setAllowNightAdvertisements(boolean allow) {
            this.allowNightAdvertisements = allow;
            return this;
        }

        /**
         * Each call makes a new agreement with the current values; later setter calls do not
         * change agreements already built.
         */
        public CynoVioPushAgreement build() {
            return new CynoVioPushAgreement(this);
        }
    }
}
