/*
 * Fills an inflated project menu view when invoked with it. It sets the grid's column count and
 * the title, which differs between edition and creation menus, and fills the project inputs and
 * their suggestions. It then adds buttons and separators to the grid for the menu's type, each
 * wired to a click listener. Several listeners receive this initializer and reach the menu through
 * its projectMenu property. After the buttons exist, the eraser's enabled state and the back-to-3D
 * button are set, and the done callback is queued on the menu last.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.LayoutInflater
import android.view.View
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.visualization.ToolProjectMenu.ProjectMenuType
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.android.util.capture.CaptureSettings
import com.talrerel.osmose.android.util.getFlavorString

/**
 * projectMenu is internal rather than private because listeners built below receive this
 * initializer, not the menu. withRoomActions only matters for room edition menus, and view is used
 * only for the back-to-3D button.
 */
internal class ProjectMenuInitializer(
    internal val projectMenu: ToolProjectMenu,
    private val columnCount: Int,
    private val inflater: LayoutInflater,
    private val withRoomActions: Boolean,
    private val view: View
) : (ToolProjectMenu.ProjectMenuView) -> Unit {

    override fun invoke(menuView: ToolProjectMenu.ProjectMenuView) {
        // The same count is stored in menuView.columns below, and full-width buttons use it as
        // their span.
        menuView.gridLayout.columnCount = columnCount
        // Edition menus take their title from the menu's own string resources, while creation
        // menus use the flavor-specific create string.
        val title = when (projectMenu.menuType.isEdition) {
            true -> projectMenu.getString(R.string.edit)
            false -> menuView.getFlavorString(R.string.create_project)
        }
        menuView.title.text = title

        var projectName = projectMenu.state.project.name()
        // An empty project name is shown as the flavor's default name. Only the NAME field's text
        // changes here; the project object itself is not renamed.
        if (projectName.isEmpty()) {
            projectName = menuView.getFlavorString(R.string.my_project)
        }

        // The fourth argument is true only for creation menus. The focus listener receives this
        // initializer so it can reach the menu.
        ProjectHelper.initInputs(
            projectMenu.state.project,
            menuView.editTexts,
            menuView.topInputsContainer,
            !projectMenu.menuType.isEdition,
            ProjectInputFocusListener(this)
        )
        // Done after initInputs, so this text is what the NAME field holds when the method ends.
        // The safe call skips it if there is no NAME field.
        menuView.editTexts[ProjectHelper.ProjectInputs.NAME]
            ?.setText(projectName)
        // Suggestions are registered on the menu's subscriptions.
        ProjectHelper.initSuggestions(
            projectMenu.subscriptions,
            menuView.context,
            projectMenu.state.project,
            menuView.editTexts,
            projectMenu.suggestionsOptional()
        )

        // The column count and a row and column of 0 are set on the view before any button or
        // separator is added to the grid.
        menuView.columns = columnCount
        menuView.row = 0
        menuView.column = 0

        /* Init buttons */
        when (projectMenu.menuType) {
            // With room actions, a room edition menu gets New, Duplicate, a separator, Empty and
            // Delete, in that order. Without them, it gets only Duplicate and Delete.
            ProjectMenuType.EDITION_ROOM -> {
                if (withRoomActions) {
                    menuView.newButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_add,
                        R.string.new_word,
                        span = 1
                    ).apply {
                        setOnClickListener(NewWordListener(this@ProjectMenuInitializer))
                    }
                }

                menuView.duplicateButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_duplicate,
                    R.string.duplicate,
                    span = 1
                ).apply {
                    setOnClickListener(DuplicateListener(this@ProjectMenuInitializer))
                }

                if (withRoomActions) {
                    projectMenu.addSeparator(menuView.gridLayout)
                    menuView.emptyButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_reset,
                        R.string.empty,
                        span = 1
                    ).apply {
                        setOnClickListener(EmptyListener(this@ProjectMenuInitializer))
                    }
                }
                menuView.deleteButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_delete,
                    R.string.delete,
                    span = 1
                ).apply {
                    // Unlike the other room actions, delete uses a listener that holds the menu
                    // rather than this initializer.
                    setOnClickListener(DeleteProjectListener(projectMenu))
                }
            }
            ProjectMenuType.CREATION -> {
                // Creation has a single Save button spanning every column, so with a columnCount
                // of 3 it fills a whole row.
                menuView.creationButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_add,
                    R.string.save,
                    span = columnCount
                ).apply {
                    setOnClickListener(CreationSaveListener(this@ProjectMenuInitializer))
                }
            }
            ProjectMenuType.EDITION_CAPTURE -> {
                // Capture edition always adds the verticality button. The exposure button is added
                // only when CaptureSettings has a current capture.
                menuView.verticalityEditor = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_verticality,
                    R.string.correct_verticality,
                    span = 1
                ).apply {
                    setOnClickListener(OpenVerticalityEditorListener)
                }

                if (CaptureSettings.currentCapture() != null) {
                    menuView.exposureEditor = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_exposure,
                        R.string.correct_exposure,
                        span = 1
                    ).apply {
                        setOnClickListener(OpenExposureEditorListener)
                    }
                }

                projectMenu.addSeparator(menuView.gridLayout)

                // For capture edition, the mask button is always added, after a separator.
                menuView.maskButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_mask,
                    R.string.draw_mask,
                    span = 1
                ).apply {
                    setOnClickListener(OpenDrawingEditorListener)
                }

                // Lines, a separator and the eraser are added only when the
                // enable_rd_functionnalities boolean resource is true.
                if (menuView.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                    menuView.linesButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_lines,
                        R.string.draw_lines,
                        span = 1
                    ).apply {
                        setOnClickListener(OpenLineEditorListener)
                    }
                    projectMenu.addSeparator(menuView.gridLayout)
                    // The eraser spans all columns, so it takes a full row like the creation Save
                    // button.
                    menuView.eraserButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_eraser,
                        R.string.erase,
                        span = columnCount
                    ).apply {
                        setOnClickListener(OpenEraserFixListener)
                    }
                }
            }
            ProjectMenuType.EDITION_WHITEPAGE -> {
                // Whitepage edition adds Duplicate, Delete, a separator and change picture.
                // Without the R&D flag it then adds the mask button alone. With the flag it adds a
                // separator, mask, lines, another separator and a full-width eraser.
                menuView.duplicateButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_duplicate,
                    R.string.duplicate,
                    span = 1
                ).apply {
                    setOnClickListener(DuplicateListener(this@ProjectMenuInitializer))
                }
                menuView.deleteButton = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_delete,
                    R.string.delete,
                    span = 1
                ).apply {
                    // Whitepage deletion goes through the projects view, as the room menu's does.
                    setOnClickListener(DeleteProjectListener(projectMenu))
                }
                projectMenu.addSeparator(menuView.gridLayout)
                menuView.whitePageEditor = projectMenu.createButton(
                    inflater,
                    menuView.gridLayout,
                    R.drawable.ic_action_whitepage,
                    R.string.change_picture,
                    span = 1
                ).apply {
                    setOnClickListener(OpenWhitePageEditorListener)
                }

                if (menuView.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                    projectMenu.addSeparator(menuView.gridLayout)
                    menuView.maskButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_mask,
                        R.string.draw_mask,
                        span = 1
                    ).apply {
                        setOnClickListener(OpenDrawingEditorListener)
                    }
                    menuView.linesButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_lines,
                        R.string.draw_lines,
                        span = 1
                    ).apply {
                        setOnClickListener(OpenLineEditorListener)
                    }
                    projectMenu.addSeparator(menuView.gridLayout)
                    menuView.eraserButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_eraser,
                        R.string.erase,
                        span = columnCount
                    ).apply {
                        setOnClickListener(OpenEraserFixListener)
                    }
                } else {
                    // Without the flag, the mask button follows change picture directly, with no
                    // separator.
                    menuView.maskButton = projectMenu.createButton(
                        inflater,
                        menuView.gridLayout,
                        R.drawable.ic_action_mask,
                        R.string.draw_mask,
                        span = 1
                    ).apply {
                        setOnClickListener(OpenDrawingEditorListener)
                    }
                }
            }
            else -> Unit
        }

        // Enable the eraser only when the current capture has a valid mask
        menuView.eraserButton?.let { eraserButton ->
            val currentCapture = projectMenu.state.project.environment().currentBaseCapture()
            // eraserButton is assigned here only in capture or whitepage edition with the R&D
            // flag. With no base capture present, the button keeps the enabled state it was
            // created with.
            if (currentCapture.isPresent) {
                eraserButton.isEnabled = currentCapture.get().mask().isValid
            }
        }

        // Runs for every menu type, including types that the when above leaves without buttons.
        VisualizationActivity.initializeBackTo3dButton(view, menuView.gridLayout, menuView.backTo3dButton)

        // Queued last, after all buttons exist and the eraser state is set.
        projectMenu.runAfterInit(OnInitDone)
    }
}
