/*
 * Static helper that returns a fresh StringBuilder seeded with the given text.
 */
package app.hardware.parcel;

public final class ParcelUtils {
    /**
     * A builder that already holds the text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
