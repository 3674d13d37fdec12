package com.hrm.android.market;

/**
 * Build constants, written by hand in place of the Gradle-generated class (this project builds
 * with Maven). Only the field the code reads is here. FLAVOR is "partnerflavor": that is the
 * literal ShowDetailHeaderFragment and OtherAudiosByDveloperFragment compare where the build had
 * put this constant in line.
 */
public final class BuildConfig {
    public static final String FLAVOR = "partnerflavor";
}
