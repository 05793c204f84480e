// Stand-in for AndroidX's FontRequestEmojiCompatConfig (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.emoji2.text;

/** The config a FontRequestMetadataLoader loads the emoji font for. */
public class FontRequestEmojiCompatConfig {
}
