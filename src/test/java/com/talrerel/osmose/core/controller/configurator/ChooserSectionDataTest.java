/*
 * Builds chooser configurations of type THEMES from one or two sections and a fixed category tree.
 * It checks the name, guidance, header and item list that ChooserSectionData derives for the Doors
 * section. With two sections, the configuration keeps its own guidance, and the data gets a header
 * that every item points back to. With one section, the section's own guidance is used, and
 * neither the data nor its items have a header.
 */
package com.talrerel.osmose.core.controller.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ConfigurationType;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.PartLoadingInfo;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** The chooser's content for a choice: its sections, their headers and items, in order. */
public class ChooserSectionDataTest {

  /**
   * A section with no parts; a null guidance becomes absent through fromNullable, which is how the
   * Handles section is built.
   */
  private static ChooserSection section(final int number, final String name, final String guidance) {
    return new ChooserSection(number, Collections.emptyList(), name, Optional.fromNullable(guidance), false);
  }

  /** Woods (oak) and Colours (white, oak) under one root category. */
  private static ChooserCategoryData themes() {
    // The root has no label and both children do. Every item is built with 1 as its first
    // argument, and oak appears in both children.
    final ChooserCategoryData root = new ChooserCategoryData();
    final ChooserCategoryData woods = new ChooserCategoryData("Woods");
    woods.add(new PartChooserItem(1, "oak"));
    final ChooserCategoryData colours = new ChooserCategoryData("Colours");
    colours.add(new PartChooserItem(1, "white"));
    colours.add(new PartChooserItem(1, "oak"));
    root.add(woods);
    root.add(colours);
    return root;
  }

  private static List<String> texts(final Iterable<PartChooserItem> items) {
    final List<String> texts = new ArrayList<>();
    for (final PartChooserItem item : items) texts.add(item.text());
    return texts;
  }

  @Test
  public void aSectionOfSeveralHeadsItsItemsWithItsLocationAndListsEachItemOnceInCategoryOrder() {
    final ChooserSection doors = section(1, "Doors", "Pick a door");
    final ChooserConfiguration configuration = ChooserConfiguration.Companion.from(
        ConfigurationType.THEMES, new PartLoadingInfo(), Arrays.asList(doors, section(2, "Handles", null)),
        "Pick a theme");
    // With two sections the configuration is named "Handles", the second section's name, and keeps
    // the guidance passed to from.
    assertEquals("Handles", configuration.getName());
    assertEquals("Pick a theme", configuration.getGuidance().get());

    final ChooserSectionData data = new ChooserSectionData(configuration, Optional.of(doors), themes());
    assertEquals("Doors", data.header.get().text());
    // The three items in the tree come out as two texts, white before oak, so the oak repeated
    // across both categories is listed once.
    assertEquals(Arrays.asList("white", "oak"), texts(data.getAllItems()));
    for (final PartChooserItem item : data.getAllItems()) {
      assertEquals("Doors", item.sectionHeader().get().text());
    }
  }

  @Test
  public void aLoneSectionHasNoHeaderAndGivesItsOwnGuidance() {
    final ChooserSection doors = section(1, "Doors", "Pick a door");
    final ChooserConfiguration configuration = ChooserConfiguration.Companion.from(
        ConfigurationType.THEMES, new PartLoadingInfo(), Collections.singletonList(doors), "Pick a theme");
    assertEquals("Pick a door", configuration.getGuidance().get());

    final ChooserSectionData data = new ChooserSectionData(configuration, Optional.of(doors), themes());
    // With a single section there is no header, so the items point to none either.
    assertFalse(data.header.isPresent());
    assertFalse(data.getAllItems().iterator().next().sectionHeader().isPresent());
  }
}
