// Stand-in for android.app.wallpaper.WallpaperDescription (SDK 36), which the host's WallpaperManager shadow names but SDK 35 lacks.
package android.app.wallpaper;

/** Only its name is needed: the host looks the shadow's methods up, and none of them runs at SDK 35. */
public final class WallpaperDescription {
}
