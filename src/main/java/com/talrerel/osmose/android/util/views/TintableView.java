/*
 * Declares how a view exposes tinting of its drawable, background and top colour through colour
 * state lists, together with named style and shape constants; nothing here gives those constants
 * any particular look.
 */
package com.talrerel.osmose.android.util.views;

import android.content.res.ColorStateList;

/**
 * View whose drawable, background and top colour can be tinted.
 */

public interface TintableView {

  enum ViewStyle {
    AMBER,
    CANCEL,
    CANCEL_STRONGER,
    DARKER,
    DEFAULT_STYLE,
    DIMMED,
    NO_OVERRIDE,
    OPAQUE,
    OPAQUE_INVERSE,
    THEMABLE_DEFAULT,
    THEMABLE_NEUTRAL,
    THEMABLE_NEUTRAL_OUTLINE,
    THEMABLE_OPAQUE,
    THEMABLE_VISUALIZATION,
    VALIDATE,
    WHITE_TRANSLUSCENT
  }

  enum ViewShape {
    DEFAULT_SHAPE,
    OVAL,
    SLIGHTLY_ROUNDED,
    ROUNDED,
    ROUNDER
  }

  void setDrawableTint(final ColorStateList color);

  void setBackgroundTint(final ColorStateList color);

  void setTopColor(final ColorStateList color);

  boolean isEnabled();
}
