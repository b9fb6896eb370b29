/*
 * Holds a private static flag that starts as false; getEnvironment() returns it as it stands.
 */
package org.lorrilio.adcore.ads;

/**
 * Chooses the ad server: true the test one, false (the default) the distribution one.
 */
public final class LorrilioController {

    private static boolean testEnvironment = false;

    public static boolean getEnvironment() {

        return testEnvironment;
    }
}
