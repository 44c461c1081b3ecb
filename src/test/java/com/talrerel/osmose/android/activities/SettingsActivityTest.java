/*
 * Robolectric tests that drive the settings screen's rows as a user would (switches, sliders,
 * spinners, text fields and buttons) and then check what reached the shared TalrerelPreferences
 * singleton, the local document database and the files on disk. Before each test, open() opens
 * local data, initialises the preferences, stores a sign-in email and password and builds a fresh
 * SettingsActivity. After each test, restore() turns store mode off and help back on, because the
 * singleton keeps its values across tests. Rows are located through row(), which binds its own
 * view holders, while the touch tests use drag() and shownSlider() on the list as laid out.
 * Download and update buttons open a confirmation dialog, and runStartedSplashScreen() then runs
 * the splash screen they start, against a bound cache service, until it opens home.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.activities.dialogs.ConfirmationDialogFragment;
import com.talrerel.osmose.android.activities.dialogs.PasswordDialogFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.SettingsController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.datalayer.cached.DocumentCache;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * One instance shared by every test; its in-memory values outlive each test, so tests switch a
     * value back or rely on restore().
     */
    private final TalrerelPreferences preferences = TalrerelPreferences.INSTANCE;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Tests replace this with a new screen whenever an action has made the current one finish.
     */
    private SettingsActivity activity;

    @Before
    public void open() throws Exception {
        LocalDataStart.open();
        preferences.init(RuntimeEnvironment.getApplication());
        // The store mode test types this same password, "secret", into the password dialog.
        preferences.setLoginPassword("demo@localhost", "secret");
        // setup() takes the activity through create, start and resume, so its list is bound before
        // any test reads it.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void restore() {
        // The preferences keep what they read in memory for the whole run.
        preferences.setStoreMode(RuntimeEnvironment.getApplication(), false);
        preferences.setHelpEnabled(true);
    }

    /** Confirms the confirmation dialog the last click on the screen opened. */
    private static void confirm(SettingsActivity activity) {
        // Running the main looper lets the dialog fragment's pending transaction commit, so the
        // fragment manager lists it.
        shadowOf(Looper.getMainLooper()).idle();
        // If no confirmation dialog is showing, get() throws NoSuchElementException and the test
        // fails there.
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof ConfirmationDialogFragment).findFirst().get();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Shorthand that searches the rows of the screen this test currently holds.
     */
    private View row(String text) {
        return row(activity, text);
    }

    /** The screen's list's row whose label or first button reads the text. */
    private static View row(SettingsActivity activity, String text) {
        // The search works on the adapter rather than the visible children, so rows that are
        // scrolled out of view are found too.
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder that is never attached, which leaves the
            // list's own layout untouched.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            for (int id : new int[] {R.id.settings_item_label, R.id.settings_item_button1}) {
                TextView view = holder.itemView.findViewById(id);
                // Only visible views are matched, so a hidden button that still carries old text
                // cannot select a row.
                if (view.getVisibility() == View.VISIBLE && view.getText().toString().contains(text)) return holder.itemView;
            }
        }
        // Throwing AssertionError lets a caller check that a row is absent by catching it.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void eachKindOfRowEditsItsPreferenceAndAnOutOfRangeValueIsRefused() {
        // The adapter must offer one row for each item the controller lists.
        SettingsController controller = (SettingsController) activity.controllerFor(ViewKey.SETTINGS_IN_ACTIVITY);
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        assertEquals(controller.settingsItems().size(), list.getAdapter().getItemCount());

        boolean antialias = preferences.getBooleanAppParameter(activity, "ANTIALIAS_ACTIVATION");
        // The assertion checks only that the value changed, so it holds whether the switch started
        // on or off.
        row(activity.getString(R.string.tools_antialiasing)).findViewById(R.id.settings_item_switch).performClick();
        assertNotEquals(antialias, preferences.getBooleanAppParameter(activity, "ANTIALIAS_ACTIVATION"));

        double luminosity = preferences.getDoubleRendererSettings(activity, "LUMINOSITY_VALUE");
        ((SeekBar) row(activity.getString(R.string.tools_luminosity)).findViewById(R.id.settings_item_slider)).setProgress(130);
        // Progress 130 is stored as a luminosity of 1.0.
        assertEquals(1.0, preferences.getDoubleRendererSettings(activity, "LUMINOSITY_VALUE"), 1e-6);
        // The default rendering button puts back the luminosity that was stored before the slider
        // moved.
        row(activity.getString(R.string.tools_default_rendering)).findViewById(R.id.settings_item_button1).performClick();
        assertEquals(luminosity, preferences.getDoubleRendererSettings(activity, "LUMINOSITY_VALUE"), 1e-6);

        Spinner quality = row(activity.getString(R.string.rendering_quality)).findViewById(R.id.settings_item_spinner);
        // The listener is called directly with position 2 and id 2, as the spinner calls it when
        // the user chooses the third entry.
        quality.getOnItemSelectedListener().onItemSelected(quality, quality, 2, 2);
        assertEquals(2, preferences.getIntAppParameter(activity, "RENDERER_QUALITY"));

        // The furniture count takes 1 to 99: 150 is refused and the row shows the kept count again.
        int count = preferences.getIntAppParameter(activity, "CONFIGURATION_MAX_COUNT");
        EditText edit = row(activity.getString(R.string.maximum_furniture_composition)).findViewById(R.id.settings_item_edit);
        edit.setText("150");
        // Losing focus is what commits a typed value; the row has no separate save step.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals(count, preferences.getIntAppParameter(activity, "CONFIGURATION_MAX_COUNT"));
        assertEquals(String.valueOf(count), edit.getText().toString());
        edit.setText("12");
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals(12, preferences.getIntAppParameter(activity, "CONFIGURATION_MAX_COUNT"));

        // The AR filters' rows (research settings): the rotation's beta.
        EditText beta = row(activity.getString(R.string.tools_filter_beta)).findViewById(R.id.settings_item_edit);
        beta.setText("0.02");
        beta.getOnFocusChangeListener().onFocusChange(beta, false);
        // The beta is stored among the filter settings, not among the app parameters.
        assertEquals(0.02, preferences.getFilterSettings("ROTATION_FILTER_BETA"), 1e-6);
    }

    @Test
    public void aSpinnerSelectionReportedBeforeItsItemViewIsLaidOutIsStoredToo() {
        // The platform passes a null view while the spinner has not laid out its selected item.
        Spinner quality = row(activity.getString(R.string.rendering_quality)).findViewById(R.id.settings_item_spinner);
        // Picks whichever of 1 and 2 differs from the stored quality, so the assertion cannot pass
        // unless a value was written.
        int chosen = preferences.getIntAppParameter(activity, "RENDERER_QUALITY") == 1 ? 2 : 1;
        quality.getOnItemSelectedListener().onItemSelected(quality, null, chosen, chosen);
        assertEquals(chosen, preferences.getIntAppParameter(activity, "RENDERER_QUALITY"));
    }

    /** A finger put down at (x, y), moved by (dx, dy) in ten steps, then lifted, the main looper run between. */
    private void drag(float x, float y, float dx, float dy) {
        // Every event carries the same down time, which marks the events as a single gesture.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Rounds 1 to 10 move the finger and round 11 lifts it at the end point, because min caps
        // the fraction at 10; with dx = -100 the finger passes x-10, x-20 and so on to x-100, then
        // lifts at x-100.
        for (int i = 1; i <= 11; i++) {
            // Advancing the paused main looper also advances SystemClock, so each event is stamped
            // 50 ms after the previous one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i > 10 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y + dy * Math.min(i, 10) / 10, 0));
        }
    }

    /** The slider of the row of the label, once the list is scrolled by the finger to show it whole. */
    private SeekBar shownSlider(String label) {
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        Rect seen = new Rect();
        // Gives up after 40 drags without finding the row fully shown.
        for (int tries = 0; tries < 40; tries++) {
            // Waits in 50 ms steps, at most 100 of them, for a fling to settle before reading the
            // children's positions.
            for (int i = 0; i < 100 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A match needs the label and also the whole row on screen, which holds when the
                // visible height equals the row's height.
                if (((TextView) row.findViewById(R.id.settings_item_label)).getText().toString().contains(label)
                    && row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight()) return row.findViewById(R.id.settings_item_slider);
            }
            list.getGlobalVisibleRect(seen);
            // The finger starts 10 px above the list's bottom and moves up by half the list's
            // height less 20; for an 800 px list it moves up 380 px, which brings later rows into
            // view.
            drag(seen.exactCenterX(), seen.bottom - 10, 0, 20 - seen.height() / 2f);
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void theLuminositySliderFollowsAFingerDraggedOverSeveralStepsOrATapOnItsTrack() {
        // The first test stored 1.0 at progress 130, which is the right end of the track.
        SeekBar slider = shownSlider(activity.getString(R.string.tools_luminosity));
        assertEquals(130, slider.getProgress());
        Rect seen = new Rect();
        slider.getGlobalVisibleRect(seen);
        // The thumb travels over the width minus both paddings, so pixel offsets are measured
        // against this span.
        float track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        // From 1.0 (the track's right end) 50 steps to the left.
        drag(seen.left + slider.getPaddingLeft() + track, seen.exactCenterY(), -track * 50 / 130, 0);
        // The tolerances of 0.015 and one step allow for pixel rounding when a touch position
        // becomes a progress value.
        assertEquals(0.5, preferences.getDoubleRendererSettings(activity, "LUMINOSITY_VALUE"), 0.015);
        // The slider is looked up again through the list; progress 80 is 50 steps below 130.
        assertEquals(80, shownSlider(activity.getString(R.string.tools_luminosity)).getProgress(), 1);
        // A tap at the track's right end sets 1.0 again (the preferences are kept for the whole run).
        drag(seen.left + slider.getPaddingLeft() + track, seen.exactCenterY(), 0, 0);
        assertEquals(1.0, preferences.getDoubleRendererSettings(activity, "LUMINOSITY_VALUE"), 1e-6);
    }

    @Test
    public void theStoredCatalogsPriceDisplayIsSwitchedFromThePriceRows() throws Exception {
        // The server is stopped and its URL cleared whether or not storing succeeds.
        try {
            LocalDataStart.store(APIEndpoint.CATALOGS);
        } finally {
            ContentServer.stop();
            Api.setServerUrl(null);
        }
        // A new screen is built so that its rows include the price row for the catalog just
        // stored.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The price display is stored under a separate key for each catalog; this uses the first
        // catalog.
        String key = preferences.keyForCatalogPriceDisplay(DataLayer.catalogs().getCatalogsNow(false).get(0));
        boolean shown = preferences.getBooleanAppParameter(activity, key);
        row(activity.getString(R.string.display_prices)).findViewById(R.id.settings_item_switch).performClick();
        assertNotEquals(shown, preferences.getBooleanAppParameter(activity, key));
        // Switched again, as the preferences are kept for the whole run.
        row(activity.getString(R.string.display_prices)).findViewById(R.id.settings_item_switch).performClick();
        assertEquals(shown, preferences.getBooleanAppParameter(activity, key));
    }

    /** Runs the splash screen the last click started, with the cache service bound, then opens the settings again. */
    private void runStartedSplashScreen() throws Exception {
        runStartedSplashScreen(activity);
        // The previous screen is finishing, so the following steps act on a new one.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Settings' Download all as a signed-in user does it: its button, confirmed, and the splash screen's download it
     * starts, run to its end (back to home).
     */
    public static void downloadAll() throws Exception {
        // Being static and building its own screen, this can run without an instance of this test
        // or its activity field.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(activity, activity.getString(R.string.download_all)).findViewById(R.id.settings_item_button1).performClick();
        confirm(activity);
        runStartedSplashScreen(activity);
    }

    /** Runs the splash screen the click on the screen started, with the cache service bound, until it opens home. */
    private static void runStartedSplashScreen(SettingsActivity activity) throws Exception {
        // getNextStartedActivity removes the recorded intent, so each call sees the next start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen must close itself once it hands over to the splash screen.
        assertTrue(activity.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, CacheService.class);
        // Makes bindService for CacheService connect to the binder of this service built in the
        // test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheService.class),
            Robolectric.buildService(CacheService.class, service).create().get().onBind(service));
        // The splash screen is built from the recorded intent, so it receives the extras the
        // settings screen sent.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
        // The download runs on the cache service's threads: the main looper is run until the start finishes.
        for (int i = 0; i < 3000 && splash.getState() != SplashScreenActivity.SplashScreenState.FINISHED; i++) {
            // Sleeping in real time lets the service's threads make progress; 3000 rounds of 20 ms
            // cap the wait at about one minute.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(SplashScreenActivity.SplashScreenState.FINISHED, splash.getState());
        // A finished start is expected to hand over to home.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<Document> storedDocuments() {
        List<Document> documents = new ArrayList<>();
        // With every argument null the query returns the whole documents table; try-with-resources
        // closes the result.
        try (DataResult rows = Database.cache().documents().query(null, null, null, null, null, null, null)) {
            while (rows.moveToNext()) documents.add(DocumentCache.Companion.extractDocument(rows));
        }
        return documents;
    }

    private String offlineLabel() {
        // The download row's label reports whether every document is usable offline.
        return ((TextView) row(activity.getString(R.string.download_all)).findViewById(R.id.settings_item_label)).getText().toString();
    }

    @Test
    public void downloadAllWritesEveryDocumentsFileAndAnUpdateKeepsThemRemovingOnlyWhatTheServerRemovedAndRefetchingWhatItChanged() throws Exception {
        // No catalog stored: nothing to download for offline use.
        try {
            row(activity.getString(R.string.download_all));
            // IllegalStateException is not an AssertionError, so it escapes the catch below and
            // fails the test.
            throw new IllegalStateException("offline download offered without a catalog");
        } catch (AssertionError expected) {
        }
        File content = folder.newFolder("content");
        // The stubs are copied so that editing documents.json and the model file leaves the shared
        // stub content unchanged.
        FileUtils.copyDirectory(new File("stubs/content"), content);
        FileManager.clearFileCache();
        try {
            LocalDataStart.store(content, APIEndpoint.CATALOGS, APIEndpoint.DOCUMENTS);
            activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The catalog's documents are listed, not downloaded yet.
            assertEquals(activity.getString(R.string.connection_required), offlineLabel());
            row(activity.getString(R.string.download_all)).findViewById(R.id.settings_item_button1).performClick();
            confirm(activity);
            // The confirmed download all stores OFFLINE_MODE before the splash screen runs.
            assertEquals(SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE, preferences.getDownloadMode().get());
            runStartedSplashScreen();

            File served = new File(content, "documents.json");
            JSONArray documents = new JSONArray(new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8));
            List<Document> stored = storedDocuments();
            // Every served document must have exactly one stored row.
            assertEquals(documents.length(), stored.size());
            for (Document document : stored) {
                assertTrue(document.isDownloaded());
                assertTrue(FileManager.fileInDocumentFolder(document).get().isFile());
            }
            assertEquals(activity.getString(R.string.usable_without_connection), offlineLabel());

            // The server drops its first document and changes the structure's model file (same url, later updated_at): the
            // update removes the first, marks the changed one not downloaded in its row and keeps the others as they were.
            long removed = documents.getJSONObject(0).getLong("id");
            // After this removal the changed document at index 3 is the fifth in the original
            // list.
            documents.remove(0);
            JSONObject changed = documents.getJSONObject(3);
            // A later updated_at is what marks the document as changed on the server.
            changed.put("updated_at", "2099-01-01 00:00:00");
            File model = new File(content, "files/table.g3dj");
            // Appending a space makes the served file differ from the one already downloaded, so
            // the final comparison proves the file was written again.
            FileUtils.writeStringToFile(model, FileUtils.readFileToString(model, StandardCharsets.UTF_8) + " ", StandardCharsets.UTF_8);
            // The edited list is written back so that the server serves it.
            Files.write(served.toPath(), documents.toString().getBytes(StandardCharsets.UTF_8));
            row(activity.getString(R.string.update_catalog)).findViewById(R.id.settings_item_button1).performClick();
            confirm(activity);
            // The update stores FORCE_UPDATE as the download mode.
            assertEquals(SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE, preferences.getDownloadMode().get());
            runStartedSplashScreen();

            Set<Long> kept = new HashSet<>();
            // Built from the list read before the update: every local id except the one for the
            // removed document.
            for (Document document : stored) if (document.serverId() != removed) kept.add(document.dbId());
            Set<Long> after = new HashSet<>();
            for (Document document : storedDocuments()) {
                // Only the changed document loses its downloaded state.
                assertEquals(document.serverId() != changed.getLong("id"), document.isDownloaded());
                after.add(document.dbId());
            }
            // Equal local ids show that the kept documents were updated in place rather than
            // inserted again.
            assertEquals(kept, after);
            // A single document that is not downloaded is enough to show connection required
            // again.
            assertEquals(activity.getString(R.string.connection_required), offlineLabel());

            // Download all writes the changed model's new file over the old one.
            row(activity.getString(R.string.download_all)).findViewById(R.id.settings_item_button1).performClick();
            confirm(activity);
            runStartedSplashScreen();
            for (Document document : storedDocuments()) {
                assertTrue(document.isDownloaded());
                if (document.serverId() == changed.getLong("id")) {
                    // The stored file must now hold the served file's new content.
                    assertTrue(FileUtils.contentEquals(model, FileManager.fileInDocumentFolder(document).get()));
                }
            }
            assertEquals(activity.getString(R.string.usable_without_connection), offlineLabel());
        } finally {
            ContentServer.stop();
            Api.setServerUrl(null);
        }
    }

    @Test
    public void theUserRowsShowTheSignInAndLoggingOutRestartsTheSplashScreenToSignInAgain() {
        View email = row(activity.getString(R.string.email));
        // The email row shows the address stored by open().
        assertEquals("demo@localhost", ((TextView) email.findViewById(R.id.settings_item_value)).getText().toString());
        // The quote service's account: its identifier, password and store code rows keep what is typed.
        String[][] account = {{activity.getString(R.string.identifier), TalrerelPreferences.ECOLIX_LOGIN, "seller"},
            {activity.getString(R.string.password), TalrerelPreferences.ECOLIX_PASSWORD, "pw"},
            {activity.getString(R.string.store_code), TalrerelPreferences.ECOLIX_STORE_CODE, "S1"}};
        // Each entry holds the row's label, its preference key and the text typed into it.
        for (String[] field : account) {
            EditText edit = row(field[0]).findViewById(R.id.settings_item_edit);
            edit.setText(field[2]);
            edit.getOnFocusChangeListener().onFocusChange(edit, false);
            assertEquals(field[2], preferences.getStringAppParameter(activity, field[1]));
        }

        row(activity.getString(R.string.log_out)).findViewById(R.id.settings_item_button1).performClick();
        confirm(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key is the package name with LOGOUT_MODE appended.
        assertTrue(next.getBooleanExtra(activity.getPackageName() + "LOGOUT_MODE", false));
        assertTrue(activity.isFinishing());
    }

    /** The password dialog the screen shows. */
    private AlertDialog passwordDialog() {
        // Running the main looper commits the dialog fragment; get() fails the test if no such
        // dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        PasswordDialogFragment password = (PasswordDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof PasswordDialogFragment).findFirst().get();
        return (AlertDialog) password.getDialog();
    }

    @Test
    public void theStoreModeSwitchTurnsItOnWithTheSignInPasswordThenTheSettingsOpenOnlyWithIt() {
        // The switch asks for the sign-in password, then for the right to come back over other apps.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The controller is kept so that the same screen can be paused and resumed later.
        activity = screen.get();
        row(activity.getString(R.string.store_mode)).findViewById(R.id.settings_item_switch).performClick();
        AlertDialog ask = passwordDialog();
        ((EditText) ask.findViewById(R.id.fragment_password_dialog_input)).setText("secret");
        // This matches the password stored by open().
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A correct password leads to a request for the overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Store mode is not stored until that permission is granted.
        assertFalse(preferences.getBooleanAppParameter(activity, TalrerelPreferences.STORE_MODE));
        ShadowSettings.setCanDrawOverlays(true);
        // Resuming makes the screen check the permission again; now that it is granted, store mode
        // is turned on.
        screen.pause().resume();
        assertTrue(preferences.getBooleanAppParameter(activity, TalrerelPreferences.STORE_MODE));

        // In store mode a new settings screen opens on the password dialog with no rows.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.settings_recycler);
        AlertDialog dialog = passwordDialog();
        EditText input = dialog.findViewById(R.id.fragment_password_dialog_input);
        assertEquals(0, list.getAdapter().getItemCount());

        // Both the empty text and the password with a different letter case are refused: the
        // dialog stays open, an error is shown and the list stays empty.
        for (String wrong : new String[] {"", "Secret"}) {
            input.setText(wrong);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
            assertNotNull(input.getError());
            assertEquals(0, list.getAdapter().getItemCount());
        }

        input.setText("secret"); // the sign-in password set in open()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the list's update run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(input.getError());
        assertTrue(list.getAdapter().getItemCount() > 0);
        // row() throws if the log out row is missing, so this checks that the full list is back.
        row(activity.getString(R.string.log_out));
    }
}
