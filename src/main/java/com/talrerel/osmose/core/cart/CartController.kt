package com.talrerel.osmose.core.cart

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Puts configurations in the cart, updates them there, and writes the mail that sends the cart.
 */
interface CartController {

    /** Where the user's contact details go in the mail. */
    enum class UserInfoPlacement { CLASSIC, USER_INFO_AFTER_INTRO, USER_INFO_BEFORE_COURTESY, USER_INFO_AFTER_COURTESY }

    /** Whether each part of a configuration is listed in full or by its family only. */
    enum class FamilyStyle { CLASSIC, PART_FAMILY }

    /** Whether the subject is the cart's title or the names of its furniture. */
    enum class EmailSubjectStyle { CLASSIC, PRODUCT_NAMES }

    /** How the mail is laid out; the intro, footer and form results are added when set. */
    class EmailGenerationInfo(
        val userInfoPlacement: UserInfoPlacement,
        val familyStyle: FamilyStyle,
        val subjectStyle: EmailSubjectStyle
    ) {
        var withIntro = false
        var withFooter = false
        var formResults: Optional<SenderFormResult> = Optional.absent()
    }

    /** The mail's subject, its HTML body and the paths of the pictures to attach. */
    class EmailContent(val subject: String, val body: String, val attachments: List<String>)

    fun addFurnitureToCart(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        onDone: Action
    )

    fun addToCart(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    )

    fun cartItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject>

    fun updateItem(subscriptions: SubscriptionHelper, onDone: Action, onError: Consumer<Throwable>, itemData: ProjectRecapView)

    fun emailContent(itemsToSend: Collection<ProjectRecapView>, generationInfo: EmailGenerationInfo): EmailContent
}
