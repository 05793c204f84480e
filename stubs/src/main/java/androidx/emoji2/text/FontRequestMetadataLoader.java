// Stand-in for AndroidX EmojiCompat's font loader (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.emoji2.text;

import android.content.Context;

import loader.LoaderCallback;

import support.FontEntry;

/** Loads the emoji font for callback h; d_2 guards h. No font provider is present here. */
public final class FontRequestMetadataLoader {
    public final Context a;
    public final FontRequestEmojiCompatConfig c;
    public final Object d_2 = new Object();
    public LoaderCallback h;

    public FontRequestMetadataLoader(Context context, FontRequestEmojiCompatConfig config, LoaderCallback callback) {
        this.a = context;
        this.c = config;
        this.h = callback;
    }

    /** The font lookup: with no font provider installed the font is not found (result code 1). */
    public FontEntry c() {
        return new FontEntry(1, null);
    }

    /** Drops the callback once loading has ended. */
    public void b() {
        synchronized (d_2) {
            h = null;
        }
    }
}
