// Stand-in for AndroidX's ProcessLifecycleOwner (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.lifecycle;

/** a started and b resumed activity counts; c pause and d stop already sent; f the registry. */
public final class y_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final t_2 f = new t_2();
}
