/*
 * Callbacks for the stages of an ad's life, with load failures reported as a string.
 */
package org.lorrilio.unity.ads;

public interface UnityAdListener {

    public void onAdLoaded();

    public void onAdOpened();

    public void onAdClosed();

    public void onAdFailedToLoad(String errorString);

    public void onAdLeftApplication();

}
