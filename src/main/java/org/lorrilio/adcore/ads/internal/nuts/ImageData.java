/*
 * Holds one image as a constant base64 string, to be decoded at run time instead of being shipped
 * as a resource file.
 */
package org.lorrilio.adcore.ads.internal.nuts;

/**
 * The rewarded video's countdown badge: a PNG in base64, a dark grey disc that keeps the white
 * digits readable.
 */
public final class ImageData {

    public static final String pngBase64 = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAo0lEQVR42u3aMRKAMAhE0dyJ+59NOxvHDBqQZbOZsf+vM5AxAo+ZHZ5vIB1vNBRmNboUkxWfjsgOT4X8HR+KqIoPQVTHLyFQ4j8h0OJfIVDj3YjWAPT4KaJL/CNCgEpAt/gbQoBKQNf4CyGAAAIIIIAArQH6FxJg0zuBrpSaTOw6G+IfLbYf7lKM1ykWHBQrJoolH8WalWLRTfPUgOKxB9JzmxNrLzvGM/WzrAAAAABJRU5ErkJggg==";
}
