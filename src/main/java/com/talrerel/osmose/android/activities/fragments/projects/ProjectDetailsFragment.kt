/*
 * Shows one stored project for editing: its photo, input fields filled by ProjectHelper, a delete
 * and a 3D display button and, when a boolean resource allows, a list of custom keyword tags. The
 * project is looked up in DataLayer by the id that newInstance puts in the arguments. onAttach
 * picks the controller for drawer or activity mode and registers this fragment as its listener,
 * and onDetach unregisters it, so the controller is set only between those two calls. Text edits
 * are copied into the project and saved through the controller only when back is pressed, while
 * tag additions and removals act on the project as soon as they are clicked.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.ProjectDetailsView as AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder
import com.talrerel.osmose.android.util.ViewUtils.AnimationType
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.views.ButtonsUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TextInputs
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectDetailsFragment :
    BaseFragmentKt<ProjectDetailsFragment.ProjectDetailsView>(),
    AppProjectListener {
    private var controller: AppProjectController? = null
    /**
     * Resolved on first access; it throws if the arguments are missing or if no project exists for
     * the stored id, because of the two non-null assertions.
     */
    private val project: Project by lazy {
        DataLayer
            .projects()
            .getProjectNow(
                arguments!!.getLong(PROJECT_KEY),
            )!!
    }

    override fun createViewInternal(root: View): ProjectDetailsView = ProjectDetailsView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The opening mode decides which controller serves this screen: drawer mode uses the
        // drawer key and every other mode uses the activity key.
        val key =
            if (openingMode == BaseFragment.FragmentOpeningMode.DRAWER) {
                ViewKey.PROJECTS_IN_DRAWER
            } else {
                ViewKey.PROJECTS_IN_ACTIVITY
            }
        // The cast throws a ClassCastException by itself if the controller registered for the key
        // is of another type.
        controller = baseController.controllerFor(key) as AppProjectController
        controller?.apply {
            attachListener(this@ProjectDetailsFragment)
            // The fragment's opening mode is copied to the controller only while the controller
            // reports it is not attached.
            if (!isAttached) {
                openingMode = this@ProjectDetailsFragment.openingMode
            }
        } ?: throw ClassCastException("${activity!!.localClassName} must implement AppProjectController")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_project_details, container, false)
        // The block below reads the holder's containers and its editTexts map, so it runs after
        // initView.
        initView(view, savedInstanceState)
        withViewOrSkip {
            buttonsContainer.addView(
                ButtonsUtils.generateButton(
                    inflater,
                    buttonsContainer,
                    getFlavorString(R.string.delete),
                    R.drawable.ic_delete,
                    { controller!!.onProjectDeleteClicked(project) },
                ).view,
            )
            buttonsContainer.addView(
                ButtonsUtils.generateButton(
                    inflater,
                    buttonsContainer,
                    getFlavorString(R.string.display_in_3d),
                    R.drawable.ic_visualization,
                    { controller!!.onProjectVisualizeClicked(project) },
                ).view,
            )
            // Only NORMAL mode adds the status bar height to the top padding, which keeps the
            // content below the bar; other modes keep the layout's padding.
            mainContainer.setPadding(
                mainContainer.paddingLeft,
                if (openingMode === BaseFragment.FragmentOpeningMode.NORMAL) {
                    mainContainer.paddingTop + baseController.statusBarHeight
                } else {
                    mainContainer.paddingTop
                },
                mainContainer.paddingRight,
                mainContainer.paddingBottom,
            )
            // Creates the project's input fields in detailsContainer and registers them in
            // editTexts, which saveCurrentState later reads back.
            ProjectHelper.initInputs(
                project,
                editTexts,
                detailsContainer,
                false,
            )
            if (project.mainPhoto().isPresent) {
                // The thumbnail(0.1f) request shows a copy at a tenth of the size while the full
                // image loads, and GLIDE_OPTIONS supplies the placeholder and error images.
                photo.set(
                    Glide
                        .with(this@ProjectDetailsFragment)
                        .load(project.mainPhoto().get())
                        .apply(GLIDE_OPTIONS)
                        .thumbnail(0.1f),
                )
            } else {
                photo.setImageResource(R.drawable.placeholder_no_photo)
            }

            val enableProjectTags = resources.getBoolean(R.bool.enable_project_tags)
            // The tags area is hidden, not just left empty, when the flag is off, and no tag input
            // is then created.
            tagsLayout.visibility = if (enableProjectTags) View.VISIBLE else View.GONE

            if (enableProjectTags) {
                createTagsView(inflater)
            }

            // Runs after initInputs and createTagsView, so the suggestions see every field in
            // editTexts, including the TAGS input when tags are enabled.
            ProjectHelper.initSuggestions(
                subscriptions,
                context,
                project,
                editTexts,
                baseController,
            )
        }
        return view
    }

    override fun onDetach() {
        // Relies on onAttach having set the controller; after this call the click handlers that
        // use controller!! would throw.
        controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    override fun onBackPressed(): Boolean {
        saveCurrentState()
        return super.onBackPressed()
    }

    override fun onBackPressedInDrawer(): Boolean {
        saveCurrentState()
        return super.onBackPressedInDrawer()
    }

    /**
     * Nothing is saved when the view holder is unavailable. The name is written only if a NAME
     * field exists, customer and login go through retrieveAndSetTag, and the whole project is then
     * persisted in one call.
     */
    private fun saveCurrentState() {
        withViewOrSkip {
            editTexts[ProjectHelper.ProjectInputs.NAME]?.let {
                project.setName(it.text.toString())
            }
            ProjectHelper.retrieveAndSetTag(
                editTexts,
                ProjectHelper.ProjectInputs.CUSTOMER,
                project,
            )
            ProjectHelper.retrieveAndSetTag(
                editTexts,
                ProjectHelper.ProjectInputs.LOGIN,
                project,
            )
            controller!!.core().saveProjectInfo(project)
        }
    }

    override fun clear() {
        // Both this and showProject only ask the controller to reload the project list, with the
        // same false flag.
        controller!!.requestProjectLoad(false)
    }

    override fun setEditable(forSearch: Boolean) {}

    override fun showProject(deletedProject: Project) {
        controller!!.requestProjectLoad(false)
    }

    /**
     * The add row is the first child of tagsContainer, and addTagView inserts each tag at index 1,
     * just below it. For stored tags A then B the container ends as [add row, B, A], with the
     * newest on top.
     */
    private fun createTagsView(inflater: LayoutInflater) {
        withViewOrSkip {
            val addView = inflater.inflate(R.layout.item_tag_add, tagsContainer, false)
            val inputContainer = addView.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
            val inputView = TextInputs.createInput(inputContainer, getFlavorString(R.string.keyword))
            editTexts[ProjectHelper.ProjectInputs.TAGS] = inputView.editText
            inputContainer.addView(inputView.layout)
            addView.findViewById<View>(R.id.item_tag_add).setOnClickListener { v ->
                v.post {
                    val newTag =
                        LocalTag(
                            inputView.editText.text.toString(),
                            LocalTag.ProjectTagCategory.CUSTOM.dbValue,
                        )
                    // A rejected tag leaves the input text in place so the user can correct it,
                    // and the error text depends on whether the name was empty.
                    if (project.addTagOfCategory(newTag, LocalTag.ProjectTagCategory.CUSTOM)) {
                        addTagView(LayoutInflater.from(v.context), newTag)
                        inputView.editText.setText("")
                        ViewUtils.hideKeyboard(v)
                    } else {
                        // An empty name and a duplicate keyword get different messages
                        inputView.editText.error =
                            if (newTag.name().isEmpty()) {
                                getFlavorString(R.string.name_must_be_filled)
                            } else {
                                getFlavorString(R.string.keyword_already_exists)
                            }
                    }
                }
            }
            tagsContainer.addView(addView)
            for (tag: LocalTag in project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)) {
                addTagView(inflater, tag)
            }
        }
    }

    private fun addTagView(
        inflater: LayoutInflater,
        tag: LocalTag,
    ) {
        withViewOrSkip {
            val text = inflater.inflate(R.layout.item_tag, tagsContainer, false)
            val tagTextView = text.findViewById<TextView>(R.id.item_tag_name)
            val tagDeleteButton = text.findViewById<View>(R.id.item_tag_delete)

            tagTextView.text = tag.name()
            tagDeleteButton.setOnClickListener {
                // The tag leaves the project at once, but its row is removed only after the
                // collapse animation ends, posted so that removal happens outside the animation
                // callback.
                project.tags().remove(tag)
                AnimationBuilder
                    .forView(text, AnimationType.COLLAPSE_HEIGHT)
                    .setEndAction { tagsContainer.post { tagsContainer.removeView(text) } }
                    .start2()
            }

            // Index 1 keeps the add row at position 0; it assumes that row was already added, as
            // createTagsView does before adding stored tags.
            tagsContainer.addView(text, 1)
            AnimationBuilder
                .forView(text, AnimationType.EXPAND_HEIGHT)
                .start2()
        }
    }

    /**
     * Holds the layout's views, each looked up on first use, and the map from each input kind to
     * its EditText. free() empties the map so it does not keep old EditTexts.
     */
    class ProjectDetailsView(
        root: View,
    ) : FragmentViewContent(root) {
        internal val mainContainer by lazy { root.findViewById<View>(R.id.fragment_project_details_main_container) }
        internal val photo by lazy { root.findViewById<TalrerelImageView>(R.id.fragment_project_details_photo) }
        internal val detailsContainer by lazy { root.findViewById<ViewGroup>(R.id.fragment_project_details_input_container) }
        internal val buttonsContainer by lazy { root.findViewById<ViewGroup>(R.id.fragment_project_details_buttons_container) }
        internal val tagsContainer by lazy { root.findViewById<ViewGroup>(R.id.fragment_project_details_tags_container) }
        internal val tagsLayout by lazy { root.findViewById<View>(R.id.fragment_project_details_tags_layout) }
        internal val editTexts = Maps.newHashMap<ProjectHelper.ProjectInputs, EditText>()

        override fun bindViews(savedState: Bundle?) {}
        override fun free() {
            editTexts.clear()
        }
    }

    companion object {
        private const val PROJECT_KEY = "PROJECT_KEY"

        /**
         * Built once for all instances: fit-center images scaled by the low-heap multiplier, no
         * fade animation, one drawable while loading and another on failure.
         */
        private val GLIDE_OPTIONS: RequestOptions =
            glideOptions(PhotoStyle.FIT_CENTER)
                .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                .dontAnimate()
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)

        /**
         * Only the project id is stored in the arguments, and the project property reads it when
         * it is first used.
         */
        fun newInstance(
            targetedController: ViewKey,
            projectId: Long,
        ): ProjectDetailsFragment {
            val fragment = ProjectDetailsFragment()
            fragment.arguments = Bundle().apply { putLong(PROJECT_KEY, projectId) }
            return fragment
        }
    }
}
