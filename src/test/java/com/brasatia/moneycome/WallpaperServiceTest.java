/*
 * Runs each of the four wallpaper services through the framework's own engine attach, then
 * inspects what the engine changed: the flags and index held by the shared Utils application, the
 * saved preferences, the toast, and the private wallpaperUpdateTime due time. SERVICES and HOURS
 * are parallel, so index i pairs a service with its interval. Each test loops over all services in
 * one run, so state left by one pass carries into the next unless that pass resets it.
 */
package com.brasatia.moneycome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Calendar;

/** Each service is created by Robolectric and its engine attached the way the system attaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {

    private static final Class<?>[] SERVICES = {MyWallpaperService.class, MyWallpaperService2.class,
            MyWallpaperService3.class, MyWallpaperService4.class};
    private static final int[] HOURS = {4, 8, 24, 1};

    /**
     * The cast holds because the manifest names Utils as the application; the services change this
     * same object, so the test sees their writes.
     */
    private final Utils utils = (Utils) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            utils.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);

    private WallpaperService service(Class<?> type) {
        return (WallpaperService) Robolectric.setupService(type.asSubclass(WallpaperService.class));
    }

    /** Attaches an engine as the system's wallpaper manager does, and runs what it posts. */
    private WallpaperService.Engine attach(WallpaperService service, boolean preview) throws Exception {
        Binder binder = new Binder();
        // Only asBinder gets an answer; every other call the engine makes back to the system
        // returns null and does nothing.
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
                IWallpaperConnection.class.getClassLoader(), new Class<?>[] {IWallpaperConnection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);
        // The private wrapper's constructor is matched by its full parameter list, so a platform
        // whose signature differs fails here with NoSuchMethodException.
        Constructor<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")
                .getDeclaredConstructor(WallpaperService.class, WallpaperService.class, IWallpaperConnection.class,
                        IBinder.class, int.class, boolean.class, int.class, int.class, Rect.class, int.class,
                        int.class, WallpaperInfo.class);
        wrapper.setAccessible(true);
        Object engineWrapper = wrapper.newInstance(service, service, connection, new Binder(), 2013, preview,
                1080, 1920, new Rect(), 0, 1, null);
        // The wrapper only posts the attach; idling creates the engine and runs its first draw,
        // and mEngine stays null without it.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(engineWrapper, "mEngine");
    }

    private Calendar dueTime(WallpaperService service) {
        // Null until a non-preview attach starts the countdown.
        return ReflectionHelpers.getField(service, "wallpaperUpdateTime");
    }

    private void scroll(WallpaperService.Engine engine) {
        // An offset change is what makes the engine check the due time; the idle runs the draw it
        // posts.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 270, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applyingForRealFlipsTheFlagsAndStartsTheCountdown() throws Exception {
        for (int i = 0; i < SERVICES.length; i++) {
            prefs.edit().clear().commit();
            utils.setSET_FLAG(true);
            utils.setRESET_FLAG(false);
            WallpaperService service = service(SERVICES[i]);
            // Taken before the attach, so with a one-minute tolerance it matches a due time of now
            // plus HOURS[i], e.g. about a day ahead for MyWallpaperService3.
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.HOUR, HOURS[i]);
            attach(service, false);

            assertFalse(utils.isSET_FLAG());
            assertTrue(utils.isRESET_FLAG());
            assertFalse(prefs.getBoolean("SetWallpaperFlag", true));
            assertTrue(prefs.getBoolean("ReSetWallpaperFlag", false));
            assertEquals("Wallpaper is set successfully", ShadowToast.getTextOfLatestToast());
            assertEquals(expected.getTimeInMillis(), dueTime(service).getTimeInMillis(), 60_000);
        }
    }

    @Test
    public void aPreviewChangesNothing() throws Exception {
        // Nothing is reset between passes, so the checks on later services also confirm that
        // earlier previews left the defaults untouched.
        for (Class<?> type : SERVICES) {
            WallpaperService service = service(type);
            attach(service, true);
            assertTrue(utils.isSET_FLAG());
            assertFalse(utils.isRESET_FLAG());
            assertFalse(prefs.contains("SetWallpaperFlag"));
            assertNull(ShadowToast.getLatestToast());
            assertNull(dueTime(service));
            assertEquals(0, utils.getWallpaperID());
        }
    }

    @Test
    public void aScrollAfterTheIntervalShowsTheNextImageWrappingAfterTheTenth() throws Exception {
        for (Class<?> type : SERVICES) {
            prefs.edit().clear().commit();
            utils.setWallpaperID(9);
            WallpaperService service = service(type);
            WallpaperService.Engine engine = attach(service, false);
            // The first draw showed the tenth image; the first comes next.
            assertEquals(0, utils.getWallpaperID());

            scroll(engine);
            assertEquals(0, utils.getWallpaperID());

            // Moving the due time back 25 hours passes even the 24-hour interval, so every service
            // is due on the next scroll, which advances the index and restarts the countdown.
            dueTime(service).add(Calendar.HOUR, -25);
            scroll(engine);
            assertEquals(1, utils.getWallpaperID());
            assertTrue(dueTime(service).after(Calendar.getInstance()));
            // Only MyWallpaperService writes the new index to preferences; the others leave the
            // key absent.
            assertEquals(type == MyWallpaperService.class ? 1 : -1, prefs.getInt("wallpaperID", -1));

            // A preview opened beside the running wallpaper leaves its cycling alone.
            attach(service, true);
            dueTime(service).add(Calendar.HOUR, -25);
            scroll(engine);
            assertEquals(2, utils.getWallpaperID());
        }
    }

    @Test
    public void theImageOfTheIndexIsDrawnStretchedOverTheCanvas() throws Exception {
        for (Class<?> type : SERVICES) {
            // A preview attach keeps index 3, so drawImage uses the fourth image, R.drawable.four;
            // matching both far corners to its top-left pixel shows the image covers the whole 30
            // by 50 frame.
            utils.setWallpaperID(3);
            WallpaperService.Engine engine = attach(service(type), true);
            Bitmap frame = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
            ReflectionHelpers.callInstanceMethod(engine, "drawImage", ClassParameter.from(Canvas.class, new Canvas(frame)));

            int colour = BitmapFactory.decodeResource(utils.getResources(), R.drawable.four).getPixel(0, 0);
            assertEquals(colour, frame.getPixel(0, 0));
            assertEquals(colour, frame.getPixel(29, 49));
        }
    }

    @Test
    public void destroyingTheServiceDropsItsPendingDraws() throws Exception {
        for (Class<?> type : SERVICES) {
            utils.setWallpaperID(0);
            WallpaperService service = service(type);
            WallpaperService.Engine engine = attach(service, false);
            dueTime(service).add(Calendar.HOUR, -25);
            // Without idling here the due draw stays queued; destroying first must discard it, so
            // the index stays at the 1 left by the attach draw instead of reaching 2.
            engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 270, 0);
            service.onDestroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, utils.getWallpaperID());
        }
    }
}
