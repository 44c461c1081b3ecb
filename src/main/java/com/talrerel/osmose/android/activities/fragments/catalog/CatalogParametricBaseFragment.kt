package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore as CatalogControllerParametric
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Fragment for the base view concerning parametric processes.
 *
 * @param <T> Type of the inner view used in the fragment.
 */
abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.ParametricView>
/**
 * Defines an implementation of catalog parametric fragment.
 *
 * @param <T> Type of the inner view used in the fragment.
 */
constructor() : BaseFragmentKt<T>() {
  protected var controller: CatalogController? = null

  private val catalogItemLazy: Lazy<NavigationItem>

  init {
    // The item is read from the arguments on first access, not at construction, because the
    // arguments are only set after the fragment is created; this requires initArgs to have been
    // used.
    catalogItemLazy = lazy { arguments!!.getSerializable(CATALOG_ITEM_KEY) as NavigationItem }
  }

  protected val catalogItem: NavigationItem
    get() = catalogItemLazy.value

  override fun onAttach(context: Context) {
    super.onAttach(context)
    controller = baseController.controllerFor(targetedController!!) as CatalogController
    if (controller == null) {
      throw ClassCastException(this.activity!!.localClassName + " must implement CatalogController")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      // Reading the catalog item here tells the shared store whether the item has a configuration,
      // before any view is built.
      val parametricData = controller!!.parametricStore.parametricData
      val catalogItem = catalogItem
      parametricData.postFurnitureData = catalogItem.configuration.isPresent
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_parametric__base, container, /* attachToRoot= */ false)
    val scrollView = view.findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)
    // The subclass layout is inflated with the scroll view as parent so its layout params match,
    // then added by hand because attachToRoot is false.
    val innerView = inflater.inflate(innerViewId(), scrollView, /* attachToRoot= */ false)
    scrollView.addView(innerView)
    // The subclass builds its view content here, before the status bar padding is applied to the
    // root.
    initView(view, savedInstanceState)
    // In fullscreen navigation the root is pushed down by the status bar height so content is not
    // drawn under it; for example, a 24 px status bar on a root with 8 px top padding gives 32 px.
    val paddingTop =
      if (controller!!.navigationMode == CatalogController.NavigationMode.FULLSCREEN)
        baseController.statusBarHeight
      else
        0
    view.setPadding(
      view.paddingLeft,
      view.paddingTop + paddingTop,
      view.paddingRight,
      view.paddingBottom
    )
    scrollView.setPadding(
      scrollView.paddingLeft,
      scrollView.paddingTop,
      scrollView.paddingRight,
      scrollView.paddingBottom
    )
    // Title, button text and click listener are bound only if the view content exists.
    withViewOrSkip(ParametricViewBinder(this))
    return view
  }

  override fun onDetach() {
    // The controller belongs to the host, so the reference is dropped on detach; it stays null
    // until the next onAttach.
    controller = null
    super.onDetach()
  }

  /** Gets the title of the parametric view.  */
  protected abstract fun title(): String

  /** Gets the title of the validate button.  */
  internal abstract fun validateButtonText(): String

  /**
   * Fills the parametric data with user input data. This method will be
   * called when checking if data are valid.
   */
  protected abstract fun fillParametricData()

  /**
   * Gets the big decimals necessary.
   *
   * @return An array of big decimal keys.
   */
  protected abstract fun requiredBigDecimals(): Array<CatalogControllerParametric.ParametricData.ParametricDimension?>

  /**
   * Gets the integers necessary.
   *
   * @return An array of integer keys.
   */
  protected abstract fun requiredIntegers(): Array<CatalogControllerParametric.ParametricData.ParametricIntegerKey?>

  /**
   * Updates errors display with the invalid input fields.
   *
   * @param invalidBigDecimals Invalid big decimals.
   * @param invalidIntegers Invalid integers.
   */
  protected abstract fun updateErrors(
    invalidBigDecimals: Set<CatalogControllerParametric.ParametricData.ParametricDimension>,
    invalidIntegers: Set<CatalogControllerParametric.ParametricData.ParametricIntegerKey>
  )

  /**
   * Gets the layout id to instantiate as the base of specification parametrics. It is inflated
   * inside the scroll view of [R.layout.fragment_parametric__base].
   *
   * @return An id.
   */
  @LayoutRes
  protected abstract fun innerViewId(): Int

  /** Performs what to do when validate button is clicked.  */
  protected abstract fun onValidateClicked()

  /**
   * Defines an implementation of the parametric part of the view.
   */
  abstract class ParametricView(root: View) : FragmentViewContent(root) {
    private val titleLazy: Lazy<TextView> = lazy { root.findViewById(R.id.fragment_parametric_title) }
    private val validateButtonLazy: Lazy<Button> =
      lazy { root.findViewById(R.id.fragment_parametric_validate) }

    internal val title: TextView
      get() = titleLazy.value

    internal val validateButton: Button
      get() = validateButtonLazy.value

  }

  companion object {
    private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

    /**Initialize the fragment args of a [CatalogParametricBaseFragment].  */
    fun initArgs(catalogItem: NavigationItem, targetController: ViewKey): Bundle {
      val args = Bundle()
      // Fragments whose target controller lives in the drawer open in drawer mode; all others open
      // normally.
      BaseFragment.initializeArgs(
        args,
        if (targetController.isInDrawer)
          BaseFragment.FragmentOpeningMode.DRAWER
        else
          BaseFragment.FragmentOpeningMode.NORMAL,
        targetController
      )
      // The key must match the one read by catalogItemLazy.
      args.putSerializable(CATALOG_ITEM_KEY, catalogItem)
      return args
    }

    /**
     * Fill in parametric data obj and checks if the data are valid for
     * `fragment`.
     *
     * @return `true` if they are.
     */
    fun checkDataValidity(fragment: CatalogParametricBaseFragment<*>): Boolean {
      fragment.fillParametricData()
      // Validation reads the shared parametric data only after fillParametricData has written the
      // user input into it, so the two calls must stay in this order.
      val parametricData = fragment.controller!!.parametricStore.parametricData
      val invalidBigDecimals = parametricData.missingDimensions(*fragment.requiredBigDecimals())
      val invalidIntegers = parametricData.missingIntegers(*fragment.requiredIntegers())
      fragment.updateErrors(invalidBigDecimals, invalidIntegers)
      // Both sets are handed to updateErrors before this result is returned, so the error display
      // is refreshed even when every field is valid.
      return invalidBigDecimals.isEmpty() && invalidIntegers.isEmpty()
    }
  }

  /**
   * Binds the parametric view elements values.
   *
   * @param <T> Type of the parametric view.
   * @param fragment A non-null fragment.
   */
  private class ParametricViewBinder<T : ParametricView> (
    private val fragment: CatalogParametricBaseFragment<T>
  ) : (T) -> Unit {

    override fun invoke(value: T) {
      value.title.text = fragment.title()
      value.validateButton.text = fragment.validateButtonText()
      // The listener reaches the fragment through this binder, so it always acts on the fragment
      // the view was bound for.
      value.validateButton.setOnClickListener(ValidateClickListener(this))
    }

    /**
     * Handles clicks on validate button.
     *
     * @param binder A non-null binder.
     */
    private class ValidateClickListener internal constructor(
      private val binder: ParametricViewBinder<*>
    ) : View.OnClickListener {
      override fun onClick(view: View?) {
        // Validation runs only while the controller reports itself attached, and the keyboard is
        // hidden before the subclass reacts, so only a click that passes every check reaches
        // onValidateClicked.
        if (binder.fragment.controller!!.isAttached &&
          checkDataValidity(binder.fragment)
        ) {
          ViewUtils.hideKeyboard(binder.fragment.activity!!)
          binder.fragment.onValidateClicked()
        }
      }
    }
  }
}
