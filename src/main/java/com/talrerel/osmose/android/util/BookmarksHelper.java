/*
 * Static helpers that read and toggle the bookmark state of a furniture item through the
 * BookmarkService singleton's storage. updateBookmark reads the current state and either removes
 * or adds the item's id, each as an asynchronous operation whose subscription is handed to the
 * caller's SubscriptionHelper under one shared key. The success callback receives the new state:
 * false after removal, true after adding.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.tools.interfaces.Action1;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksHelper {
  /**
   * Bookmarking is switched on or off per build through a boolean resource.
   */
  public static boolean isBookmarksEnabled(Context context) {
    return context.getResources().getBoolean(R.bool.enable_bookmarks);
  }

  /**
   * A null item counts as not bookmarked, so callers need no separate null check.
   */
  public static boolean isFurnitureBookmarked(@Nullable Furniture furniture) {
    return furniture != null
        && com.talrerel.osmose.core.database.BookmarkService.getInstance()
            .bookmarkStorage().isInBookmarks(furniture.id());
  }

  /**
   * Flag or unflag items as bookmarks depending on the current flag.
   *
   * @param furniture Furniture to update as bookmark.
   */
  public static void updateBookmark(
      @Nullable Furniture furniture,
      final SubscriptionHelper subscriptionManager,
      final Action1<Boolean> onSuccess,
      final Consumer<Throwable> onFailure) {
    if (furniture == null) {
      return;
    }

    // The state read here decides the direction of the toggle, and the success callback reports
    // its opposite.
    final boolean isFavorite = isFurnitureBookmarked(furniture);
    if (isFavorite) {
      // Remove favorites
      subscriptionManager.replace(
          "BookmarksHelperSubscription",
          BookmarkService.getInstance().bookmarkStorage()
              .removeBookmarks(changedToIds(furniture))
              .subscribe(() -> onSuccess.call(Boolean.FALSE), onFailure));
    } else {
      addBookmarks(subscriptionManager, onSuccess, onFailure, furniture);
    }
  }

  private static void addBookmarks(
      final SubscriptionHelper subscriptionManager,
      final Action1<Boolean> onSuccess,
      final Consumer<Throwable> onFailure,
      @Nullable CategoryChild... categoryChildren) {
    // Rooms are never added as bookmarks
    final List<Long> ids = new ArrayList<>(1);
    // The loop body runs once and reads only the first argument, so at least one element must be
    // passed; a null, non-furniture or room child leaves the id list empty.
    for (int i = 0; i <= 0; i++) {
      CategoryChild category = categoryChildren[0];
      if (category != null
          && category.type() == ChildType.FURNITURE
          && !((Furniture) category).isRoom()) {
        final long id = category.id();
        ids.add(id);
      }
    }
    // Uses the same subscription key as the removal branch in updateBookmark.
    subscriptionManager.replace(
        "BookmarksHelperSubscription",
        BookmarkService.getInstance().bookmarkStorage()
            .addBookmarks(ids)
            .subscribe(() -> onSuccess.call(Boolean.TRUE), onFailure));
  }

  /**
   * Builds a list holding only the first argument's id, or an empty list when it is null or not
   * furniture; unlike addBookmarks, rooms are not excluded here.
   */
  private static List<Long> changedToIds(@Nullable CategoryChild... categoryChildren) {
    final List<Long> ids = new ArrayList<>(1);
    for (int i = 0; i <= 0; i++) {
      CategoryChild category = categoryChildren[0];
      if (category != null && category.type() == ChildType.FURNITURE) {
        final long id = category.id();
        ids.add(id);
      }
    }
    return ids;
  }
}
