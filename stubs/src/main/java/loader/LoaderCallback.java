// Stand-in for AndroidX EmojiCompat's loader callback (AndroidX is not served by any registry here); no job of this app makes one.
package loader;

import androidx.emoji2.text.MetadataRepo;

import java.nio.MappedByteBuffer;

public interface LoaderCallback {
    void onLoaded(MetadataRepo metadata);

    void onFailed(Throwable throwable);

    /** The emoji metadata: here the mapped font data itself, read-only. */
    static Object readMetadata(MappedByteBuffer buffer) {
        return buffer.asReadOnlyBuffer();
    }
}
