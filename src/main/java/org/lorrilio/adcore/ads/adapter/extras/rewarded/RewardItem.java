/*
 * An immutable pair of reward type and amount, set once in the constructor and handed to
 * onRewarded callbacks. Nothing is checked, so a null type or a negative amount passes through.
 */
package org.lorrilio.adcore.ads.adapter.extras.rewarded;

/**
 * The reward for a watched video: its type and amount, as the ad gives them.
 */
public final class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {

        this.type = type;
        this.amount = amount;
    }

    public String getType() {

        return type;
    }

    public int getAmount() {

        return amount;
    }
}
