/*
 * Represents one home slide of type HOMEPAGE. Its shortcuts are appended in call order through
 * addShortcut and read back through a read-only view. Ordering among slides comes from the
 * HomeSlide default compareTo.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A home screen page made of shortcuts.
 */
public class HomePage implements HomeSlide, Serializable {
    private final long id;
    private final long position;
    private final String name;
    private final List<HomePageShortcut> shortcuts = Lists.newArrayList();

    public HomePage(final long id, final long position, final String name) {
        this.id = id;
        this.position = position;
        this.name = name;
    }

    @Override
    public final long id() {
        return id;
    }

    @Override
    public final long position() {
        return position;
    }

    @Override
    public final HomeSlideType type() {
        return HomeSlideType.HOMEPAGE;
    }

    public final String name() {
        return name;
    }

    public final void addShortcut(final HomePageShortcut shortcut) {
        shortcuts.add(shortcut);
    }

    public final List<HomePageShortcut> shortcuts() {
        // The view wraps the live list instead of copying it, so it shows shortcuts added later.
        // Callers cannot add or remove through it.
        return Collections.unmodifiableList(shortcuts);
    }
}
