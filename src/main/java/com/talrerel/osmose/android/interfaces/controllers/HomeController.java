package com.talrerel.osmose.android.interfaces.controllers;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.HomeSlide;

import java.util.List;

/**
 * The home screen's controller: the slides of the home page data, the two buttons opening the
 * catalog panels, and the selection of the point of information tapped on a slide.
 */
public interface HomeController extends BaseView {

	/** What a home button opens: the catalog, the catalog as a springboard, or nothing (hidden). */
	enum ButtonBindingType {
		CATALOG,
		SPRINGBOARD,
		INVISIBLE,
	}

	final class ButtonData {
		private final ButtonBindingType binding;
		public final String text;

		public ButtonData(final ButtonBindingType binding, final String text) {
			this.binding = binding;
			this.text = text;
		}

		public ButtonBindingType binding() {
			return binding;
		}
	}

	final class HomeData {
		public final ButtonData primary;
		public final ButtonData secondary;
		/** The home pages and trends, in their order. */
		public final List<HomeSlide> slides;

		public HomeData(final ButtonData primary, final ButtonData secondary, final List<HomeSlide> slides) {
			this.primary = primary;
			this.secondary = secondary;
			this.slides = slides;
		}
	}

	HomeData getData();

	/** Back to the first slide, panels closed. */
	void resetToMainPage();

	/** Drops the selection waiting for the given view (and item, when given). */
	void unsetNextSelection(Optional<Object> view, Optional<Object> item);
}
