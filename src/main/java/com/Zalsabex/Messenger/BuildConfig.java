package com.Zalsabex.Messenger;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
