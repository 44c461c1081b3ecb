package com.talrerel.osmose.android.activities.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.enums.project.EnvironmentType

/**
 * The 3D screen's project menu, opened in the left toolbox: the current project's name and tags,
 * and the actions its kind allows (ProjectMenuInitializer lays them out in a grid).
 */
class ToolProjectMenu : BaseFragmentKt<ToolProjectMenu.ProjectMenuView>() {

    /** Which project the menu edits; a project the user has not saved yet gets the creation menu. */
    enum class ProjectMenuType(val isEdition: Boolean) {
        CREATION(false),
        EDITION_ROOM(true),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
    }

    /** The configurator's project state, read when the menu is created. */
    lateinit var state: ProjectState
    lateinit var menuType: ProjectMenuType

    /** The projects' controller of the screen, which deletes and lists the projects. */
    var projectsView: AppProjectController? = null

    /** The fragment's subscriptions, which the tag suggestions of the menu join. */
    internal val subscriptions: SubscriptionHelper
        get() = super.subscriptions

    override fun createViewInternal(root: View): ProjectMenuView = ProjectMenuView(root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = ProjectStateProvider()
        menuType = when {
            !state.project.isSavedForUser -> ProjectMenuType.CREATION
            else -> when (state.project.environment().type()) {
                EnvironmentType.SERVER_CAPTURE, EnvironmentType.USER_CAPTURE -> ProjectMenuType.EDITION_CAPTURE
                EnvironmentType.WHITEPAGE_CAPTURE, EnvironmentType.WHITEPAGE_DRAFT -> ProjectMenuType.EDITION_WHITEPAGE
                else -> ProjectMenuType.EDITION_ROOM
            }
        }
        projectsView = baseController.controllerFor(ViewKey.PROJECTS_IN_ACTIVITY) as AppProjectController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tool_project_menu, container, false)
        initView(view, savedInstanceState)
        withViewOrSkip(ProjectMenuInitializer(this, resources.getInteger(R.integer.project_menu_columns), inflater, true, view))
        return view
    }

    /** The screen's presenter, which shows the tag suggestions' errors. */
    fun suggestionsOptional(): ActivityPresenter = baseController

    /** Adds a button of the given icon and text to the grid, over span columns. */
    fun createButton(inflater: LayoutInflater, grid: GridLayout, @DrawableRes icon: Int, @StringRes text: Int, span: Int): View {
        val button = inflater.inflate(R.layout.item_button, grid, false)
        button.findViewById<TextView>(R.id.item_button_text).setText(text)
        button.findViewById<android.widget.ImageView>(R.id.item_button_image).setImageResource(icon)
        withViewOrSkip {
            // Buttons fill the grid row by row; a wide button starts a row of its own.
            if (column + span > columns) {
                row++
                column = 0
            }
            grid.addView(button, GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column, span)))
            column += span
        }
        return button
    }

    /** Ends the current row of the grid with a line across it. */
    fun addSeparator(grid: GridLayout) {
        withViewOrSkip {
            if (column > 0) row++
            val separator = View(grid.context)
            separator.setBackgroundResource(android.R.color.darker_gray)
            val params = GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(0, columns))
            params.height = 1
            grid.addView(separator, params)
            row++
            column = 0
        }
    }

    fun runAfterInit(action: (ProjectMenuView) -> Unit) {
        withViewOrSkip { action(this) }
    }

    class ProjectMenuView(root: View) : FragmentViewContent(root) {
        lateinit var title: TextView
        lateinit var gridLayout: GridLayout
        lateinit var topInputsContainer: ViewGroup
        val editTexts: MutableMap<ProjectHelper.ProjectInputs, EditText> = mutableMapOf()
        /** The back-to-3D button under the grid is shown. */
        val backTo3dButton = true

        // Where the next button goes in the grid.
        var columns = 1
        var row = 0
        var column = 0

        var newButton: View? = null
        var duplicateButton: View? = null
        var emptyButton: View? = null
        var deleteButton: View? = null
        var creationButton: View? = null
        var verticalityEditor: View? = null
        var exposureEditor: View? = null
        var maskButton: View? = null
        var linesButton: View? = null
        var eraserButton: View? = null
        var whitePageEditor: View? = null

        override fun bindViews(savedState: Bundle?) {
            title = root.findViewById(R.id.tool_project_menu_title)
            gridLayout = root.findViewById(R.id.tool_project_menu_grid)
            topInputsContainer = root.findViewById(R.id.tool_project_menu_inputs)
        }

        override fun free() = editTexts.clear()
    }
}
