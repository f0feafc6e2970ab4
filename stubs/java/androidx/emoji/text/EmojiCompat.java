// Stand-in for androidx.emoji.text.EmojiCompat (old androidx.emoji, superseded by emoji2): keeps the config, replaces no emoji.
package androidx.emoji.text;

public class EmojiCompat {

    private static volatile EmojiCompat sInstance;

    private final Config mConfig;

    private EmojiCompat(Config config) {
        mConfig = config;
    }

    // Creates the single instance on the first call; later calls return it unchanged
    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat(config);
                }
            }
        }
        return sInstance;
    }

    // Configuration handed to init
    public abstract static class Config {
    }
}
