package org.lorrilio.unity.ads;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Mutable holder filled only through Builder. Fields start as null, an empty keyword set and
 * gender 0, which equals GENDER_UNKNOWN.
 */
public final class AdRequest {

    /**
     * Error code indicating an internal error.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    /**
     * Error code indicating that no ad was returned.
     */
    public static final int ERROR_CODE_NO_FILL = 1;

    /**
     * Error code indicating a network error.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /**
     * Error code indicating that the ad request was invalid.
     */
    public static final int ERROR_CODE_REQUEST_ERROR = 3;

    /**
     * Maximum content URL length.
     */
    public static final int MAX_CONTENT_URL_LENGTH = 512;

    /**
     * Constant for users known to be male. This value should be used with
     * {@link Builder#setGender}.
     */
    public static final int GENDER_MALE = 1;

    /**
     * Constant for users known to be female. This value should be used with
     * {@link Builder#setGender}.
     */
    public static final int GENDER_FEMALE = 2;

    /**
     * Constant for users with unknown gender. This value should be used with
     * {@link Builder#setGender}.
     */
    public static final int GENDER_UNKNOWN = 0;

    private Location location;
    private Set<String> keywords = new HashSet<String>();
    private Date birthday;
    private int gender;
    public Date getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Read-only view over the live set, so keywords added later through the builder show up here;
     * callers cannot add or remove.
     */
    public Set<String> getKeywords() {
        return Collections.unmodifiableSet(keywords);
    }

    /**
     * <p>Builder class for {@link AdRequest} objects.</p>
     */
    public static final class Builder {

        private AdRequest adRequest = new AdRequest();

        /**
         * Returns the one instance this builder holds, not a copy, so setters called after build
         * change that request, and every build returns the same object.
         */
        public final AdRequest build() {
            return adRequest;
        }

        /**
         * Stores any int without checking it; the GENDER_ constants are the expected values.
         */
        public final Builder setGender(int gender) {
            adRequest.gender = gender;
            return this;
        }

        public final Builder setLocation(Location location) {
            adRequest.location = location;
            return this;
        }

        public final Builder setBirthday(Date birthday) {
            adRequest.birthday = birthday;
            return this;
        }

        /**
         * Set semantics: a repeated keyword is kept once.
         */
        public final Builder addKeyword(String keyword) {
            adRequest.keywords.add(keyword);
            return this;
        }

    }

}
