/*
 * Builds a titled text input row, a TextInputLayout inflated from item_input that holds an
 * EditText of one of three kinds, and wires its keyboard, focus and optional edit/validate icons.
 * The two create methods fix the style to autocomplete and delegate to buildInput. buildInput
 * either takes a cached root whose tag matches the requested style and icon flag or inflates a new
 * one, configures the field, then calls setupInput. setupInput installs the editor-action and
 * focus listeners; the focus listener animates the icons when both are present and forwards every
 * change to the caller's listeners. The three views come back together in an InputViews holder.
 */
package com.talrerel.osmose.android.util.views;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils;

import java.util.Iterator;
import java.util.Set;

public final class TextInputs {

    /**
     * Chooses which EditText subclass a newly inflated row gets, and NUMBER alone switches the
     * field to the decimal input type.
     */
    public enum InputType {
        AUTOCOMPLETE_TEXT,
        NUMBER,
        TEXT
    }

    public static void setMaxLength(final EditText editText, final int maxLength) {
        // Replaces the whole filter array, so any filter set on the field before this call is
        // dropped.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /** Always uses {@link InputType#AUTOCOMPLETE_TEXT} style.
     */
    public static InputViews createInputWithViews(
        final ViewGroup container, final String title,
        @Nullable final Set<View> cache, final View.OnFocusChangeListener... userFocusListeners
    ) {
        // Passes true for withViews, so the edit and validate icons are kept and animated; the
        // cache lets a row built earlier with the same style and icons be reused.
        return buildInput(
            container, title, true, InputType.AUTOCOMPLETE_TEXT, cache, userFocusListeners
        );
    }

    /** Always uses {@link InputType#AUTOCOMPLETE_TEXT} style.
     */
    public static InputViews createInput(
        final ViewGroup container, final String title,
        final View.OnFocusChangeListener... userFocusListeners
    ) {
        // With no cache a new row is always inflated, and since withViews is false the icon
        // container is removed from it.
        return buildInput(
            container, title, false, InputType.AUTOCOMPLETE_TEXT, null, userFocusListeners
        );
    }

    /** @param userFocusListeners Additional {@link View.OnFocusChangeListener}, called on every
     * focus change of the input.
     */
    public static InputViews buildInput(
        final ViewGroup container, final String title, final boolean withViews,
        final InputType style, @Nullable final Set<View> cachedViews,
        final View.OnFocusChangeListener... userFocusListeners
    ) {
        final InputViews result = new InputViews();
        // The tag joins the style name and the icon flag, for example "NUMBERtrue", because a
        // cached row can only be reused when both its EditText class and its icon container match.
        final String tag = style.name() + withViews;
        // attempt to find a recycled View from cache
        if (cachedViews != null) {
            for (final Iterator<View> cacheIterator = cachedViews.iterator();
                 cacheIterator.hasNext();) {
                final View cachedView = cacheIterator.next();
                if (tag.equals(cachedView.getTag(R.id.text_inputs_tag_key))) {
                    result.root = cachedView;
                    // Removing the match from the set hands that view to this row, so a later call
                    // cannot reuse the same view; break keeps only the first match.
                    cacheIterator.remove();
                    break;
                }
            }
        }
        // use a new View if none could be recycled
        final boolean newInflation = null == result.root;
        if (newInflation) {
            result.root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_input, container, false);
        }
        // Looked up for both new and recycled roots, since the layout holds the hint and the
        // EditText.
        result.layout = (TextInputLayout) result.root.findViewById(R.id.item_input_inputlayout);
        // configure editText
        if (newInflation) {
            // Only a fresh inflation needs an EditText added; a recycled root still holds the one
            // added when it was first built.
            switch (style) {
                case AUTOCOMPLETE_TEXT:
                    result.editText = new TalrerelAutoCompleteEditText(result.layout.getContext());
                    break;
                case NUMBER:
                    result.editText = new DecimalEditText(result.layout.getContext());
                    break;
                case TEXT:
                    result.editText = new TalrerelEditText(result.layout.getContext());
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported input type : " + style);
            }
            // This id is what lets a later recycle find the field again through findViewById.
            result.editText.setId(R.id.text_inputs_input);
            result.layout.addView(result.editText);
        } else {
            result.editText = (EditText) result.root.findViewById(R.id.text_inputs_input);
        }
        // Set on every build so a freshly inflated root can be recognised and reused by a later
        // call.
        result.root.setTag(R.id.text_inputs_tag_key, tag);
        result.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Selecting all text on focus means typing replaces the current value instead of appending
        // to it.
        result.editText.setSelectAllOnFocus(true);
        if (style == InputType.NUMBER) {
            // decimal number
            result.editText.setInputType(8194);
        } else {
            // visible password variation without suggestions
            result.editText.setInputType(524432);
        }
        result.editText.setMaxLines(1);
        // set the hint while hint is enabled, then restore the previous hint state
        final boolean hintEnabled = result.layout.isHintEnabled();
        result.layout.setHintEnabled(true);
        result.layout.setHint(title);
        result.layout.setHintEnabled(hintEnabled);
        // enable eventual icons and edit display
        View iconEdit = null;
        View iconValidate = null;
        if (withViews) {
            iconEdit = result.root.findViewById(R.id.item_input_icon_edit);
            iconValidate = result.root.findViewById(R.id.item_input_icon_validate);
        } else {
            ((ViewGroup) result.root).removeView(result.root.findViewById(R.id.item_input_icons));
        }
        // Null icons make setupInput treat the row as having no icons.
        setupInput(result.editText, iconEdit, iconValidate, userFocusListeners);
        return result;
    }

    /** @param userFocusListeners Additional {@link View.OnFocusChangeListener}, called on every
     * focus change of the input.
     */
    public static void setupInput(
        final EditText editText, @Nullable final View iconEdit,
        @Nullable final View iconValidate, final View.OnFocusChangeListener... userFocusListeners
    ) {
        // Icons are handled only when both are given; if just one is non-null, no animation or
        // click listener is set up.
        final boolean withViews = null != iconEdit && null != iconValidate;

        // The lambda returns onEditorAction's result, which tells the framework whether the action
        // was consumed.
        editText.setOnEditorActionListener(
            (TextView v, int actionId, KeyEvent event) ->
                onEditorAction(editText, v, actionId, event)
        );
        editText.setOnFocusChangeListener(
            (View v, boolean hasFocus) ->
                onFocusChanged(
                    withViews, iconEdit, iconValidate, userFocusListeners, v, hasFocus
                )
        );

        // The icons first jump instantly to the state that matches the current focus, so a
        // recycled row that already has focus shows the validate icon.
        if (withViews) {
            // set initial state
            animateIcons(iconEdit, iconValidate, editText.hasFocus(), ViewUtils.AnimationMode.INSTANT);
            // setup click listeners
            iconEdit.setOnClickListener((View v) -> focusAndShowKeyboard(editText, v));
            iconValidate.setOnClickListener(
                (View v) -> hideKeyboardAndClearFocus(editText, v)
            );
        }
    }

    /**
     * Consumes Done and IME_NULL by hiding the keyboard and clearing focus, and returns true; any
     * other action returns false so default handling still runs.
     */
    private static boolean onEditorAction(
        final EditText editText, final TextView v, final int actionId, final KeyEvent event
    ) {
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_NULL) {
            ViewUtils.hideKeyboard(v);
            editText.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * Runs the icon animation first, then each user listener in the order they were passed.
     */
    private static void onFocusChanged(
        final boolean withViews,
        @Nullable final View iconEdit, @Nullable final View iconValidate,
        final View.OnFocusChangeListener[] userFocusListeners, final View v, final boolean hasFocus
    ) {
        if (withViews) {
            animateIcons(iconEdit, iconValidate, hasFocus, ViewUtils.AnimationMode.ANIMATE);
        }
        for (final View.OnFocusChangeListener listener : userFocusListeners) {
            listener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Used by the edit icon: the field takes focus before the keyboard is shown for it.
     */
    private static void focusAndShowKeyboard(final EditText editText, final View source) {
        editText.requestFocus();
        ViewUtils.showKeyboard(editText);
    }

    /**
     * Used by the validate icon: clearing focus then triggers the focus listener, which swaps the
     * icons back.
     */
    private static void hideKeyboardAndClearFocus(final EditText editText, final View source) {
        ViewUtils.hideKeyboard(source);
        editText.clearFocus();
    }

    /**
     * The two icons cross-fade: with focus the edit icon fades out and the validate icon fades in,
     * and without focus it is the reverse.
     */
    private static void animateIcons(
        final View iconEdit, final View iconValidate,
        final boolean hasFocus, ViewUtils.AnimationMode mode
    ) {
        final ViewUtils.AnimationBuilder editAnimation = ViewUtils.AnimationBuilder
            .forView(iconEdit, hasFocus ? ViewUtils.AnimationType.ALPHA_OUT : ViewUtils.AnimationType.ALPHA_IN);
        editAnimation.mode = mode;
        editAnimation.start();
        final ViewUtils.AnimationBuilder validateAnimation = ViewUtils.AnimationBuilder
            .forView(iconValidate, hasFocus ? ViewUtils.AnimationType.ALPHA_IN : ViewUtils.AnimationType.ALPHA_OUT);
        validateAnimation.mode = mode;
        validateAnimation.start();
    }

    /**
     * Holder filled by buildInput with the row root, its TextInputLayout and the EditText inside
     * it.
     */
    public static final class InputViews {
        public View root;
        public TextInputLayout layout;
        public EditText editText;
    }
}
