/*
 * Checks how ProjectState works out the 3D screen's furniture action, bookmark state, themes flag
 * and multi-selection state from its selected instance ids, the project's configurations, the
 * stored bookmarks and the settings. Before each test the local database is opened and filled, and
 * a table (furniture 100) and a chair (101) are added to the state's project. Each test then
 * rewrites the selection through select() and reads a getter after every change. After each test
 * the static flags and the shared settings that the tests flip are set back.
 */
package com.talrerel.osmose.core.controller.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.state.BookmarkState;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.stubs.ContentServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 3D screen's button flags, as the project state works them out from its selection, the
 * stored furniture and the settings (the sample catalog's table and chair have themes, the sofa
 * none).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectStateButtonsTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts with its own
     * ProjectState and an empty project.
     */
    private final ProjectState state = new ProjectState();
    /**
     * Instance ids returned by addConfiguration, not furniture ids: the selection holds these.
     */
    private long table;
    private long chair;

    @Before
    public void start() throws Exception {
        LocalDataStart.open();
        // The furniture must be stored before add() looks it up by id, so this step comes before
        // the two adds.
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES);
        table = add(100);
        chair = add(101);
    }

    @After
    public void stop() {
        ContentServer.stop();
        // These three lines put back the values that both tests expect when they start, because
        // the flags outlive a single test.
        ModelConfiguration.enableLastFurnitureDeletion = false;
        ModelConfiguration.enableConfiguratorBookmarks = false;
        DataLayer.configuration().settings().enableMultimeuble = true;
    }

    /**
     * Wraps the furniture read from the data layer in a new Configuration, waits for it with
     * blockingFirst, and returns the id the project gives that configuration.
     */
    private long add(long furnitureId) {
        Configuration configuration = new Configuration();
        configuration.setFurniture(DataLayer.furnitures().getFurnitures(Collections.singletonList(furnitureId)).blockingFirst());
        return state.getProject().addConfiguration(configuration);
    }

    private void select(Long... instanceIds) {
        // Clearing first makes the selection exactly the given ids instead of adding to the
        // previous ones.
        state.instanceIds().clear();
        state.instanceIds().addAll(Arrays.asList(instanceIds));
    }

    @Test
    public void furnitureActionFollowsTheSelectionAndTheLastFurnitureSetting() {
        // Three configurations now: with nothing selected the action is ADD, with one
        // REMOVE_OR_REPLACE, and with two of the three REMOVE.
        long sofa = add(200);
        assertEquals(ProjectState.FurnitureAction.ADD, state.getFurnitureAction());
        select(table);
        assertEquals(ProjectState.FurnitureAction.REMOVE_OR_REPLACE, state.getFurnitureAction());
        select(table, chair);
        assertEquals(ProjectState.FurnitureAction.REMOVE, state.getFurnitureAction());

        // Removing every furniture would empty the project: only when the settings allow it.
        select(table, chair, sofa);
        assertEquals(ProjectState.FurnitureAction.DISABLED, state.getFurnitureAction());
        state.getProject().removeConfiguration(chair);
        state.getProject().removeConfiguration(sofa);
        // Only the table is left, so this single selection again covers every furniture in the
        // project.
        select(table);
        assertEquals(ProjectState.FurnitureAction.REPLACE, state.getFurnitureAction());
        ModelConfiguration.enableLastFurnitureDeletion = true;
        // The same selection gives a new action once the flag changes, so the getter reads the
        // setting on each call.
        assertEquals(ProjectState.FurnitureAction.REMOVE_OR_REPLACE, state.getFurnitureAction());
    }

    @Test
    public void bookmarksThemesAndMultiSelectionFollowTheFurnitureAndTheSettings() {
        select(table);
        assertEquals(BookmarkState.Hidden, state.getBookmarkState());
        ModelConfiguration.enableConfiguratorBookmarks = true;
        assertEquals(BookmarkState.Disabled, state.getBookmarkState());
        // Bookmarks are stored by furniture id (100), not by instance id, and the state then
        // reports Enabled for the selected table.
        BookmarkService.bookmarkStorage().addBookmarks(Collections.singletonList(100L)).blockingAwait();
        assertEquals(BookmarkState.Enabled, state.getBookmarkState());
        assertTrue(state.isThemesEnabled());

        // The sofa (200) has no themes and is not bookmarked, so themes turn off and bookmarks
        // fall back to Disabled while the flag stays on.
        select(add(200));
        assertFalse(state.isThemesEnabled());
        assertEquals(BookmarkState.Disabled, state.getBookmarkState());

        // The build's settings allow several furniture in a scene: the multi-selection shows; settings without them hide it.
        assertEquals(ProjectState.MultiSelectionState.DISABLED, state.getMultiSelectionState());
        DataLayer.configuration().settings().enableMultimeuble = false;
        assertEquals(ProjectState.MultiSelectionState.HIDDEN, state.getMultiSelectionState());
    }
}
