/*
 * Adds furniture configurations to a persistent cart, updates cart entries, and builds an HTML
 * email (subject, body, photo attachment paths) describing a selection of cart items. A furniture
 * id is loaded into a Configuration, wrapped in a fresh Project and handed to addToCart, which
 * groups the recap views per project through cartItemsByProject before the database write runs on
 * the computation scheduler. emailContent reuses the same grouping, then walks every item's view
 * rows to write headings, parts and prices, and finally appends totals, user contact details and
 * courtesy text in a placement chosen by the generation info. Both database operations register
 * under one subscription key, and results are delivered on the app's main scheduler.
 */
package com.talrerel.osmose.core.cart

import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.ConfigurationLoader
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.Database as DataManager
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Date

class CartHelper : BaseControllerImpl(), CartController {

    override fun addFurnitureToCart(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        onDone: Action
    ) {
        // Failures from loading and saving are both routed to this shared consumer, which shows
        // them through the app controller.
        val onError = ErrorLogger
        ConfigurationLoader.load(furnitureId, parametricInformation, subscriptions, Consumer<Configuration> { configuration ->
            val project = Project()
            // The configuration is added to a brand-new Project, so the stored cart item always
            // belongs to its own project rather than an existing one.
            val configId = project.addConfiguration(configuration)
            // The Optional from getConfiguration is unwrapped with get(), so an absent result
            // would throw inside this consumer instead of producing a cart item.
            val toStore = ProjectRecapView.classicUsage(project.getConfiguration(configId, false).get(), project)
            val toSave = Lists.newArrayList(toStore)
            // No existing project is passed and no editable copy is requested, so the cart store
            // receives only the single grouped project built above.
            addToCart(subscriptions, onDone, onError, toSave, Optional.absent(), false)
        }, onError)
    }

    override fun addToCart(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    ) {
        // addToCart and updateItem register their work under the same key in the subscription
        // helper.
        subscriptions.replace("CartHelperSubscription") {
            // The write is performed on the computation scheduler, while onDone and onError are
            // observed on the main scheduler.
            DataManager.cart().create(cartItemsByProject(toSave), existingProject, createEditableCopy)
                .subscribeOn(Schedulers.computation())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(onDone, onError)
        }
    }

    override fun cartItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> {
        // Sort the elements sent to cart into the correct Project.
        val sortedItems = Maps.newHashMap<Project, MutableList<ProjectRecapView>>()
        // Items are matched to projects through the HashMap's key lookup on Project. When an item
        // resembles one already recorded for that project, it is folded into that entry rather
        // than being added as a new row.
        items.forEach { item ->
            if (sortedItems.containsKey(item.project())) {
                var hasQuantityBeenIncremented = false
                // Every similar entry already in the list is incremented, not only the first
                // match. The increment changes the quantity field on the stored view object
                // itself, so the caller's views are altered as well. For example, three similar
                // items produce one entry whose quantity rises by two.
                for (similarItem in sortedItems[item.project()]!!) {
                    if (similarItem.configuration.isSimilarTo(item.configuration)) {
                        similarItem.quantity += 1
                        hasQuantityBeenIncremented = true
                    }
                }
                // An item only becomes a new row when none of the project's existing rows are
                // similar to it.
                if (!hasQuantityBeenIncremented) {
                    sortedItems[item.project()]!!.add(item)
                }
            } else {
                // The first item seen for a project starts that project's list and keeps its own
                // quantity.
                sortedItems[item.project()] = Lists.newArrayList(item)
            }
        }

        // Create RecapViewsByProject instances from sorted items.
        val elements = Lists.newArrayList<RecapViewsByProject>()
        // Iteration follows HashMap order, so the resulting projects are not guaranteed to follow
        // the input order.
        for ((project, recaps) in sortedItems) {
            // Skip projects holding a furniture that cannot be added to the cart
            if (project.basicConfigurations().none { it.hasFurniture() && !it.furniture().canBeAddedToCart }) {
                elements.add(RecapViewsByProject(project, recaps))
            }
        }
        return elements
    }

    override fun updateItem(
        subscriptions: SubscriptionHelper,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView
    ) {
        subscriptions.replace("CartHelperSubscription") {
            // The single view is written as-is, with no regrouping, using the same scheduler
            // pairing as addToCart.
            DataManager.cart().update(itemData)
                .subscribeOn(Schedulers.computation())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(onDone, onError)
        }
    }

    override fun emailContent(itemsToSend: Collection<ProjectRecapView>, generationInfo: CartController.EmailGenerationInfo): CartController.EmailContent {
        val furnitureNames = Lists.newArrayList<String>()
        // The builder accumulates the whole HTML body, and 3000 is only its starting capacity.
        val text = StringBuilder(3000)
        val attachments = Lists.newArrayList<String>()
        // Tracks whether an earlier block was written, so separators are only added between
        // sections and never at the very top.
        var sectionBeenAdded = false

        // Add introduction if specified
        if (generationInfo.withIntro) {
            // Add intro
            text.append(retrieveText(Strings.CART_EMAIL_INTRODUCTION))
            text.append("<br/>")

            // Add second line of introduction if at least one optimum is present
            val hasOptimum = itemsToSend.any {
                it.configuration.hasParametricInformation() &&
                        it.configuration.parametricInformation().type == ParametricType.OPTIMUM_OPTISSIME
            }
            if (hasOptimum) {
                text.append(retrieveText(Strings.CART_EMAIL_INTRODUCTION_BIS))
                text.append("<br/>")
            }
            sectionBeenAdded = true
        }

        // Add the user information if specified to be positioned immediately below the introduction
        if (generationInfo.userInfoPlacement === CartController.UserInfoPlacement.USER_INFO_AFTER_INTRO) {
            // Add line separator
            if (sectionBeenAdded) {
                text.append("<br/>")
            }

            // add user info
            addUserInfoToMail(text, generationInfo)
            text.append("<br/>")
            sectionBeenAdded = true
        }

        // Add line separator
        if (sectionBeenAdded) {
            // A double break separates any intro or user block from the item list. With neither
            // block present, the list starts immediately.
            text.append("<br/><br/>")
        }

        // Declare running price total vars
        val allItems = Sets.newHashSet<ProjectRecapView>()
        // Becomes true as soon as any item's configuration allows price display and then stays
        // true, so one priced item is enough to enable the totals section.
        var displayPrice = false

        // Group items by project and add them to mail.
        val sortedItems = cartItemsByProject(itemsToSend)
        // Numbering runs across all projects instead of restarting per project, so the headings
        // read 1, 2, 3 and so on throughout the email.
        var furnitureCount = 1
        for (recapViewsByProject in sortedItems) {
            val photo: Optional<String> = recapViewsByProject.project().photo()
            // Only photos that resolve to an existing file are attached, and each project
            // contributes at most one attachment path.
            val file = FileManager.fileIfExist(photo)
            if (file.isPresent) {
                attachments.add(file.get().path)
            }

            for (item in recapViewsByProject.items()) {
                // allItems is a HashSet, so items that are equal under ProjectRecapView's equality
                // are summed only once in the totals.
                allItems.add(item)
                if (!displayPrice) {
                    displayPrice = item.configuration.displayPrice(false)
                }
                for (itemData in item.items) {
                    when (itemData.type) {
                        _ConfigurationViewType.FURNITURE -> {
                            val furnitureData = itemData as ConfigurationViewFurniture
                            // Title
                            text.append("<h2>")
                            text.append(Model.instance().text(Strings.CART_EMAIL_CONFIG_HEADER))
                            text.append(" ")
                            // The post-increment writes the current number and then advances it,
                            // so the first heading reads "1." and the next one "2.".
                            text.append(furnitureCount++)
                            text.append(". ")
                            val name = furnitureData.name()
                            // Furniture names are collected in write order for the PRODUCT_NAMES
                            // subject style.
                            furnitureNames.add(name)
                            text.append(name)
                            text.append("</h2>")
                            // Quantity
                            if (item.quantity > 0) {
                                text.append(ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_QUANTITY, FormatType.BOLD_EMAIL))
                                text.append(" ")
                                text.append(item.quantity)
                                text.append("<br/>")
                            }
                            // Reference
                            if (furnitureData.hasReference()) {
                                text.append(furnitureData.reference(_ConfigurationViewItem.Usage.EMAIL))
                            }
                            // Price
                            if (furnitureData.hasConfigurationPrice()) {
                                text.append(furnitureData.configurationPrice(_ConfigurationViewItem.Usage.EMAIL))
                            }
                            // Description
                            if (furnitureData.hasDescription()) {
                                text.append(furnitureData.description(_ConfigurationViewItem.Usage.EMAIL))
                            }
                            // Short description
                            if (furnitureData.hasShortDescription()) {
                                text.append(furnitureData.shortDescription(_ConfigurationViewItem.Usage.EMAIL))
                            }
                        }
                        _ConfigurationViewType.SHADE_HEADER -> {
                            val shadeHeaderData = itemData as ConfigurationViewShadeHeader
                            text.append(shadeHeaderData.title(_ConfigurationViewItem.Usage.EMAIL))
                            val totalPrice = shadeHeaderData.totalPrice(_ConfigurationViewItem.Usage.EMAIL)
                            if (totalPrice.isNotEmpty()) {
                                text.append(totalPrice)
                            }
                        }
                        _ConfigurationViewType.ACCESSORY, _ConfigurationViewType.SHADE -> {
                            // The nullable cast lets a null row reach addPartToMail, which writes
                            // nothing for it.
                            addPartToMail(text, itemData as ConfigurationViewPart?, generationInfo.familyStyle)
                        }
                        _ConfigurationViewType.ACCESSORY_HEADER -> {
                            val accessoryHeaderData = itemData as ConfigurationViewAccessoryHeader
                            text.append(accessoryHeaderData.title(_ConfigurationViewItem.Usage.EMAIL))
                        }
                        else -> {}
                    }
                }
                // Each cart item ends with a dashed separator, whatever kinds of rows it
                // contained.
                text.append("<br/>--------------------------------<br/><br/>")
            }
        }

        // Add price
        if (displayPrice) {
            // Totals start from zero and add each distinct item's totalPrice and totalEcotax.
            var totalPrice = BigDecimal.ZERO
            var totalEcotax = BigDecimal.ZERO
            for (item in allItems) {
                totalPrice = totalPrice.add(item.totalPrice())
                totalEcotax = totalEcotax.add(item.totalEcotax())
            }
            val catalog = DataLayer.catalogs().mainCatalog(false)
            // The total line and the indicative-price note are written only for a non-zero total.
            // The ecotax is appended on the same bold line only when it is also non-zero.
            if (totalPrice != BigDecimal.ZERO) {
                text.append("<b>")
                text.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_TOTAL))
                text.append(" ")
                text.append(Model.instance().priceAsStringWithMoneySymbol(catalog, totalPrice))
                if (totalEcotax != BigDecimal.ZERO) {
                    text.append(" ")
                    text.append(Model.instance().ecotaxAsStringWithMoneySymbol(catalog, totalEcotax))
                }
                text.append("</b><br/><small><i>")
                text.append(Model.instance().text(Strings.CART_EMAIL_PRICE_INDICATIVE))
                text.append("</i></small>")
            }
        }

        // Add the user information if specified to be positioned immediately below the prices
        if (generationInfo.userInfoPlacement === CartController.UserInfoPlacement.USER_INFO_BEFORE_COURTESY) {
            text.append("<br/><br/>")
            addUserInfoToMail(text, generationInfo)
            text.append("<br/><br/>")
        }

        // Add courtesy if specified
        if (generationInfo.withFooter) {
            text.append("<br/><br/>")
            text.append(retrieveText(Strings.CART_EMAIL_COURTESY))
        }

        // Add the user information if specified to be positioned immediately below the courtesy
        if (generationInfo.userInfoPlacement === CartController.UserInfoPlacement.USER_INFO_AFTER_COURTESY) {
            text.append("<br/><br/>")
            addUserInfoToMail(text, generationInfo)
            text.append("<br/><br/>")
        }

        // Generate subject line using subject style
        val subjectLine: String = when (generationInfo.subjectStyle) {
            CartController.EmailSubjectStyle.CLASSIC -> Model.instance().text(
                    Strings.CART_EMAIL_SUBJECT
            )
            // Names are joined in the order the headings were written, and duplicates are kept,
            // for example "Desk, Chair, Desk". With no furniture the subject is an empty string.
            CartController.EmailSubjectStyle.PRODUCT_NAMES -> Joiner.on(", ").join(furnitureNames)
            else -> throw IllegalArgumentException("Unsupported subject style " + generationInfo.subjectStyle)
        }
        val content = text.toString()
        return CartController.EmailContent(subjectLine, content, attachments)
    }

    /*
	 ---------------------------------------------------------------------------
	 Private methods.
	 ---------------------------------------------------------------------------
	 */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // The throwable is converted to a displayable error by ErrorBuilder before being
            // shown.
            ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(throwable).error)
        }
    }

    private fun addUserInfoToMail(text: StringBuilder, generationInfo: CartController.EmailGenerationInfo) {
        // Without form results nothing is appended here, although the callers still add their
        // surrounding line breaks.
        if (generationInfo.formResults.isPresent) {
            val senderFormResult = generationInfo.formResults.get()
            // Retrieve Contact template
            var contactPart = retrieveText(Strings.CART_EMAIL_CONTACT)

            // Replace phone number
            val phone: Optional<String> = senderFormResult.valueOf(SenderFormField.PHONE)
            if (phone.isPresent) {
                // escapeReplacement keeps characters such as "$" or "\" in the value from being
                // read as group references. When no phone is given, the [PHONE] placeholder stays
                // in the text.
                contactPart = contactPart.replace("\\[PHONE\\]".toRegex(), Regex.escapeReplacement(phone.get()))
            }

            // Replace Name
            val name = StringBuilder(16)
            val firstName: Optional<String> = senderFormResult.valueOf(SenderFormField.FIRST_NAME)
            if (firstName.isPresent) {
                name.append(firstName.get())
            }
            val lastName: Optional<String> = senderFormResult.valueOf(SenderFormField.LAST_NAME)
            if (lastName.isPresent) {
                // A single space is inserted only when a first name was written, so "first" plus
                // "last" gives "first last", and a last name alone is written without a leading
                // space.
                if (name.isNotEmpty()) {
                    name.append(" ")
                }
                name.append(lastName.get())
            }
            // With neither name part present, the [NAME] placeholder is left unchanged.
            if (name.isNotEmpty()) {
                contactPart = contactPart.replace("\\[NAME\\]".toRegex(), Regex.escapeReplacement(name.toString()))
            }

            // Replace Address
            val addressBuilder = StringBuilder(16)
            val street: Optional<String> = senderFormResult.valueOf(SenderFormField.STREET)
            if (street.isPresent) {
                addressBuilder.append(street.get())
                // The street always ends with a line break. Street "1 Main St", zip "75001" and
                // city "Paris" give "1 Main St<br/>75001 Paris".
                addressBuilder.append("<br/>")
            }
            val zipCode: Optional<String> = senderFormResult.valueOf(SenderFormField.ZIPCODE)
            if (zipCode.isPresent) {
                addressBuilder.append(zipCode.get())
            }
            val city: Optional<String> = senderFormResult.valueOf(SenderFormField.CITY)
            if (city.isPresent) {
                // The space before the city depends only on the builder being non-empty, so a
                // street with no zip code is followed by a break and then a space before the city.
                if (addressBuilder.isNotEmpty()) {
                    addressBuilder.append(" ")
                }
                addressBuilder.append(city.get())
            }
            if (addressBuilder.isNotEmpty()) {
                contactPart = contactPart.replace("\\[ADDRESS\\]".toRegex(), Regex.escapeReplacement(addressBuilder.toString()))
            }

            // Add resulting string to mail
            text.append(contactPart)
        }
    }

    private fun retrieveText(key: Strings): String {
        var text = Model.instance().text(key)
        // The literal contains check avoids running the regex when the text has no [DATE]
        // placeholder. Every occurrence is replaced with the current date in short display form.
        if (text.contains("[DATE]")) {
            text = text.replace("\\[DATE\\]".toRegex(), DateUtils.getShortDisplayableDate(Date()))
        }
        return text
    }

    private fun addPartToMail(text: StringBuilder, partData: ConfigurationViewPart?, partGenerationStyle: CartController.FamilyStyle) {
        // A null part is silently skipped, so no bullet or line breaks are written for it.
        if (partData == null) {
            return
        }
        val result = StringBuilder(50)
        // Records whether "(" has been written, so that price and quantity share one pair of
        // parentheses that is closed exactly once.
        var isParenthesesOpen = false
        when (partGenerationStyle) {
            CartController.FamilyStyle.CLASSIC -> {
                result.append(partData.name(_ConfigurationViewItem.Usage.EMAIL))
                if (partData.displayPartPrice()) {
                    result.append("(")
                    result.append(partData.price(_ConfigurationViewItem.Usage.EMAIL))
                    isParenthesesOpen = true
                }
                if (partData.hasQuantity()) {
                    // Price and quantity share one pair of parentheses. Price 10 with quantity 2
                    // gives "(10&nbsp;2)", and a quantity alone gives "(2)".
                    if (!isParenthesesOpen) {
                        result.append("(")
                        isParenthesesOpen = true
                    } else {
                        result.append("&nbsp;")
                    }
                    result.append(partData.quantity(_ConfigurationViewItem.Usage.EMAIL))
                }
                if (isParenthesesOpen) {
                    result.append(")")
                }
                // Reference, unit details and description follow the parenthesised block directly,
                // each only when present.
                if (partData.hasReference()) {
                    result.append(partData.reference(_ConfigurationViewItem.Usage.EMAIL))
                }
                if (partData.hasUnitDetails()) {
                    result.append(partData.unitDetails(_ConfigurationViewItem.Usage.EMAIL))
                }
                if (partData.hasDescription()) {
                    result.append(partData.description(_ConfigurationViewItem.Usage.EMAIL))
                }
            }
            // The family style writes only the trimmed family and the name, for example "  Hinges
            // " and "Knob" give "Hinges / Knob". Price, quantity, reference and description are
            // left out in this style.
            CartController.FamilyStyle.PART_FAMILY -> {
                val family = partData.family()
                if (family != null && family.isNotEmpty()) {
                    // The trim predicate removes leading and trailing characters up to and
                    // including the space, which also covers control characters.
                    result.append(family.trim { it <= ' ' })
                    result.append(" / ")
                }
                result.append(partData.name(_ConfigurationViewItem.Usage.EMAIL))
            }
            else -> throw IllegalArgumentException("Unsupported part generation style : $partGenerationStyle")
        }
        // Every written part line starts with the localized bullet and a non-breaking space, and
        // ends with a double break.
        text.append(Model.instance().text(Strings.BULLET_SYMBOL))
        text.append("&nbsp;")
        text.append(result.toString())
        text.append("<br/><br/>")
    }
}
