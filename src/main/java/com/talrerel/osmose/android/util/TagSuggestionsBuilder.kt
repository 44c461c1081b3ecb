/*
 * Combines an Optional project and the list of all known tags into three ArrayAdapters of names,
 * keyed CUSTOMER, LOGIN and TAGS, using the Android context from the SuggestionsRequest. Each tag
 * goes into one adapter according to its category. CUSTOM tags the project already holds are left
 * out, and the stored login is added to the logins when no tag has that name. Both arguments
 * arrive untyped through RxJava's BiFunction and are cast, so they must be an Optional<Project>
 * and a List<LocalTag>.
 */
package com.talrerel.osmose.android.util

import android.R.layout.simple_dropdown_item_1line
import android.widget.ArrayAdapter
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOM
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOMER_NAME
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.USER_LOGIN
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.BiFunction

// Builds the suggestion adapters of the customer, login and tag inputs from the known tags
internal class TagSuggestionsBuilder(private val request: SuggestionsRequest) : BiFunction<Any, Any, Any> {
    override fun apply(project: Any, allTags: Any): Any {
        val projectOptional: Optional<Project> = project as Optional<Project>
        val tags: List<LocalTag> = allTags as List<LocalTag>
        val adaptersBuilder: MutableMap<ProjectHelper.ProjectInputs, ArrayAdapter<String>> = LinkedHashMap<ProjectHelper.ProjectInputs, ArrayAdapter<String>>()
        // All three adapters are created up front, so the returned map always holds every key,
        // even when no tag matches. Insertion order is CUSTOMER, LOGIN, TAGS.
        adaptersBuilder[ProjectHelper.ProjectInputs.CUSTOMER] = ArrayAdapter(request.context,
                simple_dropdown_item_1line, Lists.newArrayList<String>())
        adaptersBuilder[ProjectHelper.ProjectInputs.LOGIN] = ArrayAdapter(request.context, simple_dropdown_item_1line, Lists.newArrayList<String>())
        adaptersBuilder[ProjectHelper.ProjectInputs.TAGS] = ArrayAdapter(request.context, simple_dropdown_item_1line, Lists.newArrayList<String>())

        val projectTags: MutableList<String>
        // Collects the names of the project's CUSTOM tags so that tags already assigned stay out
        // of the TAGS suggestions; with no project, nothing is excluded.
        if (request.projectOptional.isPresent) {
            val tags: List<LocalTag> = projectOptional.get().tagsOfCategory(CUSTOM)
            projectTags = Lists.newArrayListWithCapacity<String>(tags.size)
            for (t in tags) {
                val tag: LocalTag = t
                val name: String = tag.name()
                projectTags.add(name)
            }
        } else {
            projectTags = Lists.newArrayList<String>()
        }
        val tagLogin: Optional<String> = TalrerelPreferences.login
        // The stored login is suggested too when no tag holds it
        var addTagLogin: Boolean = tagLogin.isPresent
        // Tags of any other category are skipped. A name repeated in allTags is added once per
        // occurrence.
        for (tag in tags) {
            if (tag.category() == CUSTOM && !projectTags.contains(tag.name())) {
                adaptersBuilder[ProjectHelper.ProjectInputs.TAGS]!!.add(tag.name())
                continue
            } else if (tag.category() == CUSTOMER_NAME) {
                adaptersBuilder[ProjectHelper.ProjectInputs.CUSTOMER]!!.add(tag.name())
                continue
            } else if (tag.category() == USER_LOGIN) {
                // Example: a stored login x and a USER_LOGIN tag named x clear the flag, so x
                // appears only once; without such a tag, x is appended after all the tag logins.
                if (addTagLogin && tag.name() == tagLogin.get()) {
                    addTagLogin = false
                }

                adaptersBuilder[ProjectHelper.ProjectInputs.LOGIN]!!.add(tag.name())
                continue
            }
        }
        if (addTagLogin) {
            adaptersBuilder[ProjectHelper.ProjectInputs.LOGIN]!!.add(tagLogin.get())
        }


        // Returned as Any, so the consumer must cast it back to the map type.
        return adaptersBuilder
    }

}
