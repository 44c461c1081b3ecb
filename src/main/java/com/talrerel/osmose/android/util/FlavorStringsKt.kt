/*
 * Returns the text of a string resource, swapping in a flavor-specific variant when the running
 * build's flavor has one. Every helper here forwards to the Context extension at the end. That
 * extension reads the flavor key through FlavorUtils only for resource ids that have overrides,
 * and falls back to the requested id when no override applies. It then loads the text with
 * Android's getString. Callers pass the generic id everywhere and never branch on flavor
 * themselves, so a new override is one more branch in that `when` and needs no change at call
 * sites.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.settings.BaseControllerImpl
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Resolves through the controller's baseActivity, so the lookup uses that activity's flavor key
 * and resources. The spread operator passes the caller's format args on as separate values rather
 * than as one nested array.
 */
fun BaseControllerImpl.getFlavorString(@StringRes stringId: Int, vararg formatArgs: Any): String {
    return baseActivity.getFlavorString(stringId, *formatArgs)
}

/**
 * The fragment must be attached when this is called: `context!!` throws NullPointerException when
 * the fragment has no context, for example before it is attached.
 */
fun Fragment.getFlavorString(@StringRes stringId: Int, vararg formatArgs: Any): String {
    return context!!.getFlavorString(stringId, *formatArgs)
}

fun FragmentView<*>.getFlavorString(@StringRes stringId: Int, vararg formatArgs: Any): String {
    // Resolves through the content's root view context, so the content must already exist.
    return content.context.getFlavorString(stringId, *formatArgs)
}

/**
 * Uses the content's own context, so it reads the same flavor key and resources as calling the
 * Context extension directly.
 */
fun FragmentViewContent.getFlavorString(@StringRes stringId: Int, vararg formatArgs: Any): String {
    return context.getFlavorString(stringId, *formatArgs)
}

/** The lookup below in the form its callers write as a plain function, the context first. */
@JvmName("getFlavorStringOf")
fun getFlavorString(context: Context, @StringRes stringId: Int, vararg formatArgs: Any): String =
    context.getFlavorString(stringId, *formatArgs)

/**
 * Maps stringId to an override, then loads the chosen id. For example, asking for R.string.project
 * under a key listed in that branch returns that flavor's text, while any other key, or an id with
 * no branch, returns the generic text. On the JVM this extension compiles to a static
 * getFlavorString(Context, int, Object[]), which is why the plain-function form above needs a
 * different JVM name to avoid a signature clash.
 */
fun Context.getFlavorString(@StringRes stringId: Int, vararg formatArgs: Any): String {
    // The outer `when` matches the requested id, and the flavor key is read only inside the
    // matched branch, so ids without overrides never call FlavorUtils. Each inner `else` returns
    // stringId, so unlisted keys always get the generic resource. `when` takes the first match, so
    // a key repeated within one branch makes its later entry unreachable.
    val id = when (stringId) {
        // Six keys have their own accessories text here, and every other key falls through to the
        // generic one.
        R.string.accessories -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_accessories
            "variance" -> R.string.variance_accessories
            "spacia" -> R.string.spacia_accessories
            "maga" -> R.string.maga_accessories
            "visio" -> R.string.visio_accessories
            "monsieurmeuble" -> R.string.monsieurmeuble_accessories
            else -> stringId
        }
        // The override must take the same format placeholders as the generic subject, because the
        // caller's args are applied to whichever id is chosen.
        R.string.cart_mail_subject -> when (FlavorUtils.flavorKey(this)) {
            "acovapro" -> R.string.acovapro_cart_mail_subject
            "acova" -> R.string.acova_cart_mail_subject
            "maga" -> R.string.maga_cart_mail_subject
            else -> stringId
        }
        // The override's name is plural while the requested one is not. Lookup goes by id, not
        // name, so names need not match.
        R.string.catalog -> when (FlavorUtils.flavorKey(this)) {
            "monsieurmeuble" -> R.string.monsieurmeuble_catalogs
            else -> stringId
        }
        // The comma list maps two keys to one resource, so those two flavors always show identical
        // text for this id.
        R.string.create_project -> when (FlavorUtils.flavorKey(this)) {
            "stressless", "stresslessgp" -> R.string.stressless_create_project
            else -> stringId
        }
        // Keep each override's meaning aligned with the generic string, since callers cannot tell
        // which of the two they received.
        R.string.customize -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_customize
            "variance" -> R.string.variance_customize
            "spacia" -> R.string.spacia_customize
            "visio" -> R.string.visio_customize
            "monsieurmeuble" -> R.string.monsieurmeuble_customize
            else -> stringId
        }
        // Only one of the two keys paired in other branches is listed here, so the other key gets
        // the generic default login.
        R.string.default_login -> when (FlavorUtils.flavorKey(this)) {
            "zehnder" -> R.string.zehnder_autolog_login
            "stresslessgp" -> R.string.stressless_autolog_login
            else -> stringId
        }
        // Lists the same keys as the login branch above. If they diverge, a flavor would get an
        // override login with the generic password, or the reverse.
        R.string.default_password -> when (FlavorUtils.flavorKey(this)) {
            "zehnder" -> R.string.zehnder_autolog_password
            "stresslessgp" -> R.string.stressless_autolog_password
            else -> stringId
        }
        R.string.display_in_3d -> when (FlavorUtils.flavorKey(this)) {
            "mdm" -> R.string.mdm_display_in_3d
            else -> stringId
        }
        R.string.error_on_accessory -> when (FlavorUtils.flavorKey(this)) {
            "maga" -> R.string.maga_error_on_accessory
            else -> stringId
        }
        R.string.error_on_accessory_no_space -> when (FlavorUtils.flavorKey(this)) {
            "maga" -> R.string.maga_error_on_accessory_no_space
            else -> stringId
        }
        R.string.error_project_invalid -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_error_project_invalid
            else -> stringId
        }
        // This is the widest branch here, covering six cases and seven keys. The title branch
        // below covers only the shared pair, so the other keys here show an override body under
        // the generic title.
        R.string.help_3d_validate_send -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_help_3d_validate_send
            "variance" -> R.string.variance_help_3d_validate_send
            "spacia" -> R.string.spacia_help_3d_validate_send
            "stressless", "stresslessgp" -> R.string.stressless_help_3d_validate_send
            "leroymerlin" -> R.string.leroymerlin_help_3d_validate_send
            "visio" -> R.string.visio_help_3d_validate_send
            else -> stringId
        }
        // Only the paired keys override the title. Every other flavor, including those listed in
        // the body branch above, keeps the generic title.
        R.string.help_3d_validate_send_title -> when (FlavorUtils.flavorKey(this)) {
            "stressless", "stresslessgp" -> R.string.stressless_help_3d_validate_send_title
            else -> stringId
        }
        R.string.help_3d_weblink -> when (FlavorUtils.flavorKey(this)) {
            "acovapro" -> R.string.acovapro_help_3d_weblink
            else -> stringId
        }
        // Three keys override the home label, and all other keys show the generic one.
        R.string.home -> when (FlavorUtils.flavorKey(this)) {
            "acovapro" -> R.string.acovapro_home
            "acova" -> R.string.acova_home
            "sealy" -> R.string.sealy_home
            else -> stringId
        }
        R.string.login_big_hint -> when (FlavorUtils.flavorKey(this)) {
            "carrion" -> R.string.carrion_login_big_hint
            else -> stringId
        }
        // Each of the two keys has its own mail header, and other flavors send the generic header.
        R.string.mail_header -> when (FlavorUtils.flavorKey(this)) {
            "maga" -> R.string.maga_mail_header
            "lmdc" -> R.string.lmdc_mail_header
            else -> stringId
        }
        R.string.mail_intro -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_mail_intro
            "variance" -> R.string.variance_mail_intro
            "spacia" -> R.string.spacia_mail_intro
            "maga" -> R.string.maga_mail_intro
            "visio" -> R.string.visio_mail_intro
            else -> stringId
        }
        // Overridden for a single key only, so that flavor's mail uses both its own intro and its
        // own intro_bis.
        R.string.mail_intro_bis -> when (FlavorUtils.flavorKey(this)) {
            "visio" -> R.string.visio_mail_intro_bis
            else -> stringId
        }
        R.string.my_project -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_my_project
            "stressless", "stresslessgp" -> R.string.stressless_my_project
            else -> stringId
        }
        R.string.no_accessory -> when (FlavorUtils.flavorKey(this)) {
            "maga" -> R.string.maga_no_accessory
            else -> stringId
        }
        // Keep this branch, projects and my_project consistent, so that singular, plural and owned
        // forms of the label come from the same flavor.
        R.string.project -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_project
            "stressless", "stresslessgp" -> R.string.stressless_project
            else -> stringId
        }
        R.string.projects -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_projects
            "stressless", "stresslessgp" -> R.string.stressless_projects
            else -> stringId
        }
        R.string.screenshot_mail_subject -> when (FlavorUtils.flavorKey(this)) {
            "bobochic" -> R.string.bobochic_screenshot_mail_subject
            else -> stringId
        }
        R.string.see_on_website -> when (FlavorUtils.flavorKey(this)) {
            "acovapro" -> R.string.acovapro_see_on_website
            "leroymerlin" -> R.string.leroymerlin_see_on_website
            "cetih" -> R.string.cetih_see_on_website
            else -> stringId
        }
        // Five keys override the send label; missing any of them would mix the generic send label
        // with that flavor's own help text.
        R.string.send -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_send
            "variance" -> R.string.variance_send
            "spacia" -> R.string.spacia_send
            "leroymerlin" -> R.string.leroymerlin_send
            "visio" -> R.string.visio_send
            else -> stringId
        }
        R.string.sentence_ar_searching -> when (FlavorUtils.flavorKey(this)) {
            "stressless", "stresslessgp" -> R.string.stressless_sentence_ar_searching
            else -> stringId
        }
        R.string.sentence_ecotax -> when (FlavorUtils.flavorKey(this)) {
            "maga" -> R.string.maga_sentence_ecotax
            else -> stringId
        }
        R.string.sentence_error_403 -> when (FlavorUtils.flavorKey(this)) {
            "carrion" -> R.string.carrion_sentence_error_403
            else -> stringId
        }
        // The second key maps to a resource with a different name suffix. This works because
        // lookup is by id, but a search by name will not find this override.
        R.string.sentence_help_home -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_sentence_help_home
            "bobochic" -> R.string.bobochic_sentence_game
            else -> stringId
        }
        R.string.sentence_price_info -> when (FlavorUtils.flavorKey(this)) {
            "stressless", "stresslessgp" -> R.string.stressless_sentence_price_info
            else -> stringId
        }
        R.string.sentence_project_needs_creation -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_sentence_project_needs_creation
            "stressless", "stresslessgp" -> R.string.stressless_sentence_project_needs_creation
            else -> stringId
        }
        R.string.sentence_sync_for_view_all -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_sentence_sync_for_view_all
            else -> stringId
        }
        R.string.sentence_warning_empty_name -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_sentence_warning_empty_name
            else -> stringId
        }
        // Matches the accessories and customize branches except that one key present in
        // accessories is absent here, so that flavor shows generic shades text.
        R.string.shades -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_shades
            "variance" -> R.string.variance_shades
            "spacia" -> R.string.spacia_shades
            "visio" -> R.string.visio_shades
            "monsieurmeuble" -> R.string.monsieurmeuble_shades
            else -> stringId
        }
        R.string.synchronization -> when (FlavorUtils.flavorKey(this)) {
            "mdm" -> R.string.mdm_synchronization
            else -> stringId
        }
        R.string.trends -> when (FlavorUtils.flavorKey(this)) {
            "tujague" -> R.string.tujague_trends
            "leroymerlin" -> R.string.leroymerlin_trends
            "carrion" -> R.string.carrion_trends
            else -> stringId
        }
        R.string.tuto_option_text -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_tuto_option_text
            "variance" -> R.string.variance_tuto_option_text
            "spacia" -> R.string.spacia_tuto_option_text
            "visio" -> R.string.visio_tuto_option_text
            else -> stringId
        }
        R.string.tuto_option_title -> when (FlavorUtils.flavorKey(this)) {
            "ambiance" -> R.string.ambiance_tuto_option_title
            "variance" -> R.string.variance_tuto_option_title
            "spacia" -> R.string.spacia_tuto_option_title
            "maga" -> R.string.maga_tuto_option_title
            "visio" -> R.string.visio_tuto_option_title
            else -> stringId
        }
        // Uses the same keys as the project branches, so the tutorial title matches the project
        // wording of that flavor.
        R.string.tuto_project_title -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_tuto_project_title
            "stressless", "stresslessgp" -> R.string.stressless_tuto_project_title
            else -> stringId
        }
        R.string.web_link -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_web_link
            "mdm" -> R.string.mdm_web_link
            "bobochic" -> R.string.bobochic_web_link
            else -> stringId
        }
        R.string.website_in_menu -> when (FlavorUtils.flavorKey(this)) {
            "rb" -> R.string.rb_website_in_menu
            "bobochic" -> R.string.bobochic_website_in_menu
            else -> stringId
        }
        else -> stringId
    }
    // The chosen id, override or generic, is loaded from this context's resources, so the active
    // locale applies to the override as well.
    return when {
        // With no args, getString returns the raw text, so a literal percent sign shows as
        // written. With args, Android formats through String.format: "%%" becomes "%", extra args
        // are ignored, and too few raise MissingFormatArgumentException.
        formatArgs.isEmpty() -> getString(id)
        else -> getString(id, *formatArgs)
    }
}
