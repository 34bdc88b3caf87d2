// Stand-in for an Android 16 class that Robolectric's wallpaper shadow names; SDK 35 lacks it, so WallpaperManager can't load without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
