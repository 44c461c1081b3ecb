/*
 * Shows a chooser between two shade categories. The fragment reads a
 * ConfigurationViewCategoryChooser from its arguments in onCreate. onCreateView then inflates the
 * layout, binds the views through ShadeCategoryChooserView and fills each of the two slots with
 * applyData. Tapping a slot passes that slot's category to ServiceLocator.ui().selectCategory. The
 * fragment registers with the configurator in onAttach and unregisters in onDetach, so it stays
 * registered only while attached.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.util.Locale

class ToolShadeCategoryChooser : BaseFragmentKt<ToolShadeCategoryChooser.ShadeCategoryChooserView>() {
    /**
     * This is null until onCreate runs. onCreateView copies it into a local so the click listeners
     * capture one fixed, non-null chooser.
     */
    private var categoryChooser: ConfigurationViewCategoryChooser? = null
    override fun createViewInternal(root: View): ShadeCategoryChooserView =
        ShadeCategoryChooserView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ServiceLocator.configurator().attach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without arguments. The cast throws if the key is
        // missing or holds another type.
        categoryChooser = arguments!!.getSerializable(
            "tool_shade_category_chooser_item_key"
        ) as ConfigurationViewCategoryChooser
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Create and bind view
        val view = inflater.inflate(R.layout.stressless_shade_category_chooser, container, false)
        initView(view, savedInstanceState)
        // Inside this block the receiver is the ShadeCategoryChooserView, so subtitle, firstImage
        // and the other names resolve to its bound fields.
        withViewOrSkip {
            val chooser = categoryChooser
            // If there is no chooser, both slots keep their layout defaults and get no listeners.
            // The back-to-3D button below is still set up.
            if (chooser != null) {
                subtitle.text = chooser.selectedCategory.name()

                // Setup first category
                applyData(
                    this@ToolShadeCategoryChooser,
                    firstImage,
                    firstText,
                    firstCount,
                    chooser.firstCategory,
                    chooser.selectedCategory
                )
                // The listener reads firstCategory from the captured chooser when the click
                // happens, not when the listener is created.
                firstLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val category = chooser.firstCategory
                        ServiceLocator.ui().selectCategory(category)
                    }
                })

                // Setup second category
                applyData(
                    this@ToolShadeCategoryChooser,
                    secondImage,
                    secondText,
                    secondCount,
                    chooser.secondCategory,
                    chooser.selectedCategory
                )
                secondLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val category = chooser.secondCategory
                        ServiceLocator.ui().selectCategory(category)
                    }
                })
            }

            // Set up 3D button
            VisualizationActivity.initializeBackTo3dButton(view, buttonsContainer, true)
        }
        return view
    }

    /**
     * Unregisters before super.onDetach, the reverse of onAttach, which registers after
     * super.onAttach.
     */
    override fun onDetach() {
        ServiceLocator.configurator().detach(this)
        super.onDetach()
    }

    /**
     * Reading any of these lateinit fields before bindViews has run throws.
     */
    class ShadeCategoryChooserView(root: View) : FragmentViewContent(root) {
        // Views
        lateinit var buttonsContainer: View
        lateinit var title: TextView
        lateinit var subtitle: TextView
        lateinit var firstLayout: View
        lateinit var firstImage: TalrerelImageView
        lateinit var firstText: TalrerelTextView
        lateinit var firstCount: TalrerelTextView
        lateinit var secondLayout: View
        lateinit var secondImage: TalrerelImageView
        lateinit var secondText: TalrerelTextView
        lateinit var secondCount: TalrerelTextView

        /** Bind references to the views given the root view.  */
        override fun bindViews(savedState: Bundle?) {
            buttonsContainer = root.findViewById(R.id.shade_category_chooser_buttons)
            title = root.findViewById(R.id.shade_category_chooser_title)
            subtitle = root.findViewById(R.id.shade_category_chooser_subtitle)
            firstLayout = root.findViewById(R.id.shade_category_chooser_first_layout)
            firstImage = root.findViewById(R.id.shade_category_chooser_first_image)
            firstText = root.findViewById(R.id.shade_category_chooser_first_text)
            firstCount = root.findViewById(R.id.shade_category_chooser_first_count)
            secondLayout = root.findViewById(R.id.shade_category_chooser_second_layout)
            secondImage = root.findViewById(R.id.shade_category_chooser_second_image)
            secondText = root.findViewById(R.id.shade_category_chooser_second_text)
            secondCount = root.findViewById(R.id.shade_category_chooser_second_count)
        }

        /**
         * Nothing needs releasing, because this class holds only view references.
         */
        override fun free() {
            // Do nothing
        }
    }

    companion object {
        /** Bind a shade category to the given views  */
        private fun applyData(
            fragment: ToolShadeCategoryChooser,
            image: TalrerelImageView,
            text: TalrerelTextView,
            count: TalrerelTextView,
            category: ShadeCategory,
            selectedCategory: ShadeCategory
        ) {
            // Set image
            val photo = category.photo()
            // With no photo, a fixed placeholder drawable is shown instead, so the slot never
            // keeps an image from earlier.
            if (photo.isPresent) {
                // The Optional was already checked present, so get() is expected to yield its value
                // here; photo is re-read from the category rather than reused.
                val imageDocument = category.photo().get().asDocument()
                // Glide.with(fragment) ties the load to the fragment's lifecycle. centerCrop
                // scales the picture to fill the view and crops whatever overflows.
                Glide.with(fragment)
                    .load(FileManager.filePathOrUrl(imageDocument))
                    .apply(RequestOptions().centerCrop())
                    .into(image)
            } else {
                image.setImageResource(R.drawable.placeholder_no_photo)
            }

            // Set texts
            text.text = category.name()
            val shadeCount = category.shadeCount()
            var visibility = View.VISIBLE
            // For example, a shade count of 12 and 3 subcategories give "12 colors" and "3
            // categories" on two lines, with the words taken from the string resources and the
            // numbers formatted in the default locale.
            if (shadeCount.isPresent) {
                count.text = java.lang.String.format(
                    Locale.getDefault(), "%d %s\n%d %s",
                    shadeCount.get(),
                    fragment.getString(R.string.colors),
                    category.subcategoriesCount(),
                    fragment.getString(R.string.categories)
                )
            } else {
                // INVISIBLE rather than GONE keeps the count's space, so the slot's layout does
                // not shift when a category has no count.
                visibility = View.INVISIBLE
            }
            count.visibility = visibility

            // Set the opacity regarding the selected item
            val layoutAlpha = if (category == selectedCategory) 1.0f else 0.3f
            text.alpha = layoutAlpha
            count.alpha = layoutAlpha
            image.alpha = layoutAlpha
        }
    }
}
