/*
 * A plain VideoView with only a Context constructor, so it can be built in code but not inflated
 * from XML.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view that RewardedAdActivity plays the ad's video in.
 */
public final class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {

        super(context);
    }
}
