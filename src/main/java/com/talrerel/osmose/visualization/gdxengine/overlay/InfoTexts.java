/*
 * Collects display texts for one item in four sections, each keyed by an integer level whose list
 * holds strings in the order they were added, plus an optional label and a visibility flag. The
 * constructor creates all four section maps up front, so the add methods fetch them without a null
 * check. Each add method finds or creates the list for its level and appends to it.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class InfoTexts {
    /**
     * Maps each section to its level-to-lines map; an EnumMap iterates in declaration order:
     * title, subtitle, description, details.
     */
    public final Map<TextSection, Map<Integer, ArrayList<String>>> sections = new EnumMap<TextSection, Map<Integer, ArrayList<String>>>(TextSection.class);

    /**
     * Stays false until setLabel is given a non-empty string.
     */
    public boolean hasLabel;
    public String label;

    public boolean visible;

    public InfoTexts() {
        this.sections.put(InfoTexts.TextSection.TITLE, new HashMap<Integer, ArrayList<String>>());
        this.sections.put(InfoTexts.TextSection.SUBTITLE, new HashMap<Integer, ArrayList<String>>());
        this.sections.put(InfoTexts.TextSection.DESCRIPTION, new HashMap<Integer, ArrayList<String>>());
        this.sections.put(InfoTexts.TextSection.DETAILS, new HashMap<Integer, ArrayList<String>>());
        this.visible = true;
    }

    /**
     * Calls with the same level append: addTitle(1, "A") then addTitle(1, "B") leaves level 1
     * holding [A, B].
     */
    public final void addTitle(final int level, final String content) {
        final Map<Integer, ArrayList<String>> sectionMap = this.sections.get(InfoTexts.TextSection.TITLE);
        final ArrayList<String> list = sectionMap.get(level);
        final ArrayList<String> entries = (list == null) ? new ArrayList<String>() : list;
        entries.add(content);
        sectionMap.put(level, entries);
        this.sections.put(InfoTexts.TextSection.TITLE, sectionMap);
    }

    /**
     * Subtitles have no level; every subtitle goes under key 0.
     */
    public final void addSubtitle(final String content) {
        final Map<Integer, ArrayList<String>> sectionMap = this.sections.get(InfoTexts.TextSection.SUBTITLE);
        final ArrayList<String> list = sectionMap.get(0);
        final ArrayList<String> entries = (list == null) ? new ArrayList<String>() : list;
        entries.add(content);
        sectionMap.put(0, entries);
        this.sections.put(InfoTexts.TextSection.SUBTITLE, sectionMap);
    }

    public final void addDescription(final int level, final String content) {
        final Map<Integer, ArrayList<String>> sectionMap = this.sections.get(InfoTexts.TextSection.DESCRIPTION);
        final ArrayList<String> list = sectionMap.get(level);
        final ArrayList<String> entries = (list == null) ? new ArrayList<String>() : list;
        entries.add(content);
        sectionMap.put(level, entries);
        this.sections.put(InfoTexts.TextSection.DESCRIPTION, sectionMap);
    }

    public final void addDetails(final int level, final String content) {
        final Map<Integer, ArrayList<String>> sectionMap = this.sections.get(InfoTexts.TextSection.DETAILS);
        final ArrayList<String> list = sectionMap.get(level);
        final ArrayList<String> entries = (list == null) ? new ArrayList<String>() : list;
        entries.add(content);
        sectionMap.put(level, entries);
        this.sections.put(InfoTexts.TextSection.DETAILS, sectionMap);
    }

    /**
     * An empty string stores the label but clears hasLabel; a null label throws
     * NullPointerException at isEmpty before anything is stored.
     */
    public final void setLabel(final String label) {
        this.hasLabel = !label.isEmpty();
        this.label = label;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public enum TextSection {
        TITLE, SUBTITLE, DESCRIPTION, DETAILS
    }
}
