// Stand-in for an AndroidX value holder (AndroidX is not served by any registry here).
package holder;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
