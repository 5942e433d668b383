package android.app.wallpaper;

/**
 * Not the app's: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * methods it only uses on SDK 36, but the SDK 35 android-all jar served here lacks it, so without
 * this empty class WallpaperManager cannot even be loaded in a test.
 */
public final class WallpaperDescription {
}
