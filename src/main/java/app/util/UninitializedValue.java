package app.util;

/**
 * Marks a Lazy whose value has not been computed yet, so that null can be cached as a real value.
 */
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
