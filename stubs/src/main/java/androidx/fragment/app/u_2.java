// Stand-in for AndroidX's fragment manager listeners (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.fragment.app;

import java.util.ArrayList;

public final class u_2 {
    public final ArrayList<Object> m = new ArrayList<>();
}
