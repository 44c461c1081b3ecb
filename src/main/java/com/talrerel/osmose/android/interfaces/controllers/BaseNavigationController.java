package com.talrerel.osmose.android.interfaces.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils;

import java.util.Map;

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
}
