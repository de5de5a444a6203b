// Stand-in for the wallpaper's surface, which a WallpaperService.Engine has none of under Robolectric: registered in
// robolectric.properties, it gives every engine a BitmapSurfaceHolder, so the engine's own drawing loop runs here.
package wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return holder;
    }
}
