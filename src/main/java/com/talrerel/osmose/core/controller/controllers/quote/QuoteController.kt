package com.talrerel.osmose.core.controller.controllers.quote

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.Serializable

/**
 * Builds what the quote screens send on: the Ecolix quote of the chosen projects, or the
 * parameters of the web form of a single one.
 */
interface QuoteController {

    /** How a quote describes its configurations: with their full content or by references. */
    enum class ConfigurationKind { CONFIGURATION_FULL, CONFIGURATION_REFERENCE }

    fun isEcolixQuoteAvailable(data: List<ProjectRecapView>): Boolean

    fun generateQuoteData(
        data: List<ProjectRecapView>,
        externalToken: Optional<String>,
        login: String,
        password: String,
        storeCode: String
    ): Map<String, Any>

    fun generateWebFormParameters(data: List<ProjectRecapView>): WebFormParameters

    /**
     * The web form's query string, and the furniture name and shade names the form screen shows
     * as its title and subtitle.
     */
    class WebFormParameters(val url: String, val title: String, val subtitle: String) : Serializable
}
