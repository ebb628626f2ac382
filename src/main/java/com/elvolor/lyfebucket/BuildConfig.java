package com.elvolor.lyfebucket;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
