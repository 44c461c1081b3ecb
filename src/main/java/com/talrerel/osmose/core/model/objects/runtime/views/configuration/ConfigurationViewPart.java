package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.util.FileNameSanitizer;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.common.functions.AccessoriesConsumer;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A generic View of a FurniturePart, as used in the platform and on the cart page.
 * 
 */
public class ConfigurationViewPart extends _ConfigurationViewItem {
  /**
   * The part the view wraps.
   */
  public final FurniturePart part;

  /**
   * The choosen opacity/rotation state, if user selected.
   */
  final Optional<InstanceState> userChoosenState;
  /**
   * If we regroup multiple parts, the set of parents name displayed in the cart.
   */
  private final Set<String> parents;
  /**
   * If we regroup multiple parts, the total quantity we use.
   */
  private int quantity;
  /**
   * <code>true</code> if we should display category names in the part name.
   */
  private boolean partNamesWithCategories;

  /**
   * Default constructor from a FurniturePart.
   * 
   * @param _usage Cart or platform.
   * @param _part The part to view.
   * @param _configuration The configuration where the part is used.
   * @param _userChoosenState If present, the user choosen opacity/rotation state.
   * @param _parent The parent part, if any.
   */
  public ConfigurationViewPart(final _ConfigurationViewUsage _usage, final FurniturePart _part,
      final Configuration _configuration, final Optional<InstanceState> _userChoosenState,
      final Optional<? extends FurniturePart> _parent) {
    // Shade parts get the SHADE view type, every other part type is treated as an accessory.
    super(((_part.partType().equals(ModelType.shade)) ? _ConfigurationViewType.SHADE
        : _ConfigurationViewType.ACCESSORY), _usage, _configuration);
    // Each view starts counting one part; grouping of equal parts raises it through addCount.
    this.quantity = 1;
    this.parents = new HashSet<String>();
    this.part = _part;
    this.userChoosenState = _userChoosenState;

    // The first parent label is recorded at construction, so a single part already shows where it
    // is placed.
    addParent(this, _parent);
  }

  /**
   * Simple constructor without choosen state.
   * 
   * @param _usage Cart or platform.
   * @param _part The part we list.
   * @param _configuration The configuration where the part is used.
   * @param _parent The parent part, if any.
   */
  public ConfigurationViewPart(final _ConfigurationViewUsage _usage, final FurniturePart _part,
      final Configuration _configuration, final Optional<? extends FurniturePart> _parent) {
    this(_usage, _part, _configuration, Optional.<InstanceState>absent(), _parent);
  }

  /**
   * Specific extra view for shades, ie. shade categories, and shade categories choice.
   * 
   * @param categoriesToDisplay If we must display categories with the shade part, we get the list as a parameter.
   * @param fixedShadeCategories The selected category; the first copied category is used when absent.
   * @param shadeCategoriesListener Optional callback applied to each copied category, with the shade.
   * @return A list of extra views.
   */
  public final List<_ConfigurationViewItem> createShadeExtraView(final List<ShadeCategory> categoriesToDisplay,
      final Optional<ShadeCategory> fixedShadeCategories,
      final AccessoriesConsumer<ShadeCategory, Shade> shadeCategoriesListener) {
    if (this.getType() == _ConfigurationViewType.SHADE) {
      final List<_ConfigurationViewItem> subViews = Lists.newArrayList();
      final Shade shade = (Shade) this.part;
      // Display
      if (this.usage.displayShadeCategories && !shade.shadeCategories().isEmpty()) {
        subViews.add(new ConfigurationViewShadeCategory(this.usage, shade, this.configuration));
      }

      // Chooser
      if (this.usage.displayShadeCategoryChooser) {
        ShadeCategory left = null;
        ShadeCategory right = null;
        // The search stops at the first category of the shade, or of its parents, that appears in
        // the list to display.
        for (final ShadeCategory shadeCategory : shade.shadeCategoriesWithAllParents()) {
          if (categoriesToDisplay.contains(shadeCategory)) {
            // The chooser always takes the first two listed categories, whichever one matched, so
            // the list needs at least two entries once a match is found.
            left = categoriesToDisplay.get(0).copy();
            right = categoriesToDisplay.get(1).copy();
            // The listener gets copies, so changes it makes never touch the listed categories.
            if (shadeCategoriesListener != null) {
              shadeCategoriesListener.accept(left, shade);
              shadeCategoriesListener.accept(right, shade);
            }
            break;
          }
        }
        // Without a match no chooser is added.
        if (left != null && right != null) {
          subViews.add(new ConfigurationViewCategoryChooser(usage, configuration, shade, left, right, fixedShadeCategories
              .or(left)));
        }

      }

      return subViews;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Enables the display of category names in the part name.
   */
  public final void displayCategoriesInName() {
    this.partNamesWithCategories = true;
  }

  public final boolean displayPrice() {
    if (ModelConfiguration.hidePriceDetails) {
      return false;
    }

    final boolean displayInLine;
    switch (this.getType()) {
      case ACCESSORY:
        // Accessory prices are shown inline only when the assembly theme carries no price; shades
        // check the shade theme instead.
        displayInLine = !this.configuration.assemblyThemeInstance().hasThemeWithPrice();
        break;
      case SHADE:
        displayInLine = !this.configuration.themeInstance().hasThemeWithPrice();
        break;
      default:
        displayInLine = true;
        break;
    }

    return super.displayPriceInternal() && displayInLine;
  }

  private void addParent(final ConfigurationViewPart part, final Optional<? extends FurniturePart> parentPart) {
    // The label is built as "parent name (target name)", or just one of the two when the other is
    // empty.
    final StringBuilder rawParent = new StringBuilder(20);
    if (parentPart.isPresent()) {
      final String parentName = parentPart.get().name();
      if (parentName != null && !parentName.isEmpty()) {
        rawParent.append(parentName);
      }
    }

    final Optional<? extends BaseTarget> parentTarget = part.part.parentTarget();
    if (parentTarget.isPresent()) {
      final Accessory placedInAccessory = part.configuration.accessoryForInstanceId(part.part.relationship().location().parentId)
          .orNull();
      final String parentName = parentTarget.get().name(part.configuration, placedInAccessory);
      if (!parentName.isEmpty()) {
        // Parentheses are used only when a parent name was written first, so a lone target name
        // stays bare.
        final boolean useParenthesis = rawParent.length() > 0;
        if (useParenthesis) {
          rawParent.append(" (");
        }
        rawParent.append(parentName);
        if (useParenthesis) {
          rawParent.append(')');
        }
      }
    }

    // Empty labels are not stored; the set drops duplicate labels while the quantity still counts
    // every grouped part.
    if (rawParent.length() > 0) {
      this.parents.add(rawParent.toString());
    }
  }

  /**
   * @param usage The kind of rendering.
   * @return the part name.
   */
  public String name(final _ConfigurationViewItem.Usage usage) {
    switch (usage) {
      case EMAIL:
        return new StringBuilder(rawNameInternal()).append("&nbsp;").toString();

      default:
        return rawNameInternal();
    }
  }

  /**
   * @return The part name with or without category, and without any extra space at the end to handle the email part.
   */
  private String rawNameInternal() {
    if (partNamesWithCategories) {
      return this.part.nameWithCategories();
    } else {
      return this.part.name();
    }
  }

  /**
   * @return The parent target name, or an empty string.
   */
  public String title() {
    final Optional<? extends BaseTarget> parentTarget = this.part.parentTarget();
    if (parentTarget.isPresent()) {
      final Accessory placedInAccessory = this.part.configuration().accessoryForInstanceId(this.part.relationship().location().parentId)
          .orNull();
      return parentTarget.get().name(this.configuration, placedInAccessory);
    } else {
      return "";
    }
  }

  /**
   * @return The part family, if it has one.
   */
  public String family() {
    return this.part.family().or("");
  }

  /**
   * @return <code>true</code> if we display a quantity in the list.
   */
  public boolean hasQuantity() {
    // A quantity of one is not displayed.
    return this.quantity > 1;
  }

  /**
   * @param usage The kind of rendering.
   * @return The part quantity.
   */
  public String quantity(final _ConfigurationViewItem.Usage usage) {
    final StringBuilder quantityStringBuilder = new StringBuilder(20);
    switch (usage) {
      case EMAIL:
        return Model.instance().formatText(FormatType.BOLD_EMAIL, quantityStringBuilder.append("x").append(this.quantity).toString());
      case CART:
        return Model.instance().formatText(FormatType.BOLD, quantityStringBuilder.append(" (x").append(this.quantity).append(")").toString());
      default:
        return quantityStringBuilder.append("x").append(this.quantity).toString();
    }
  }

  /**
   * Adds a quantity to the current item.
   * 
   * @param part The item to copy parents from.
   * @param _parent The parent part of the added item.
   */
  public void addCount(final ConfigurationViewPart part, final Optional<? extends FurniturePart> _parent) {
    // The count rises even when the added part brings no new parent label.
    this.quantity++;
    addParent(part, _parent);
  }

  /**
   * @return <code>true</code> if the furniture part has a reference.
   */
  public boolean hasReference() {
    return this.part.reference() != null && !this.part.reference().isEmpty();
  }

  /**
   * @param usage The kind of rendering.
   * @return The part reference, if it has one.
   */
  public String reference(final _ConfigurationViewItem.Usage usage) {
    switch (usage) {
      case EMAIL:
        final StringBuilder referenceBuilder = new StringBuilder("&nbsp;");
        referenceBuilder.append(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD_EMAIL));
        referenceBuilder.append(" ");
        referenceBuilder.append(this.part.reference());
        return "<br/>" + Model.instance().formatText(FormatType.ITALIC_EMAIL, referenceBuilder.toString());

      default:
        return new StringBuilder(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD))
            .append(" ").append(this.part.reference()).toString();
    }
  }

  /**
   * @return <code>true</code> if we should display shade unit details.
   */
  public boolean hasUnitDetails() {
    if (!this.part.partType().equals(ModelType.shade)) {
      return false;
    }

    final Shade shade = (Shade) this.part;
    return shade.hasUnitDetails(true);
  }

  /**
   * @param usage The kind of renderer.
   * @return The shade unit details.
   */
  public String unitDetails(final _ConfigurationViewItem.Usage usage) {
    final String unitDetails = this.part.configuration().prices().parts().numberOfUnitsDetails((Shade) this.part, displayPrice()).orNull();

    switch (usage) {
      case EMAIL:
        // String.valueOf turns missing details into the text "null" in email output.
        return "<br/>" + Model.instance().formatText(FormatType.ITALIC_EMAIL, "&nbsp;".concat(String.valueOf(unitDetails)));

      default:
        return unitDetails;
    }
  }

  /**
   * @return <code>true</code> if the part from the configuration has a price.
   */
  public boolean displayPartPrice() {
    return displayPrice() && this.part.hasPrice();
  }

  /**
   * @return The part price.
   */
  public String price(final _ConfigurationViewItem.Usage _usage) {
    final BigDecimal partPrice = this.part.configuration().prices().parts().price(this.part);

    switch (_usage) {
      default:
        return Model.instance().priceAsStringWithMoneySymbol(catalog(), partPrice);

      case EMAIL:
        final StringBuilder dataBuilder = new StringBuilder(Model.instance()
            .formatText(FormatType.ITALIC_EMAIL, Model.instance().priceAsStringWithMoneySymbol(catalog(), partPrice)));

        final String ecotaxOfThePart = this.part.configuration().prices().parts().ecotaxAsString(this.part);
        if (!ecotaxOfThePart.isEmpty()) {
          dataBuilder.append(" ");
          dataBuilder.append(ecotaxOfThePart);
        }

        return dataBuilder.toString();

      case CART:
        return Model.instance().formatText(FormatType.ITALIC, Model.instance().priceAsStringWithMoneySymbol(catalog(), partPrice));
    }
  }

  /**
   * @return <code>true</code> if the part has a description.
   */
  public boolean hasDescription() {
    // Opaque or rotated user states alone are enough to give a description.
    if (this.userChoosenState.isPresent()) {
      if (this.userChoosenState.get().isOpaque()) {
        return true;
      }

      if (this.userChoosenState.get().isRotated()) {
        return true;
      }
    }

    // Parent labels count only when parts targets are not force-hidden, matching the rule in
    // description.
    if (!Model.controller().forceHidePartsTargets() && !this.parents.isEmpty()) {
      return true;
    }

    return this.part.description() != null && !this.part.description().isEmpty();
  }

  /**
   * @param usage The kind of rendering.
   * @return The part description.
   */
  public String description(final _ConfigurationViewItem.Usage usage) {
    final StringBuilder descriptionBuilder = new StringBuilder(50);

    if (this.userChoosenState.isPresent()) {
      if (this.userChoosenState.get().isOpaque()) {
        descriptionBuilder.append(Model.instance().text(Strings.RECAP_OPAQUE));
      }

      if (this.userChoosenState.get().isRotated()) {
        if (descriptionBuilder.length() > 0) {
          descriptionBuilder.append(", ");
        }
        descriptionBuilder.append(Model.instance().text(Strings.RECAP_ROTATED));
      }
    }

    if (!Model.controller().forceHidePartsTargets() && !this.parents.isEmpty()) {
      // Each section is separated from the previous one only when something was already written,
      // so no leading break appears.
      if (descriptionBuilder.length() > 0) {
        if (usage == _ConfigurationViewItem.Usage.EMAIL) {
          descriptionBuilder.append("<br/>");
        } else {
          descriptionBuilder.append(Model.instance().text(Strings.NEWLINE));
        }
      }

      final String realParent;
      switch (usage) {
        case EMAIL:
          // Email lists every parent as its own dashed line; other renderings join them with
          // commas and cut the text to 80 characters.
          realParent = "<br/>" + "&nbsp;&nbsp;- " + Joiner.on("<br/>&nbsp;&nbsp;- ").join(this.parents);
          break;

        default:
          final String rawCorrectParents = Joiner.on(", ").join(this.parents);
          realParent = FileNameSanitizer.ellipsize(rawCorrectParents, Model.instance().text(Strings.ELLIPSIZE_SYMBOL), 80).toString();
          break;
      }

      descriptionBuilder.append(ModelConfiguration.capitalizedWithColon(Strings.RECAP_ON));
      descriptionBuilder.append(" ");
      descriptionBuilder.append(realParent);
    }

    if (this.part.description() != null && !this.part.description().isEmpty()) {
      if (descriptionBuilder.length() > 0) {
        if (usage == _ConfigurationViewItem.Usage.EMAIL) {
          descriptionBuilder.append("<br/>");
        } else {
          descriptionBuilder.append(Model.instance().text(Strings.NEWLINE));
        }
      }
      descriptionBuilder.append(this.part.description());
    }

    switch (usage) {
      case EMAIL:
        return "<br/>" + Model.instance().formatText(FormatType.ITALIC_EMAIL, new StringBuilder("&nbsp;").append(descriptionBuilder).toString());

      default:
        return descriptionBuilder.toString();
    }
  }

  /**
   * @return <code>true</code> if the part has a photo.
   */
  public boolean hasPhoto() {
    return this.part.photo().isPresent();
  }

  /**
   * @return The photo reference.
   */
  public Optional<Photo> photo() {
    return this.part.photo();
  }

  @Override
  protected boolean equalsInternal(final _ConfigurationViewItem object) {
    final ConfigurationViewPart viewPart = (ConfigurationViewPart) object;
    // Quantity is part of equality, so two views of the same part differ once one has been
    // grouped.
    return ObjectUtils.equal(this.part, viewPart.part) && ObjectUtils.equal(this.userChoosenState, viewPart.userChoosenState)
        && ObjectUtils.equal(this.quantity, viewPart.quantity);
  }

  @Override
  public int hashCode() {
    // Hashing uses part, state and quantity, the same fields as equalsInternal.
    return ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, this.part), this.userChoosenState), this.quantity);
  }

  @Override
  protected int compareToInternal(final _ConfigurationViewItem object) {
    return comparePartsAndCategories(this.usage, this, object);
  }

  /**
   * @param operand Another view part object.
   * @return <code>true</code> if the parts have the same type, and the same properties as id or price.
   */
  public boolean canBeMergedWith(final ConfigurationViewPart operand) {
    if (operand.getType() != getType()) {
      return false;
    }
    if (!ObjectUtils.equal(this.part.id(), operand.part.id())) {
      return false;
    }

    // Parts with the same id but different prices in their configurations stay separate.
    final BigDecimal partPrice = this.configuration.prices().parts().price(this.part);
    final BigDecimal operandPrice = operand.configuration.prices().parts().price(operand.part);
    if (!ObjectUtils.equal(partPrice, operandPrice)) {
      return false;
    }

    if (!ObjectUtils.equal(this.userChoosenState, operand.userChoosenState)) {
      return false;
    }

    if (getType() == _ConfigurationViewType.ACCESSORY) {
      return true;
    } else {
      // Shades merge only when the surface to fill matches too; any other view type never merges.
      if (getType() == _ConfigurationViewType.SHADE) {
        if (!ObjectUtils.equal(((Shade) this.part).surfaceToFill(), ((Shade) operand.part).surfaceToFill())) {
          return false;
        }

      } else {
        return false;
      }
    }

    return true;
  }
}
