/*
 * Creates a project in the local database that LocalDataStart.open sets up, renames it, reads it
 * back by id and deletes it, checking that no project ids remain.
 */
package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider;
import com.talrerel.osmose.core.model.objects.runtime.Project;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Projects kept in the local database the app's start opens. */
@RunWith(RobolectricTestRunner.class)
public class ProjectStorageTest {

    @Test
    public void aProjectIsSavedListedRenamedAndDeleted() throws Exception {
        LocalDataStart.open();
        ProjectProvider projects = Database.storage().project();

        Project project = new Project();
        project.setName("Kitchen");
        // The returned id is stored on the project, so the rename and the lookups address the same
        // row.
        project.setId(projects.createBasicProjectInfo(project, true, false));
        project.setName("New kitchen");
        projects.updateBasicProjectInfo(project);

        try (DataResult rows = projects.resultsFor(true, false, Optional.of(project.id()), Optional.absent())) {
            assertTrue(rows.moveToNext());
            assertEquals(project.id(), rows.asLongOrZero(0));
            // Column 1 holds the name, which shows the update replaced the original.
            assertEquals("New kitchen", rows.asStringOrEmpty(1));
        }
        // deleteProject returns the id it removed.
        assertEquals(project.id(), projects.deleteProject(project.id()));
        try (DataResult ids = projects.allProjectIds(false)) {
            assertFalse(ids.moveToNext());
        }
    }
}
