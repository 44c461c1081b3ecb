/*
 * Shows a non-cancelable dialog that asks for sender details (a store choice, a phone number,
 * first and last name, and a street, zipcode and city), prefilled from app preferences and checked
 * when the positive button is pressed. configureBuilder inflates the layout and attaches a
 * StoreFormView, which groups the views into one Category per SenderFormCategory. It then shows or
 * hides each section according to resource flags, fills in the last saved values and chains
 * keyboard focus between the visible fields. shouldDismissOnPositive walks every SenderFormField,
 * skips hidden categories, validates each value and writes it back to preferences, calling the
 * listener only when every shown field passed. A listener must be set with setResultListener
 * before the positive button is pressed; without one, the dialog never validates or closes through
 * it.
 */
package com.talrerel.osmose.android.activities.dialogs

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import com.talrerel.osmose.android.interfaces.dialogs.OnPhoneAndStoreValidatedListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.views.FragmentView2
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.utils.StringUtils
import java.io.Serializable

class StoreFormDialog : AbstractDialogFragment() {
    /**
     * One form view per dialog instance. It is detached in onDestroyView, and isAttached then
     * gates validation.
     */
    private val storeFormView: StoreFormView = StoreFormView()
    /**
     * While null, shouldDismissOnPositive returns false at once. reset() clears it again, so it
     * must be set again after a reset.
     */
    private var resultListener: OnPhoneAndStoreValidatedListener? = null
    /**
     * Parallel to the store_names array. Spinner position p (p ≥ 1) maps to emailAddresses[p - 1],
     * because position 0 holds the placeholder entry.
     */
    private val emailAddresses: MutableList<String> = mutableListOf()

    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Not cancelable, so the dialog can only be closed through its buttons. Back press is
        // handled separately by hasKeyListener.
        isCancelable = false

        val alertView =
            LayoutInflater
                .from(activity)
                .inflate(R.layout.dialog_store_form, null, false)
        // Attached with no saved state, so the views map is built fresh from the inflated layout
        // before any section is looked up below.
        storeFormView.attach(alertView, null)
        // The double bang assumes the layout contains the validation message view. A layout
        // without it throws here.
        storeFormView.validationMessage!!.setText(R.string.cart_phone_and_store_validation)

        // The store section is only offered when at least one mail address is configured.
        // Otherwise the STORE category is hidden and validation skips it.
        emailAddresses += resources.getStringArray(R.array.store_mail_address)
        if (emailAddresses.isNotEmpty()) {
            // The placeholder goes first, so store_names shift by one. For example, picking
            // spinner position 2 selects store_names[1] and, later, emailAddresses[1].
            val stores = mutableListOf(getString(R.string.sentence_warning_empty_store))
            stores += resources.getStringArray(R.array.store_names)
            val storesAdapter =
                ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
            storesAdapter.addAll(stores)
            storesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            val spinner = storeFormView.spinner(SenderFormField.STORE)!!
            spinner.adapter = storesAdapter
            val lastSelectedStore =
                TalrerelPreferences.getIntAppParameter(
                    requireContext(),
                    "LAST_SELECTED_STORE",
                )
            // Clamps a saved index that no longer fits the list. For example, a saved 5 with only
            // 4 entries (placeholder plus 3 stores) falls back to position 0, the placeholder.
            spinner.setSelection(if (lastSelectedStore >= stores.size) 0 else lastSelectedStore)
        } else {
            storeFormView.hide(SenderFormCategory.STORE)
        }

        // Collects the visible edit texts in on-screen order (phone, first name, last name,
        // street, zipcode, city) so focus can be chained below.
        val focusables = mutableListOf<EditText>()

        // Each section is shown or hidden by a boolean resource. A hidden section is neither
        // prefilled nor validated.
        if (resources.getBoolean(R.bool.cart_store_form_display_phone_number)) {
            val phone = storeFormView.editText(SenderFormField.PHONE)!!
            // Prefills the phone field from the key that preferenceKey(PHONE) writes on submit.
            // The other prefills below pair up with preferenceKey the same way.
            phone.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_PHONE_NUMBER",
                ),
            )
            focusables += phone
        } else {
            storeFormView.hide(SenderFormCategory.PHONE)
        }
        if (resources.getBoolean(R.bool.cart_store_form_display_name)) {
            val firstName = storeFormView.editText(SenderFormField.FIRST_NAME)!!
            firstName.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_FIRST_NAME",
                ),
            )
            focusables += firstName
            val lastName = storeFormView.editText(SenderFormField.LAST_NAME)!!
            lastName.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_LAST_NAME",
                ),
            )
            focusables += lastName
        } else {
            storeFormView.hide(SenderFormCategory.NAME)
        }
        if (resources.getBoolean(R.bool.cart_store_form_display_address)) {
            val addressStreet = storeFormView.editText(SenderFormField.STREET)!!
            addressStreet.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_ADDRESS_STREET",
                ),
            )
            focusables += addressStreet
            val addressZipcode = storeFormView.editText(SenderFormField.ZIPCODE)!!
            addressZipcode.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_ADDRESS_ZIPCODE",
                ),
            )
            focusables += addressZipcode
            val addressCity = storeFormView.editText(SenderFormField.CITY)!!
            addressCity.setText(
                TalrerelPreferences.getStringAppParameter(
                    requireContext(),
                    "LAST_ADDRESS_CITY",
                ),
            )
            focusables += addressCity
        } else {
            storeFormView.hide(SenderFormCategory.ADDRESS)
        }
        // Links each field to the next one for "next" navigation. With 6 visible fields this sets
        // 5 links. With 0 or 1 fields the range is empty and nothing is linked.
        for (i in 0 until focusables.size - 1) {
            focusables[i].nextFocusDownId = focusables[i + 1].id
        }

        builder.setView(alertView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching after super clears the cached views. After this, isAttached is false and
        // shouldDismissOnPositive bails out.
        storeFormView.detach()
    }

    /**
     * Returns true only when every displayed field is valid. Values are still saved to preferences
     * and error markers still set when validation fails.
     */
    override fun shouldDismissOnPositive(): Boolean {
        if (resultListener == null || !storeFormView.isAttached) return false
        // Collects one saved string per displayed field, in enum order.
        val r = SenderFormResult()
        var isDataValid = true
        // Runs over every enum value. Each field's category must be present in views, or the
        // double bang throws.
        for (f in SenderFormField.values()) {
            // Hidden categories are skipped entirely, so their stored preferences stay as they
            // were.
            if (!storeFormView.views[f.category]!!.isDisplayed) continue
            var textForSaving: String
            val errorMessage: String?
            if (f.isPredefinedList) {
                // Only STORE is handled as a list. Any other predefined-list field throws.
                val s = storeFormView.spinner(f)!!
                val selected = s.selectedItemPosition
                when (f) {
                    SenderFormField.STORE -> {
                        // Position 0 is the placeholder entry, stores start at 1
                        if (selected > 0) {
                            // For example, selected = 3 resolves to emailAddresses[2].
                            textForSaving = emailAddresses[selected - 1]
                        } else {
                            textForSaving = ""
                            // With the placeholder still selected, the shown spinner item is
                            // flagged with an error and red text. The cast expects the item view
                            // to be a TextView, which holds for simple_spinner_item.
                            val selectedView = s.selectedView as TextView
                            selectedView.error = ""
                            selectedView.setTextColor(Color.RED)
                            isDataValid = false
                        }
                        // The position is saved even when it is 0, so the next opening preselects
                        // the placeholder again.
                        TalrerelPreferences.setIntAppParameter(
                            requireContext(),
                            preferenceKey(f),
                            selected,
                        )
                    }
                    else -> throw IllegalArgumentException("Unsupported field : ${f.name}")
                }
            } else {
                val t = storeFormView.editText(f)!!
                // Assumes the edit text always returns a non-null Editable.
                val charSequence = t.text!!
                if (when (f) {
                        // The phone must be exactly 10 characters and match Patterns.PHONE. So
                        // "0612345678" passes, while "06 12 34 56 78" (14 characters) fails on
                        // length.
                        SenderFormField.PHONE -> !TextUtils.isEmpty(charSequence) && charSequence.length == 10 && Patterns.PHONE.matcher(charSequence).matches()
                        // Only the length is checked: any 5 characters pass, letters included.
                        SenderFormField.ZIPCODE -> charSequence.length == 5
                        SenderFormField.CITY,
                        SenderFormField.FIRST_NAME,
                        SenderFormField.LAST_NAME,
                        SenderFormField.STREET,
                        -> charSequence.isNotEmpty()
                        else -> throw IllegalArgumentException("Unsupported field : ${f.name}")
                    }
                ) {
                    textForSaving = t.text.toString()
                    errorMessage = null
                } else {
                    // An invalid value is saved as empty, which overwrites the earlier stored
                    // value. The field then opens blank next time.
                    textForSaving = ""
                    errorMessage =
                        when (f) {
                            SenderFormField.FIRST_NAME -> getString(R.string.sentence_warning_empty_fname)
                            SenderFormField.LAST_NAME -> getString(R.string.sentence_warning_empty_lname)
                            SenderFormField.STREET,
                            SenderFormField.CITY,
                            SenderFormField.ZIPCODE,
                            -> getString(R.string.sentence_warning_empty_address)
                            // The empty-style message is used for any phone failure, including a
                            // wrong length or a failed pattern match.
                            SenderFormField.PHONE -> getString(R.string.sentence_warning_empty_phone)
                            else -> throw IllegalArgumentException("Unsupported field : ${f.name}")
                        }
                    isDataValid = false
                }

                TalrerelPreferences.setStringAppParameter(
                    requireContext(),
                    preferenceKey(f),
                    textForSaving,
                )

                // A null message clears an error left over from an earlier attempt that has since
                // been corrected.
                t.error = errorMessage
            }
            // Saved for every displayed field, including empty strings for invalid ones. The
            // result is only handed out when everything is valid.
            r.save(f, textForSaving)
        }

        // The listener receives the dialog key passed to newInstance together with the collected
        // values.
        if (isDataValid) resultListener!!.onSubmitted(dialogKey, r)
        return isDataValid
    }

    fun setResultListener(listener: OnPhoneAndStoreValidatedListener) {
        resultListener = listener
    }

    /**
     * These keys must match the ones read in configureBuilder. Otherwise saved values would never
     * prefill the form.
     */
    private fun preferenceKey(field: SenderFormField): String =
        when (field) {
            SenderFormField.ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
            SenderFormField.PHONE -> "LAST_PHONE_NUMBER"
            SenderFormField.CITY -> "LAST_ADDRESS_CITY"
            SenderFormField.STREET -> "LAST_ADDRESS_STREET"
            SenderFormField.FIRST_NAME -> "LAST_FIRST_NAME"
            SenderFormField.LAST_NAME -> "LAST_LAST_NAME"
            SenderFormField.STORE -> "LAST_SELECTED_STORE"
            else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
        }

    /**
     * Also drops the listener, so a reused instance stays inert until setResultListener is called
     * again.
     */
    override fun reset() {
        super.reset()
        resultListener = null
    }

    /**
     * Opts into key handling so back presses reach the dialog even though it is not cancelable.
     */
    override fun hasKeyListener(): Boolean = true

    /**
     * Maps each SenderFormCategory to its title and input views, looked up once in init and
     * cleared in free.
     */
    class StoreFormView : FragmentView2() {
        /**
         * Title colors are picked by category index modulo the array size, so an index past the
         * end wraps around instead of failing.
         */
        @ColorRes
        private val formTitleColors: IntArray =
            intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800,
            )
        /**
         * Insertion order is ADDRESS, NAME, PHONE, STORE. The editText, spinner and hide lookups
         * all go through this map.
         */
        val views: MutableMap<SenderFormCategory, Category> = linkedMapOf()
        var validationMessage: TextView? = null

        override fun init(
            parent: View,
            savedState: Bundle?,
        ) {
            // Looked up by id, and stays null if the layout lacks the view, which the double bang
            // in configureBuilder relies on not happening.
            validationMessage = parent.findViewById(R.id.fragment_phone_and_store_validation)

            // One Category is reused as a variable and replaced for each section. Each section
            // gets its own title, color index and field views.
            var category = Category()
            var title: TextView =
                parent.findViewById(R.id.fragment_store_form_title_address)
            title.setTextColor(
                ResourcesUtils.getColorCompat(
                    parent.context,
                    formTitleColors[0 % formTitleColors.size],
                ),
            )
            title.text = StringUtils.formatTitle(context().getString(R.string.address))
            category.associateViews(title)
            // store decides by runtime type, so these ids must resolve to TalrerelEditText or
            // Spinner views, or it throws.
            category.store(
                SenderFormField.CITY,
                parent.findViewById<View>(R.id.fragment_store_form_address_city),
            )
            category.store(
                SenderFormField.STREET,
                parent.findViewById<View>(R.id.fragment_store_form_address_street),
            )
            category.store(
                SenderFormField.ZIPCODE,
                parent.findViewById<View>(R.id.fragment_store_form_address_zipcode),
            )
            views[SenderFormCategory.ADDRESS] = category

            category = Category()
            title = parent.findViewById(R.id.fragment_store_form_title_name)
            title.setTextColor(
                ResourcesUtils.getColorCompat(
                    parent.context,
                    formTitleColors[1 % formTitleColors.size],
                ),
            )
            title.text = StringUtils.formatTitle(context().getString(R.string.name))
            category.associateViews(title)
            category.store(
                SenderFormField.FIRST_NAME,
                parent.findViewById<View>(R.id.fragment_store_form_first_name),
            )
            category.store(
                SenderFormField.LAST_NAME,
                parent.findViewById<View>(R.id.fragment_store_form_last_name),
            )
            views[SenderFormCategory.NAME] = category

            category = Category()
            title = parent.findViewById(R.id.fragment_store_form_title_phone)
            title.text = StringUtils.formatTitle(resources().getString(R.string.phone_number))
            title.setTextColor(
                ResourcesUtils.getColorCompat(
                    parent.context,
                    formTitleColors[2 % formTitleColors.size],
                ),
            )
            category.associateViews(title)
            category.store(
                SenderFormField.PHONE,
                parent.findViewById<View>(R.id.fragment_store_form_phone),
            )
            views[SenderFormCategory.PHONE] = category

            category = Category()
            title = parent.findViewById(R.id.fragment_store_form_title_store)
            title.text = StringUtils.formatTitle(resources().getString(R.string.choose_store))
            title.setTextColor(
                ResourcesUtils.getColorCompat(
                    parent.context,
                    formTitleColors[3 % formTitleColors.size],
                ),
            )
            category.associateViews(title)
            category.store(
                SenderFormField.STORE,
                parent.findViewById<View>(R.id.fragment_store_form_store),
            )
            views[SenderFormCategory.STORE] = category
        }

        /**
         * After free, editText, spinner and hide throw on the double bang, because every category
         * lookup misses.
         */
        override fun free() {
            views.clear()
            validationMessage = null
        }

        /**
         * Null when the field is not stored in its category (for example, asking for STORE as an
         * edit text). Throws when the category itself is missing.
         */
        fun editText(field: SenderFormField): TalrerelEditText? = views[field.category]!!.editTexts[field]

        fun spinner(field: SenderFormField): Spinner? = views[field.category]!!.spinners[field]

        fun hide(category: SenderFormCategory) {
            views[category]!!.hide()
        }
    }

    /**
     * Holds one section's views: inputs keyed by field and the extra views (titles) to hide along
     * with them.
     */
    class Category : Serializable {
        val editTexts: MutableMap<SenderFormField, TalrerelEditText> = linkedMapOf()
        val spinners: MutableMap<SenderFormField, Spinner> = linkedMapOf()
        private val associatedViews: MutableList<View> = mutableListOf()
        /**
         * Only settable inside the module, and only hide() sets it, from true to false. Nothing in
         * this code sets it back to true.
         */
        var isDisplayed = true
            internal set

        fun associateViews(vararg views: View) {
            associatedViews += views
        }

        /**
         * content is untyped so found views can be passed directly. Any class other than EditText
         * or Spinner is rejected.
         */
        fun store(
            field: SenderFormField,
            content: Any,
        ) {
            if (content is EditText) {
                // Every EditText stored here must actually be an TalrerelEditText. A plain
                // EditText would make this cast throw.
                editTexts[field] = content as TalrerelEditText
            } else if (content is Spinner) {
                spinners[field] = content
            } else {
                throw IllegalArgumentException("Unrecognized class : ${content.javaClass.simpleName}")
            }
        }

        fun hide() {
            // The title and every stored input are set to GONE, so the section takes up no space
            // in the layout.
            associatedViews.forEach { v -> v.visibility = View.GONE }
            editTexts.values.forEach { et -> et.visibility = View.GONE }
            spinners.values.forEach { s -> s.visibility = View.GONE }
            // isDisplayed drives validation. Once a category is hidden, it is excluded from
            // shouldDismissOnPositive for the life of the view.
            isDisplayed = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            key: Serializable,
            title: String,
            positiveText: String,
        ): StoreFormDialog {
            val d = StoreFormDialog()
            // Arguments go into a Bundle so they survive fragment recreation. Destructive mode is
            // always false for this dialog.
            with(Bundle()) {
                putSerializable("DialogKey", key)
                putBoolean("DestructiveModeKey", false)
                putString("TitleKey", title)
                putString("PositiveTextKey", positiveText)
                d.arguments = this
            }
            return d
        }
    }
}
