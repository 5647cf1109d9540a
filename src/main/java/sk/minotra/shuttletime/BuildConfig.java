package sk.minotra.shuttletime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
