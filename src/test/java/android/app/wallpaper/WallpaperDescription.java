// Robolectric 4.18.1's wallpaper shadow names this SDK 36 class: this lets it load on SDK 35.
package android.app.wallpaper;

public class WallpaperDescription {}
