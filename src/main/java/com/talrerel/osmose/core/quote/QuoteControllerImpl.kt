/*
 * Builds quote data for the Ecolix web-view and query parameters for a web form, branching on the
 * configuration kind read from ServiceLocator.controllerApp(). In reference mode, Ecolix
 * availability requires every project's theme to be present, and the quote is built from
 * references. In full mode the quote is built from full configurations, and any other kind is
 * rejected. Web form parameters come from exactly one project and combine its furniture,
 * configuration reference and shade names into URL-encoded query values.
 */
package com.talrerel.osmose.core.quote

import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController.ConfigurationKind
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController.WebFormParameters
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.Quote
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class QuoteControllerImpl : BaseControllerImpl(), QuoteController {

    /**
     * Checks if Ecolix is enabled for this quote
     *
     * @param data List of project
     * @return Whetever or not ecolix is enabled for this quote
     */

    override fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean =
        when (ServiceLocator.controllerApp().configurationKind()) {
            // In reference mode this is true only when every project has a theme present, so an
            // empty list yields true; every other kind yields true.
            ConfigurationKind.CONFIGURATION_REFERENCE ->
                data.none { project -> !project.configuration.themeInstance().theme().isPresent }

            else -> true
        }

    /**
     * Generate Quote data to be given to Ecolix web-view
     *
     * @param data          selected configurations
     * @param externalToken track id passed as external token, if any
     * @param login         Login to Ecolix to create sale order
     * @param password      Password to Ecolix to create sale order
     * @param storeCode     Store code owning the by-password user
     */
    override fun generateQuoteData(data: List<ProjectRecapView>, externalToken: Optional<String>, login: String, password: String, storeCode: String): Map<String, Any> {
        // Both supported kinds attach the same account info; only the quote factory called
        // differs.
        val quote = when (ServiceLocator.controllerApp().configurationKind()) {
            ConfigurationKind.CONFIGURATION_REFERENCE -> {
                Quote.quoteByReferences(data, externalToken.orNull()).also { quote ->
                    quote.setEcolixAccountInfo(login, password, storeCode)
                }
            }
            ConfigurationKind.CONFIGURATION_FULL -> {
                Quote.quoteWithFullConfiguration(data, externalToken.orNull()).also { quote ->
                    quote.setEcolixAccountInfo(login, password, storeCode)
                }
            }
            else -> throw IllegalArgumentException("Unsuported quote style : ${ServiceLocator.controllerApp().configurationKind()}")
        }
        return quote.toSimpleMap()
    }

    /**
     * Generates the web form parameters for a single configuration
     *
     * @param data project to use
     * @return URL query string, product name and joined shade names
     */
    override fun generateWebFormParameters(data: List<ProjectRecapView>): WebFormParameters {
        // Exactly one project is accepted; an empty list or several projects throw.
        if (data.size != 1) {
            throw IllegalArgumentException("Cannot generate web form parameters for ${data.size} items")
        } else {
            val configuration = data[0].configuration
            // Empty string when there is no furniture; the later isNotEmpty checks skip it in that
            // case.
            val forFurniture =
                if (configuration.hasFurniture()) configuration.furniture().name()
                else ""
            // Hash sets drop duplicate shade names and duplicate name-reference pairs, and the
            // order of the joined output is not defined.
            val finishesNames = Sets.newHashSet<String>()
            val refVariants = Sets.newHashSet<String>()
            for (finish in configuration.shades().values) {
                finishesNames.add(finish.name())
                // Each entry is the shade name, followed by " - " and the reference when a
                // reference exists; the separator is added only if the name is non-empty. For
                // example, name Oak with reference 12 gives "Oak - 12", and an empty name with
                // reference 12 gives "12".
                refVariants.add(finish.name().let { name ->
                    StringBuilder(name).also { builder ->
                        if (finish.reference().isNotEmpty()) {
                            if (builder.isNotEmpty()) {
                                builder.append(" - ")
                            }
                            builder.append(finish.reference())
                        }
                    }
                }.toString())
            }
            // Joins the furniture short description, configuration reference and furniture name
            // with " - ", skipping empty parts. For example, reference R1 and furniture Desk with
            // no short description give "R1 - Desk".
            var webAppName = StringBuilder(50).also { builder ->
                if (configuration.hasFurniture()) {
                    val shortDesc = configuration.furniture().shortDescription()
                    if (shortDesc.isPresent) {
                        builder.append(configuration.furniture().shortDescription().get())
                    }
                }
                if (configuration.reference().isNotEmpty()) {
                    if (builder.isNotEmpty()) {
                        builder.append(" - ")
                    }
                    builder.append(configuration.reference())
                }
                if (forFurniture.isNotEmpty()) {
                    if (builder.isNotEmpty()) {
                        builder.append(" - ")
                    }
                    builder.append(forFurniture)
                }
            }.toString()
            var colorParam = Joiner.on(", ").join(refVariants)
            try {
                // On failure an error is shown, and any value not yet encoded goes raw into the
                // query string.
                webAppName = URLEncoder.encode(webAppName, URL_ENCODING)
                colorParam = URLEncoder.encode(colorParam, URL_ENCODING)
            } catch (e: UnsupportedEncodingException) {
                ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.from(e).error)
            }
            val urlGetExtension = "?product_ref=$webAppName&color_ref=$colorParam"
            val finishesNameJoined = Joiner.on(", ").join(finishesNames)
            // The furniture name is returned unencoded and may be empty; shade names are joined
            // unencoded.
            return WebFormParameters(urlGetExtension, forFurniture, finishesNameJoined)

        }
    }

    companion object {
        private const val URL_ENCODING = "UTF-8"
    }
}
