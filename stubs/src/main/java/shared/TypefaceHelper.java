// Stand-in for AndroidX's TypefaceCompat helpers (AndroidX is not served by any registry here); no job of this app uses them.
package shared;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Trace;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import support.FontEntry;

public class TypefaceHelper {
    public static void beginTrace(String name) {
        Trace.beginSection(name);
    }

    /** Maps the font file at uri read-only, or null when it can't be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream input = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = input.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (Exception e) {
            return null;
        }
    }

    /** The typeface of the first font, or null when there is none. */
    public Typeface createFromFontInfo(Context context, FontEntry[] fonts, int style) {
        if (fonts.length == 0 || fonts[0].uri == null || fonts[0].uri.getPath() == null) {
            return null;
        }
        return Typeface.create(Typeface.createFromFile(fonts[0].uri.getPath()), style);
    }
}
