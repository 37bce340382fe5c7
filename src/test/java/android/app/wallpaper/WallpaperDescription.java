package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its methods, and the SDK 35
 * android-all jar lacks it, so WallpaperManager cannot load without it. Never used.
 */
public final class WallpaperDescription {
}
