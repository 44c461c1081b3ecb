/*
 * A callback that receives the selected HomePageShortcut, which its annotation allows to be null.
 */
package com.talrerel.osmose.android.listeners;

import androidx.annotation.Nullable;

import com.talrerel.osmose.core.model.objects.server.HomePageShortcut;

public interface ShortcutListener {
  void onShortcutSelected(@Nullable HomePageShortcut shortcut);
}
