package com.talrerel.osmose.android.database

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale

/**
 * The model's texts, formats and price settings on Android: each text is the flavor's string
 * resource of its key (the mail texts and the autolog stand under the names the flavors override),
 * the price settings are the ones the settings screen keeps per catalog (TalrerelPreferences).
 */
class AndroidModelProvider(private val context: Context) : ModelApp {

    override fun text(string: Strings): String = context.getFlavorString(
        when (string) {
            Strings.AUTOLOG -> R.string.default_login
            Strings.CART_EMAIL_CONFIG_HEADER -> R.string.mail_header
            Strings.CART_EMAIL_COURTESY -> R.string.mail_end
            Strings.CART_EMAIL_INTRODUCTION -> R.string.mail_intro
            Strings.CART_EMAIL_INTRODUCTION_BIS -> R.string.mail_intro_bis
            Strings.CART_EMAIL_SUBJECT -> R.string.cart_mail_subject
            else -> context.resources.getIdentifier(string.name.lowercase(Locale.ENGLISH), "string", R::class.java.`package`!!.name)
        }
    )

    override fun formatText(format: FormatType, text: String): String = when (format) {
        FormatType.BOLD -> "<b>$text</b>"
        FormatType.ITALIC -> "<i>$text</i>"
        FormatType.BOLD_EMAIL -> "<strong>$text</strong>"
        FormatType.ITALIC_EMAIL -> "<em>$text</em>"
    }

    /**
     * Two decimals and the catalog's currency, or the app's own currency when the settings ask
     * for it for this catalog.
     */
    override fun priceAsStringWithMoneySymbol(catalog: Catalog, price: BigDecimal): String {
        val currency = if (TalrerelPreferences.getBooleanAppParameter(context, TalrerelPreferences.keyForCatalogDefaultCurrency(catalog))) {
            TalrerelPreferences.defaultCurrency
        } else {
            catalog.safeCurrency()
        }
        val amount = DecimalFormat("#,##0.00").format(price)
        return if (currency.isEmpty()) amount else "$amount $currency"
    }

    override fun ecotaxAsStringWithMoneySymbol(catalog: Catalog, ecotax: BigDecimal): String =
        context.getFlavorString(R.string.sentence_ecotax) + " " + priceAsStringWithMoneySymbol(catalog, ecotax)

    /** Prices are shown until the settings hide them for this catalog. */
    override fun correctedPriceDisplay(catalog: Catalog): Boolean =
        TalrerelPreferences.getBooleanAppParameter(context, TalrerelPreferences.keyForCatalogPriceDisplay(catalog))

    override fun setPriceDisplay(catalog: Catalog, correctedPrice: Boolean) =
        TalrerelPreferences.setBooleanAppParameter(context, TalrerelPreferences.keyForCatalogPriceDisplay(catalog), correctedPrice)

    /** 1 until the settings give the catalog a coefficient. */
    override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal =
        BigDecimal(TalrerelPreferences.getFloatAppParameter(context, TalrerelPreferences.keyForCatalogPriceCoefficient(catalog)).toString())

    override fun projectSorting(): ProjectSorting =
        ProjectSorting.values()[TalrerelPreferences.getIntAppParameter(context, TalrerelPreferences.PROJECT_SORTING)]

    override fun ecotaxMode(): EcotaxMode = EcotaxMode.valueOf(context.getString(R.string.ecotax_mode))
}
