// Stand-in for AndroidX's TypefaceCompat (AndroidX is not served by any registry here); no job of this app uses it.
package typeface;

import shared.TypefaceHelper;

public final class TypefaceFactory {
    public static final TypefaceHelper impl = new TypefaceHelper();
}
