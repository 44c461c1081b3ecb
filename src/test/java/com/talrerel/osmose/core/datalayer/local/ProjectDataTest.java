/*
 * Saves projects through DataLayer.projects() into the local database and reads them back,
 * checking the configuration, the tags, the user photos and the white-page capture that come back.
 * Each test opens the local database itself; the first also stores the catalog data that its
 * configuration needs. A capture whose photo file is not on disk is left out when the project is
 * read: a user photo is dropped from its project, and a white-page project is dropped from the
 * list. The listed() helper and getProjectNow are the two read paths used.
 */
package com.talrerel.osmose.core.datalayer.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.geometry.Vector32;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Projects with their configurations and tags, kept through ProjectData in the local database. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDataTest {

    @After
    public void stop() {
        ContentServer.stop();
    }

    private static List<Project> listed() {
        // With no search the whole project list is read, and toList().blockingGet() gathers it
        // synchronously.
        return DataLayer.projects().getProjects(Optional.<ProjectSearch>absent()).toList().blockingGet();
    }

    @Test
    public void aProjectIsSavedWithItsConfigurationAndTagsListedUpdatedAndDeleted() throws Exception {
        LocalDataStart.open();
        // The catalog holding furniture 100, from the content server's stand-in.
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.FURNITURE_VARIANTS, APIEndpoint.FURNITURE_VARIANT_LINKS);

        Project project = new Project();
        project.setName("Kitchen");
        // The 150 passed here is read back below as the configuration's width.
        project.addConfiguration(DataLayer.configurationData()
            .configurationFor(100, Optional.of(ParametricInformation.optimumClassic(60, 200, 150, 3))));
        project.addTagOfCategory(new LocalTag("Smith", "customer_name"), LocalTag.ProjectTagCategory.CUSTOMER_NAME);
        // blockingFirst waits for the save and yields the new project's id.
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();

        // The list is empty after this project is deleted, so this is the project just saved.
        Project read = listed().get(0);
        assertEquals(id, read.id());
        assertTrue(read.isSavedForUser());
        assertEquals("Smith", read.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).get().name());
        Configuration configuration = read.basicConfigurations().get(0);
        // The name comes from the stored catalog data for furniture 100, not from the project.
        assertEquals("Oak table", configuration.furniture().name());
        assertEquals(150, configuration.parametricInformation().width, 0);

        // Renamed with another customer: the old tag is unlinked, the new one linked.
        read.setName("New kitchen");
        // Smith is replaced by Jones, and the check below expects Jones as the project's only tag
        // after the update.
        read.replaceUniqueTagOfCategory(Optional.of(new LocalTag("Jones", "customer_name")), LocalTag.ProjectTagCategory.CUSTOMER_NAME);
        DataLayer.projects().updateProjectInfo(read).blockingAwait();
        Project renamed = DataLayer.projects().getProjectNow(id);
        assertEquals("New kitchen", renamed.name());
        assertEquals(Collections.singletonList(new LocalTag("Jones", "customer_name")), renamed.tags());
        // updateProjectInfo leaves the project's single configuration in place.
        assertEquals(1, renamed.basicConfigurations().size());

        // deleteProjects emits the id it deleted.
        assertEquals(id, (long) DataLayer.projects().deleteProjects(Collections.singletonList(id)).blockingFirst());
        assertTrue(listed().isEmpty());
    }

    /**
     * Builds a user capture for the file, with the current and original camera both at (1, 2, 3),
     * looking along -z with y up; only the file, the fov and the date vary.
     */
    private static UserCapture photo(File file, float fov, Optional<Date> date) {
        UserCapture capture = new UserCapture(-1, date);
        capture.setOriginalPhoto(Optional.of(file.getAbsolutePath()));
        capture.setFov(fov);
        capture.setCameraPosition(new Vector32(1, 2, 3));
        capture.setCameraDirection(new Vector32(0, 0, -1));
        capture.setCameraUp(new Vector32(0, 1, 0));
        capture.setOriginalCameraPosition(new Vector32(1, 2, 3));
        capture.setOriginalCameraDirection(new Vector32(0, 0, -1));
        capture.setOriginalCameraUp(new Vector32(0, 1, 0));
        return capture;
    }

    @Test
    public void aProjectsUserPhotosAreRestoredWithTheirCameraAndAPhotoWhoseFileIsGoneIsDropped() throws Exception {
        LocalDataStart.open();
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.jpg");
        // createNewFile returns true only if the file did not exist, so a file left over from
        // another run fails the test here.
        assertTrue(kept.createNewFile());
        Project project = new Project();
        project.setName("Living room");
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        project.environment().userCaptures().add(photo(kept, 45, Optional.of(new Date())));
        // gone.jpg is never created, so this capture has no file on disk.
        project.environment().userCaptures().add(photo(new File(kept.getParent(), "gone.jpg"), 60, Optional.of(new Date())));
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();

        List<UserCapture> captures = DataLayer.projects().getProjectNow(id).environment().userCaptures().all();
        assertEquals(1, captures.size());
        assertEquals(kept.getAbsolutePath(), captures.get(0).getOriginalPhoto().get());
        assertEquals(45, captures.get(0).getFov(), 0);
        // Of the two photos, only the kept one comes back, with its fov of 45 and camera z of 3.
        assertEquals(3, captures.get(0).getCameraPosition().z, 0);
    }

    @Test
    public void aUserPhotoWithoutADateIsSavedAndRestored() throws Exception {
        LocalDataStart.open();
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.jpg");
        assertTrue(kept.createNewFile());
        Project project = new Project();
        project.setName("Hall");
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        project.environment().userCaptures().add(photo(kept, 45, Optional.<Date>absent()));
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();

        // Saved with an absent date, the capture comes back with a date present.
        assertTrue(DataLayer.projects().getProjectNow(id).environment().userCaptures().all().get(0).date().isPresent());
    }

    @Test
    public void aWhitePageProjectWhosePhotoIsGoneIsDroppedAndTheOthersAreListed() throws Exception {
        LocalDataStart.open();
        Project kept = new Project();
        kept.setName("Kitchen");
        long keptId = DataLayer.projects().createVisibleProject(kept).blockingFirst();
        Project page = new Project();
        page.setName("Bedroom");
        page.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE);
        WhitePageCapture capture = new WhitePageCapture(-1, Optional.of(new Date()));
        capture.setOriginalPhoto(Optional.of(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getAbsolutePath()));
        page.environment().whitePageCaptures().set(capture);
        // The white-page photo file was never created, so this project should not appear when the
        // projects are listed.
        DataLayer.projects().createVisibleProject(page).blockingFirst();

        List<Project> projects = listed();
        // Only the plain Kitchen project is listed.
        assertEquals(1, projects.size());
        assertEquals(keptId, projects.get(0).id());
    }
}
