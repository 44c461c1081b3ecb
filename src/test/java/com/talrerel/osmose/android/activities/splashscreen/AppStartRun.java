package com.talrerel.osmose.android.activities.splashscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.HomeActivity;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start as a person sees it: launches the manifest's launcher activity, lets its real
 * start run against the cache service and the content server's stand-in (started on localhost, the
 * app's server setting pointed at it), follows it past home into the first catalog's categories
 * and the first category's furnitures in the catalog screen, opens the first furniture's datasheet,
 * adds the furniture with its add button into the 3D screen (the scene on the headless backend; in the
 * screenshot generator's build, its tools panel opened from the screen's button), and saves a
 * PNG of each screen it reaches into the folder named by the system property app.screens
 * (target/screens by default). Credentials, when the start asks for them, come from the system
 * properties app.login and app.password; without them the run ends on the credentials screen.
 * Run with: mvn -B test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {
    private static final int MAX_SCREENS = 12;
    private final File folder = new File(System.getProperty("app.screens", "target/screens"));
    private int saved;

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent serviceIntent = new Intent(app, CacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CacheService.class),
                Robolectric.buildService(CacheService.class, serviceIntent).create().get().onBind(serviceIntent));
        folder.mkdirs();
        Api.setServerUrl(ContentServer.start(0));
        try {
            run(app);
        } finally {
            ContentServer.stop();
            System.out.println("Screens saved in " + folder.getAbsolutePath());
        }
    }

    private void run(final Application app) throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null && saved < MAX_SCREENS) {
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            final Activity activity = controller.get();
            settle();
            if (activity instanceof SplashScreenActivity) {
                runSplashScreen((SplashScreenActivity) activity);
            }
            if (activity instanceof CatalogActivity) {
                waitForList(activity, R.id.recycler);
            }
            save(activity);
            if (activity instanceof HomeActivity) {
                runHome((HomeActivity) activity);
            }
            if (activity instanceof CatalogActivity) {
                runCatalog((CatalogActivity) activity);
            }
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Answers the start screen as a person would, saving each of its states. */
    private void runSplashScreen(final SplashScreenActivity splash) throws IOException, InterruptedException {
        SplashScreenActivity.SplashScreenState shown = null;
        while (saved < MAX_SCREENS && splash.getState() != shown) {
            shown = splash.getState();
            save(splash);
            switch (shown) {
                case WAITING_CREDENTIALS:
                    final String login = System.getProperty("app.login", "");
                    if (login.isEmpty()) return;
                    ((EditText) splash.findViewById(R.id.splashscreen_login)).setText(login);
                    ((EditText) splash.findViewById(R.id.splashscreen_password)).setText(System.getProperty("app.password", ""));
                    click(splash);
                    break;
                case WAITING_FOR_CONFIRMATION:
                case WAITING_FOR_CONFIRMATION_NOT_USABLE:
                    click(splash);
                    break;
                default:
                    // The download runs on its own threads: the screen is let run until it moves on.
                    for (int i = 0; i < 3000 && splash.getState() == shown; i++) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(20);
                    }
            }
        }
    }

    /**
     * Opens the first catalog's panel as a person would (its home button), saves home showing the
     * catalog's categories, then picks the first category, which opens the catalog screen.
     */
    private void runHome(final HomeActivity home) throws IOException, InterruptedException {
        home.findViewById(R.id.fragment_home_primary_button).performClick();
        settle();
        final RecyclerView categories = home.findViewById(R.id.fragment_home_primary_container).findViewById(R.id.recycler);
        if (!waitForList(home, categories)) return;
        save(home);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
    }

    /**
     * Opens the first furniture's datasheet as a person would, saves it, then adds the furniture
     * with the datasheet's add button and saves the 3D screen it opens (its views; the scene runs
     * on the headless backend).
     */
    private void runCatalog(final CatalogActivity catalog) throws Exception {
        if (!waitForList(catalog, R.id.recycler)) return;
        ((RecyclerView) catalog.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 300 && !(catalog.findViewById(R.id.fragment_datasheet_name) instanceof TextView
                && ((TextView) catalog.findViewById(R.id.fragment_datasheet_name)).length() > 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        settle();
        save(catalog);
        final VisualizationScreen screen = new VisualizationScreen(catalog);
        save(screen.activity);
        // The screenshot generator's build (README) offers its tools on the 3D screen: their panel, from its button.
        if (ModelConfiguration.isScreenshotGenerator) {
            screen.click(ButtonsManager.Buttons.SCREENSHOTATOR_TOOLS);
            save(screen.activity);
        }
    }

    /** Lets the screen load its list (on its own threads); false when the list stays empty. */
    private static boolean waitForList(final Activity activity, final int listId) throws InterruptedException {
        return waitForList(activity, (RecyclerView) activity.findViewById(listId));
    }

    private static boolean waitForList(final Activity activity, final RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.findViewHolderForAdapterPosition(0) == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        settle();
        return list != null && list.findViewHolderForAdapterPosition(0) != null;
    }

    private void click(final SplashScreenActivity splash) {
        ((Button) splash.findViewById(R.id.splashscreen_main_button)).performClick();
        settle();
    }

    private static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    private void save(final Activity activity) throws IOException {
        final View root = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final String name = String.format("%02d-%s.png", ++saved, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
