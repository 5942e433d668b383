/*
 * Plays the part of the system's live-wallpaper preview screen in tests. answer reads the
 * component from the preview intent, brings up its service and engine through show, grants the
 * needed permission and makes that component the current wallpaper before reporting success. The
 * engine shown is kept in one static field shared by all callers. shownColor therefore reads
 * whichever engine the latest show or answer produced, and one of them must have run first.
 */
package com.tallatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The system's live-wallpaper preview (ACTION_CHANGE_LIVE_WALLPAPER): it creates the wallpaper
 * service named by the intent and the engine it makes, shows that engine, then the user sets it:
 * it becomes the current wallpaper (WallpaperManager.getWallpaperInfo() names it) and the preview
 * answers RESULT_OK.
 */
public final class LiveWallpaperPreview implements AppHost.SystemPart {
    /** The engine of the wallpaper the system shows, or null before any preview. */
    public static WallpaperService.Engine engine;

    @Override
    public Instrumentation.ActivityResult answer(Intent intent) throws Exception {
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        show(component);
        Application app = RuntimeEnvironment.getApplication();
        // setWallpaperComponent needs this permission, so it is granted to the application's
        // shadow just before the call.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(component);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
    }

    /** Creates the wallpaper service and its engine, as the system binds it, and shows it. */
    public static WallpaperService.Engine show(ComponentName component) throws Exception {
        Class<? extends WallpaperService> cls = Class.forName(component.getClassName()).asSubclass(WallpaperService.class);
        WallpaperService service = Robolectric.buildService(cls,
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(component)).create().get();
        engine = service.onCreateEngine();
        // The callbacks come in the order the framework delivers them to a newly bound engine:
        // created, surface created, then visible.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The colour the shown engine fills the screen with. */
    public static int shownColor() throws Exception {
        // The renderer sits in a private field named renderer and is read by reflection.
        // getDeclaredField looks only at the engine's own class, not its superclasses, so a
        // missing field throws NoSuchFieldException. With no engine shown yet, engine is null and
        // this line throws.
        Field field = engine.getClass().getDeclaredField("renderer");
        field.setAccessible(true);
        return ((Cocos2dxRenderer) field.get(engine)).getFillColor();
    }
}
