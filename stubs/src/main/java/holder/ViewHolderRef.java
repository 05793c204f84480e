// Stand-in for an AndroidX value holder (AndroidX is not served by any registry here).
package holder;

public final class ViewHolderRef {
    public final Object value;

    public ViewHolderRef(Object value) {
        this.value = value;
    }
}
