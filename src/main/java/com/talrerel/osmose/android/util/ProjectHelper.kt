/*
 * Builds and reads the project form: initInputs adds a name field and, when the
 * enable_project_customer_field resource is true, customer and seller fields to a container. Each
 * EditText is recorded in a caller-owned map keyed by ProjectInputs. That same map is later passed
 * to initProjectInfoFrom or retrieveAndSetTag, which compare the typed text with the project's
 * name and its first CUSTOMER_NAME and USER_LOGIN tags to report what changed. A key missing from
 * the map means the field was never shown, and the project's current value is kept.
 * initSuggestions registers a SuggestionsRequest over the same map under one subscription key.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.common.base.Optional
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.TextInputs
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

object ProjectHelper {
    /**
     * Fields appear in the container in call order: NAME, then CUSTOMER, then LOGIN. LOGIN is
     * last, so it keeps its default IME action. With the flag false only NAME is added, so the map
     * has one entry and the tag helpers below fall back to the project's own tags.
     */
    fun initInputs(project: Project, inputs: MutableMap<ProjectHelper.ProjectInputs, EditText>, container: ViewGroup, forCreation: Boolean, vararg externalListeners: View.OnFocusChangeListener) {
        val needCustomerAndSeller = container.resources.getBoolean(R.bool.enable_project_customer_field)
        initTextInput(ProjectInputs.NAME, project, inputs, container, forCreation, *externalListeners)
        if (needCustomerAndSeller) {
            // IME action "next": move focus to the following input
            inputs[ProjectInputs.NAME]!!.imeOptions = 5
        }
        if (needCustomerAndSeller) {
            initTextInput(ProjectInputs.CUSTOMER, project, inputs, container, forCreation, *externalListeners)
            inputs[ProjectInputs.CUSTOMER]!!.imeOptions = 5
            initTextInput(ProjectInputs.LOGIN, project, inputs, container, forCreation, *externalListeners)
        }
    }

    enum class ProjectInputs { CUSTOMER, LOGIN, NAME, TAGS }

    /**
     * Picks the label and prefill for one field and creates its views through TextInputs. It then
     * registers the EditText in the map, overwriting any earlier one for the same key, and appends
     * its root view to the group. TAGS has no case here and throws.
     */
    private fun initTextInput(input: ProjectInputs, project: Project, map: MutableMap<ProjectHelper.ProjectInputs, EditText>, group: ViewGroup, forCreation: Boolean, vararg listeners: View.OnFocusChangeListener) {
        var labelId: Int
        var value: String
        when (input) {
            ProjectHelper.ProjectInputs.NAME -> {
                labelId = R.string.name
                value = project.name()
            }
            ProjectHelper.ProjectInputs.CUSTOMER -> {
                labelId = R.string.customer
                val optTag: Optional<LocalTag> = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                value = if (optTag.isPresent) optTag.get().name() else ""
            }
            ProjectHelper.ProjectInputs.LOGIN -> {
                labelId = R.string.seller
                val optTag: Optional<LocalTag> = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
                if (optTag.isPresent) {
                    value = optTag.get().name()
                } else if (forCreation) {
                    value = TalrerelPreferences.login.or("")
                } else {
                    value = ""
                }
            }
            else -> throw IllegalArgumentException("Unsuported input type : $input")
        }
        val inputViews: TextInputs.InputViews = TextInputs.createInputWithViews(
                group, group.context.getString(labelId), null, *listeners)

        if (input === ProjectHelper.ProjectInputs.LOGIN) {
            inputViews.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        inputViews.editText.setText(value)
        TextInputs.setMaxLength(inputViews.editText, 50)
        map.put(input, inputViews.editText)
        group.addView(inputViews.root)
    }


    /**
     * fillFrom runs first, and the name and tags read from the inputs are then written over
     * creationInfo. Here changed is only ever set to true or OR-ed, never reset, so a true left by
     * an earlier step survives. For example, an unchanged name with a new customer still ends with
     * changed true.
     */
    fun initProjectInfoFrom(creationInfo: ProjectCreationInfo, project: Project, inputs: Map<ProjectHelper.ProjectInputs, EditText>) {
        creationInfo.fillFrom(project)

        // Only NAME is read in this loop; CUSTOMER and LOGIN go through retrieveTag below, and
        // TAGS is ignored.
        for ((key, editText) in inputs) {
            when (key) {
                ProjectHelper.ProjectInputs.NAME -> {
                    val name = editText.text.toString()
                    if (creationInfo.name != name) {
                        creationInfo.name = name
                        creationInfo.changed = true
                    }
                }
                else -> {
                }
            }
        }

        var buildTag = retrieveTag(inputs, ProjectHelper.ProjectInputs.CUSTOMER, LocalTag.ProjectTagCategory.CUSTOMER_NAME, project)
        // An absent tag becomes null, so emptying the customer field leaves customerTag null.
        creationInfo.customerTag = buildTag.second.orNull()
        creationInfo.changed = creationInfo.changed || buildTag.first

        buildTag = retrieveTag(inputs, ProjectHelper.ProjectInputs.LOGIN, LocalTag.ProjectTagCategory.USER_LOGIN, project)
        creationInfo.loginTag = buildTag.second.orNull()
        creationInfo.changed = creationInfo.changed || buildTag.first
    }

    /**
     * Writes a single customer or seller field back to the project; any other input throws. The
     * project's tag is replaced only when retrieveTag reports a change, and that includes
     * replacing it with absent when the field was emptied.
     */
    fun retrieveAndSetTag(inputs: Map<ProjectHelper.ProjectInputs, EditText>, projectInput: ProjectHelper.ProjectInputs, project: Project) {
        val category: LocalTag.ProjectTagCategory
        when (projectInput) {
            ProjectInputs.CUSTOMER -> category = LocalTag.ProjectTagCategory.CUSTOMER_NAME
            ProjectInputs.LOGIN -> category = LocalTag.ProjectTagCategory.USER_LOGIN
            else -> throw IllegalArgumentException("Unsuported project input : $projectInput")
        }
        val optional: Pair<Boolean, Optional<LocalTag>> = retrieveTag(inputs, projectInput, category, project)
        if (optional.first) {
            project.replaceUniqueTagOfCategory(optional.second, category)
        }
    }

    // Returns whether the tag typed in the input differs from the project's one, and the resulting tag
    private fun retrieveTag(map: Map<ProjectHelper.ProjectInputs, EditText>, input: ProjectHelper.ProjectInputs, category: LocalTag.ProjectTagCategory, project: Project): Pair<Boolean, Optional<LocalTag>> {
        val result: Pair<Boolean, Optional<LocalTag>> = Pair(false, Optional.absent()
        )
        // No EditText for this key means the field was never created, so the result reports no
        // change and keeps the project's current tag.
        val editText: EditText? = map[input]
        if (editText != null) {
            val tag: String = editText.text.toString()
            val currentTagOptional: Optional<LocalTag> = project.firstTagOfCategory(category)
            var newTagOptional: Optional<LocalTag> = Optional.absent()
            // Empty text leaves newTagOptional absent. Trace: with a current tag named Acme, the
            // text Acme gives (false, current tag) and empty text gives (true, absent); with no
            // current tag, empty text gives (false, absent).
            if (!tag.isEmpty()) {
                if (!currentTagOptional.isPresent || currentTagOptional.get().name() != tag) {
                    // A differing name builds a fresh LocalTag with the category's dbValue rather
                    // than renaming the current tag.
                    newTagOptional = Optional.of(LocalTag(tag, category.dbValue))
                } else {
                    newTagOptional = currentTagOptional
                }
            }
            // Uses Optional equality, so reusing the current instance when the names match yields
            // false.
            result.first = currentTagOptional != newTagOptional
            result.second = newTagOptional
        } else {
            result.first = false
            result.second = project.firstTagOfCategory(category)
        }
        return result
    }


    /**
     * Wraps the project in a present Optional; the other overload accepts an absent one.
     */
    fun initSuggestions(subscriptions: SubscriptionHelper, context: Context, inputProject: Project, inputs: Map<ProjectHelper.ProjectInputs, EditText>, baseController: ActivityPresenter) {
        val project: Optional<Project> = Optional.of(inputProject)
        initSuggestionsInternal(subscriptions, context, project, inputs, baseController)
    }

    /** The tag suggestions of the inputs, for the project edited if any (a search has none). */
    fun initSuggestions(subscriptions: SubscriptionHelper, context: Context, project: Optional<Project>, inputs: Map<ProjectHelper.ProjectInputs, EditText>, baseController: ActivityPresenter) =
        initSuggestionsInternal(subscriptions, context, project, inputs, baseController)

    private fun initSuggestionsInternal(subscriptions: SubscriptionHelper, context: Context, project: Optional<Project>, inputs: Map<ProjectHelper.ProjectInputs, EditText>, baseController: ActivityPresenter) {
        // Every call from either overload registers under the single TAGS_SUGGESTIONS key.
        subscriptions.replace<ProjectHelper.ProjectSubscriptions>(ProjectHelper.ProjectSubscriptions.TAGS_SUGGESTIONS, SuggestionsRequest(project, context, inputs, baseController)
        )
    }

    private enum class ProjectSubscriptions { TAGS_SUGGESTIONS }

}
