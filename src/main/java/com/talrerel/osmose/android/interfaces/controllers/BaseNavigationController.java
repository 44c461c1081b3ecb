package com.talrerel.osmose.android.interfaces.controllers;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.GenericField;

import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * A controller navigating a stack of items, driven by the actions of type ACTION.
 */
public interface BaseNavigationController<ITEM extends NavigationStack.StackItem, ACTION> {
	/**
	 * Goes back up the stack until item is the one shown.
	 */
	void navigateBackTo(ITEM item);

	/**
	 * What a navigation controller keeps of its screen: the stack of items it shows and the
	 * search its items run, and the state of its screen's buttons.
	 */
	abstract class BaseData<ITEM extends NavigationStack.StackItem, BUTTONS, SEARCH extends Search<?>> {
		public NavigationStack<ITEM> navigation;
		public final SEARCH search = createSearch();
		public final Buttons<BUTTONS> buttons = new Buttons<>();

		public abstract SEARCH createSearch();
	}

	/**
	 * Which of a navigation's buttons are shown and usable: every button is, until told otherwise; the
	 * controller sets them for each item it shows.
	 */
	final class Buttons<BUTTONS> {
		private final java.util.Set<BUTTONS> hidden = new java.util.HashSet<>();
		private final java.util.Set<BUTTONS> disabled = new java.util.HashSet<>();

		public void setVisible(final BUTTONS button, final boolean visible) {
			if (visible) hidden.remove(button); else hidden.add(button);
		}

		public void setEnabled(final BUTTONS button, final boolean enabled) {
			if (enabled) disabled.remove(button); else disabled.add(button);
		}

		public boolean isEnabled(final BUTTONS button) {
			return !disabled.contains(button);
		}

		public boolean isVisible(final BUTTONS button) {
			return !hidden.contains(button);
		}
	}

	/**
	 * The bar of a navigation's buttons: each button is shown (and usable) or hidden with the bar's
	 * animations.
	 */
	final class ButtonBarManager {
		private final ViewGroup bar;
		private final ViewUtils.AnimationType showAnimation;
		private final ViewUtils.AnimationType hideAnimation;
		private final Map<?, View> buttons;

		public ButtonBarManager(
				final ViewGroup bar,
				final ViewUtils.AnimationType showAnimation,
				final ViewUtils.AnimationType hideAnimation,
				final Map<?, View> buttons) {
			this.bar = bar;
			this.showAnimation = showAnimation;
			this.hideAnimation = hideAnimation;
			this.buttons = buttons;
		}

		@Nullable
		public View button(final Object button) {
			return buttons.get(button);
		}

		public void setVisible(final Object button, final boolean visible) {
			final View view = buttons.get(button);
			if (view == null) return;
			ViewUtils.AnimationBuilder.forView(view, visible ? showAnimation : hideAnimation).start();
			view.setEnabled(visible);
		}

		public void setBarVisible(final boolean visible) {
			ViewUtils.AnimationBuilder.forView(bar, visible ? showAnimation : hideAnimation).start();
		}
	}

	/**
	 * A navigation's search panel: a title and its inputs for each field of the search (one text
	 * for a CONTAINS field, a min and a max for a MINMAX one), laid in two columns; apply stores
	 * the inputs' values in the search, reset and close are the screen's to handle.
	 */
	abstract class SearchView<ITEM extends GenericField<P>, P extends Enum<P>> {
		private Search<ITEM> search;
		private boolean largePhoneMode;
		private boolean advancedDisplayed;
		private Runnable onApply;
		private Runnable onReset;
		private Runnable onClose;
		@Nullable
		private View panel;
		@Nullable
		private GridLayout fields;
		private boolean displayed;
		private final Map<ITEM, EditText[]> inputs = new LinkedHashMap<>();

		public abstract List<ITEM> simpleItems();

		public abstract List<ITEM> advancedItems();

		public abstract boolean hasAdvancedSearch();

		public abstract boolean hasSimpleSearch();

		/** Columns (of two) taken by each input of the item. */
		public abstract int itemColumnSpan(ITEM item, boolean largePhoneMode);

		/** Columns (of two) taken by the item's title. */
		public abstract int titleColumnSpan(ITEM item, boolean largePhoneMode);

		/** Title of a field the app defines. */
		public abstract String titlePredefined(Context context, ITEM item);

		public abstract String hintPredefined(Context context, ITEM item);

		/** Title of a field the server defines. */
		public abstract String titleFromServer(Context context, ITEM item);

		public abstract String hintFromServer(Context context, ITEM item);

		/**
		 * The search shown and edited, the screen's controller, whether the panel lies in the
		 * drawer (its fields then take whole lines, as on a phone), whether the advanced fields are
		 * shown, and what apply, reset and close do once the panel did its part.
		 */
		public final void initialize(final Search<ITEM> search, final BaseView controller, final boolean inDrawer,
				final boolean advancedDisplayed, final Runnable onApply, final Runnable onReset, final Runnable onClose) {
			this.search = search;
			this.largePhoneMode = inDrawer;
			this.advancedDisplayed = advancedDisplayed;
			this.onApply = onApply;
			this.onReset = onReset;
			this.onClose = onClose;
		}

		/** Finds the panel in the screen's views, hidden until displayed. */
		public final void initView(final View root, @Nullable final Bundle savedState) {
			panel = root.findViewById(R.id.search_panel);
			fields = root.findViewById(R.id.search_panel_fields);
			largePhoneMode = largePhoneMode || !root.getResources().getBoolean(R.bool.is_tablet);
			root.findViewById(R.id.search_panel_apply).setOnClickListener(v -> {
				storeValues();
				onApply.run();
			});
			root.findViewById(R.id.search_panel_reset).setOnClickListener(v -> onReset.run());
			root.findViewById(R.id.search_panel_close).setOnClickListener(v -> onClose.run());
			setDisplayed(displayed, ViewUtils.AnimationMode.INSTANT);
		}

		public final boolean isSearchDisplayed() {
			return displayed;
		}

		public final void setDisplayed(final boolean displayed, final ViewUtils.AnimationMode mode) {
			this.displayed = displayed;
			ViewUtils.AnimationBuilder.forView(panel, displayed ? ViewUtils.AnimationType.ALPHA_IN : ViewUtils.AnimationType.ALPHA_OUT)
					.setMode(mode).start();
		}

		/** Lays the fields out again, their inputs showing the search's values. */
		public final void refreshFields() {
			if (fields == null) return;
			final Context context = fields.getContext();
			fields.removeAllViews();
			inputs.clear();
			final List<ITEM> items = new ArrayList<>();
			if (hasSimpleSearch()) items.addAll(simpleItems());
			if (hasAdvancedSearch() && advancedDisplayed) items.addAll(advancedItems());
			for (final ITEM item : items) {
				final TextView title = new TextView(context);
				title.setText(item.predefined.isPresent() ? titlePredefined(context, item) : titleFromServer(context, item));
				add(title, titleColumnSpan(item, largePhoneMode));
				final String hint = item.predefined.isPresent() ? hintPredefined(context, item) : hintFromServer(context, item);
				final ITEM stored = search.field(item.id);
				final EditText[] itemInputs;
				if (item.searchType == FieldSearchType.MINMAX) {
					itemInputs = new EditText[] {
							numberInput(context, hint, stored == null ? Optional.<BigDecimal>absent() : stored.minValue),
							numberInput(context, hint, stored == null ? Optional.<BigDecimal>absent() : stored.maxValue)};
				} else {
					// A text input takes suggestions (see ProjectHelper.initSuggestions).
					final EditText text = new AutoCompleteTextView(context);
					text.setHint(hint);
					text.setText(stored == null ? "" : stored.textMainValue.or(""));
					itemInputs = new EditText[] {text};
				}
				for (final EditText input : itemInputs) add(input, itemColumnSpan(item, largePhoneMode));
				inputs.put(item, itemInputs);
			}
			onItemsReady(inputs);
		}

		/** Drops the fields' views. */
		public final void releaseFields() {
			if (fields != null) fields.removeAllViews();
			free();
		}

		/** Told the inputs of each field once laid out. */
		public void onItemsReady(final Map<ITEM, EditText[]> items) {
		}

		/** Lets go of the inputs. */
		public void free() {
			inputs.clear();
		}

		private void add(final View view, final int span) {
			fields.addView(view, new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, span, 1f)));
		}

		private static EditText numberInput(final Context context, final String hint, final Optional<BigDecimal> value) {
			final EditText input = new EditText(context);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setHint(hint);
			input.setText(value.isPresent() ? value.get().toPlainString() : "");
			return input;
		}

		/** Stores each field with the values of its inputs (an empty or unreadable one is no value). */
		@SuppressWarnings("unchecked")
		private void storeValues() {
			for (final Map.Entry<ITEM, EditText[]> entry : inputs.entrySet()) {
				final EditText[] itemInputs = entry.getValue();
				if (entry.getKey().searchType == FieldSearchType.MINMAX) {
					search.set((ITEM) entry.getKey().withValues(Optional.<String>absent(), number(itemInputs[0]), number(itemInputs[1])));
				} else {
					final String text = itemInputs[0].getText().toString().trim();
					search.set((ITEM) entry.getKey().withValues(
							text.isEmpty() ? Optional.<String>absent() : Optional.of(text), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent()));
				}
			}
		}

		private static Optional<BigDecimal> number(final EditText input) {
			try {
				return Optional.of(new BigDecimal(input.getText().toString().trim()));
			} catch (final NumberFormatException e) {
				return Optional.absent();
			}
		}
	}
}
