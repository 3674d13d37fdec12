/*
 * Blending is done per channel in generate. Each channel is pulled out of both colours,
 * interpolated linearly by the clamped shade and packed back together. The setters return this so
 * that calls can be chained.
 */
package com.hrm.android.market.intro;

/**
 * Blends two colours: setFromColor(a).setToColor(b).setShade(f).generate() gives the colour f of
 * the way from a to b (0 gives a, 1 gives b), each ARGB channel blended on its own.
 */
public class ColorShades {

    private int fromColor;
    private int toColor;
    private float shade;

    public ColorShades setFromColor(int fromColor) {
        this.fromColor = fromColor;
        return this;
    }

    public ColorShades setToColor(int toColor) {
        this.toColor = toColor;
        return this;
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public ColorShades setShade(float shade) {
        this.shade = Math.max(0f, Math.min(1f, shade));
        return this;
    }

    public int generate() {
        // Each channel is shifted down and masked to 0..255; the mask gives the same result for >>
        // and >>>.
        int alpha = blend((fromColor >>> 24) & 0xff, (toColor >>> 24) & 0xff);
        int red = blend((fromColor >> 16) & 0xff, (toColor >> 16) & 0xff);
        int green = blend((fromColor >> 8) & 0xff, (toColor >> 8) & 0xff);
        int blue = blend(fromColor & 0xff, toColor & 0xff);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private int blend(int from, int to) {
        // Rounds to the nearest integer. For example, from 0 to 255 at shade 0.5 gives 127.5,
        // which rounds to 128.
        return Math.round(from + (to - from) * shade);
    }
}
