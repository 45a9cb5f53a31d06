package com.brareno.unity3d;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
