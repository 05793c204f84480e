// Stand-in for AndroidX EmojiCompat's MetadataRepo (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.emoji2.text;

import android.graphics.Typeface;

/** The emoji typeface with its metadata. */
public final class MetadataRepo {
    public final Typeface typeface;
    public final Object metadata;

    public MetadataRepo(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
