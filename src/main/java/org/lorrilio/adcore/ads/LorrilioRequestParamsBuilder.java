package org.lorrilio.adcore.ads;

/**
 * Extra request parameters handed to a rewarded video custom event.
 */
public final class LorrilioRequestParamsBuilder {
}
