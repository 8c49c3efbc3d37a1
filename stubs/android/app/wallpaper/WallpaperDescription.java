/*
 * Stand-in for the API 36 class android.app.wallpaper.WallpaperDescription, which android-all 15
 * lacks. Robolectric 4.18.1's WallpaperManager shadow names it in its fields, so without it
 * WallpaperManager.getInstance fails; it is on the test class path only and holds nothing.
 */
package android.app.wallpaper;

/**
 * The platform class carries a wallpaper's component, id and other details with a builder; this
 * body has no members at all.
 */
public class WallpaperDescription {
}
