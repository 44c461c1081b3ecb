package com.talrerel.osmose.android.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;
import com.talrerel.osmose.core.tools.interfaces.Func1;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.FCollection;

/**
 * Utility class to create labels & prettify usual strings.
 */
public final class TextFormatter {

  /**
   * Holds a one-character string used as the regex argument of replaceAll in toHtmlLineBreaks.
   */
  private static final String NEWLINE = Character.toString('\n');

  /**
   * Create a label for a category from its name & short name.
   *
   * @param context {@link Context} used to get resources from.
   * @param category the {@link Category} to create the label from.
   * @return a {@link String} usable as a tile label for a category.
   */
  public static String categoryLabel(final Context context, final Category category) {
    return truncateName(context, category.getName(), category.getShortName());
  }

  /**
   * Create a label for a catalog from its name & short name.
   *
   * @param context {@link Context} used to get resources from.
   * @param catalog the {@link Catalog} to create the label from.
   * @return a {@link String} usable as a tile label for a catalog.
   */
  public static String catalogLabel(final Context context, final Catalog catalog) {
    return truncateName(context, catalog.getName(), catalog.getShortName());
  }

  /**
   * Create a label for a collection from its name.
   *
   * @param context {@link Context} used to get resources from.
   * @param collection the {@link FCollection} to create the label from.
   * @return a {@link String} usable as a tile label for a collection.
   */
  public static String collectionLabel(final Context context, final FCollection collection) {
    return truncateName(context, collection.name(), null);
  }

  /**
   * Create a label for a project from its name.
   *
   * @param context {@link Context} used to get resources from.
   * @param project the {@link Project} to create the label from.
   * @return a {@link String} usable as a tile label for a project.
   */
  public static String projectLabel(final Context context, final Project project) {
    return truncateName(context, project.name(), null);
  }

  /**
   * Create a label for a configuration from its furniture name.
   *
   * @param context {@link Context} that is able to retrieve resources.
   * @param configuration the configuration to create the label from.
   * @return a {@link String} usable as a tile label for a configuration.
   */
  public static String configurationLabel(final Context context, final Configuration configuration) {
    return truncateName(context, configuration.furniture().name(), null);
  }

  /**
   * A non-empty short name always wins and is returned whole, never truncated; an empty or null
   * name yields "". A longer name is cut at its first space when that space falls within the
   * limit, else hard-cut: with a limit of 10, "Oak Dining Table" becomes "Oak" and
   * "Extraordinarily" becomes "Extraordin".
   */
  private static String truncateName(
      final Context context, final String name, final String shortName) {
    if (shortName != null && !shortName.isEmpty()) {
      return shortName;
    } else if (name == null || name.isEmpty()) {
      return "";
    } else {
      final int maxLength = context.getResources().getInteger(R.integer.short_name_max_length);
      String truncatedName = name;
      if (name.length() > maxLength) {
        final int spaceIdx = name.indexOf(" ");
        // A space at index 0 is rejected so the label is never empty.
        if (spaceIdx > 0 && spaceIdx <= maxLength) {
          truncatedName = name.substring(0, spaceIdx);
        } else {
          // The min is redundant here since length already exceeds maxLength, but it keeps
          // substring in range.
          truncatedName = name.substring(0, Math.min(maxLength, name.length()));
        }
      }
      return truncatedName;
    }
  }

  /**
   * @param context {@link Context} used to get resource relative information.
   * @param source {@link CharSequence} to be ellipsized.
   * @return ellipsized toolbar title {@link CharSequence} if longer than maximum length defined in
   *     resources, the source otherwise.
   */
  public static CharSequence ellipsizeToolbarTitle(
      final Context context, final CharSequence source) {
    final int maxLength =
        context.getResources().getInteger(R.integer.toolbar_title_max_length);
    return ellipsize(context, source, maxLength);
  }

  /**
   * @param context {@link Context} used to get resource relative information.
   * @param source {@link CharSequence} to be ellipsized.
   * @return ellipsized {@link CharSequence}.
   */
  public static CharSequence ellipsizeDefault(final Context context, final CharSequence source) {
    // Fixed limit, not read from resources unlike the toolbar variant.
    final int maxLength = 40;
    return ellipsize(context, source, maxLength);
  }

  /**
   * @param context {@link Context} used to get resource relative information.
   * @param source {@link CharSequence} to be ellipsized.
   * @param maxLength The maximum number of characters to keep.
   * @return ellipsized {@link CharSequence} if its size exceeds maxLength, else, same string.
   */
  private static CharSequence ellipsize(
      final Context context, final CharSequence source, final int maxLength) {
    // Keeps the last maxLength characters and prepends the ellipsis symbol, so the result is
    // longer than maxLength by the symbol's length: a 50-char source with limit 40 keeps its final
    // 40 chars. Spans on the kept part survive because a SpannableStringBuilder copies them.
    if (source.length() > maxLength) {
      final SpannableStringBuilder ellipsizedBuilder = new SpannableStringBuilder(source);
      ellipsizedBuilder.delete(0, ellipsizedBuilder.length() - maxLength);
      ellipsizedBuilder.insert(0, context.getResources().getString(R.string.ellipsize_symbol));
      return ellipsizedBuilder;
    }
    return source;
  }

  /**
   * Build a clickable list of items separated by '/'. When a single one is clicked, navigation
   * controller navigates back to this item.
   *
   * @param context {@link Context} used to get primary color from.
   * @param controller {@link BaseNavigationController} used to navigate up.
   * @param stack {@link NavigationStack} to build list from.
   * @param labelExtractor {@link Func1} used to extract labels from the stack items.
   * @param stackItemExtractor {@link Func1} used to extract the item to navigate back to from a
   *     stack item.
   * @param <ITEM> Type of items in controller stack.
   * @return A clickable {@link SpannableStringBuilder}.
   */
  public static <ITEM extends NavigationStack.StackItem> SpannableStringBuilder buildClickableList(
      final Context context,
      final BaseNavigationController<ITEM, ?> controller,
      final NavigationStack<ITEM> stack,
      final Func1<ITEM, String> labelExtractor,
      final Func1<ITEM, ITEM> stackItemExtractor) {
    final int primaryColor =
        ResourcesUtils.getColorCompat(context, R.color.button_themable_default_top_color);
    final SpannableStringBuilder navigationPath = new SpannableStringBuilder();
    // Each label except the last gets a click span covering only the label, not the "/"
    // separators; the last item is the current one and stays plain text.
    for (int i = 0; i < stack.items.size(); i++) {
      if (navigationPath.length() > 0) {
        navigationPath.append("/");
      }
      final int start = navigationPath.length();

      final ITEM stackItem = stack.items.get(i);
      navigationPath.append(labelExtractor.call(stackItem));

      final int end = navigationPath.length();
      if (i < stack.items.size() - 1) {
        // Resolved now, outside onClick, so the click navigates to the item computed at build
        // time.
        final ITEM previousItem = stackItemExtractor.call(stackItem);
        navigationPath.setSpan(
            new ColoredClickableSpan(primaryColor) {
              @Override
              public final void onClick(final View widget) {
                controller.navigateBackTo(previousItem);
              }
            },
            start,
            end,
            0);
      }
    }
    return navigationPath;
  }

  /**
   * Propose an implementation of {@link Html#fromHtml(String)} working on both older and recent
   * API levels.
   *
   * @param html input to be parsed as html.
   * @return {@link Spanned}.
   */
  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(final String html) {
    // The two-argument overload exists only from API 24; FROM_HTML_MODE_LEGACY gives the same
    // output as the old single-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(html);
    }
  }

  /**
   * Function to replace line breaks ("\n" or "\\n") by HTML line breaks ("<br/>").
   *
   * @param string {@link String} to adapt line breaks to HTML from.
   * @return {@link String} with line breaks adapted to HTML rendering.
   */
  public static String toHtmlLineBreaks(final String string) {
    // A literal backslash-n sequence takes precedence; when present, real newlines in the same
    // string are left untouched.
    if (string.contains("\\n")) {
      return string.replace("\\n", "<br/>");
    } else if (string.contains(NEWLINE)) {
      return string.replaceAll(NEWLINE, "<br/>");
    } else {
      return string;
    }
  }

  /**
   * Recolors the link text with the given color while keeping the rest of the default clickable
   * drawing state.
   */
  abstract static class ColoredClickableSpan extends ClickableSpan {

    private final int color;

    private ColoredClickableSpan(final int color) {
      super();
      this.color = color;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
      super.updateDrawState(ds);
      ds.setColor(color);
    }
  }
}
