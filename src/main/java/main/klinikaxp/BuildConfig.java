package main.klinikaxp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
