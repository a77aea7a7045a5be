package com.norbelor.game;

public final class BuildConfig {
}
