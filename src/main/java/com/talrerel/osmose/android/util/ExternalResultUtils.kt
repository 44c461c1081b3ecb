/*
 * Lets the user pick a project file from the external downloads directory and opens it. It first
 * asks the activity to ensure read permission, passing a Runnable that shows a crouton with a
 * permission message. The picker opens only when that check returns true. The chosen path goes to
 * ConfiguratorOpener, which loads it with a clean load that applies transformations and reports
 * failures by logging and showing the error.
 */
package com.talrerel.osmose.android.util

import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.functions.Consumer
import java.io.File

object ExternalResultUtils {
    fun requestProjectFile(activity: BaseActivity, subscriptions: SubscriptionHelper) {
        if (activity.ensureReadPermission(
                Runnable { activity.setItem(CroutonBuilder.create().setLayoutId(R.layout.crouton_message).setMessage(activity.getString(R.string.permission_granted_read_project)).config) }
            )) {
            // Limits the picker to single .proj files under the downloads directory.
            val properties = DialogProperties().apply {
                extensions = arrayOf("proj")
                selection_mode = DialogConfigs.SINGLE_MODE
                selection_type = DialogConfigs.FILE_SELECT
                root = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))
            }

            FilePickerDialog(activity, properties).apply {
                setDialogSelectionListener {
                    // Acts only when exactly one path came back; an empty or larger selection does
                    // nothing.
                    if (it.size == 1) {
                        ConfiguratorOpener.readAndDisplayProject(
                            subscriptions,
                            File(it[0]),
                            ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS,
                            Consumer<Throwable> { throwable ->
                                ErrorBuilder.log(throwable).talrerelError.show()
                            }
                        )
                    }
                }
                show()
            }
        }
    }
}
