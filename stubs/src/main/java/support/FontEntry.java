// Stand-in for AndroidX's FontsContractCompat.FontInfo (AndroidX is not served by any registry here); no job of this app makes one.
package support;

import android.net.Uri;

/** A font lookup's result code (0 is OK) and the font file's uri. */
public final class FontEntry {
    public final int resultCode;
    public final Uri uri;

    public FontEntry(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
