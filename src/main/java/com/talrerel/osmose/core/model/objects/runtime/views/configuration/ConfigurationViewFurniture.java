package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;

import java.math.BigDecimal;
import java.util.List;

/**
 * View of the furniture of a configuration, rendered according to the usage.
 */
public class ConfigurationViewFurniture extends _ConfigurationViewItem {

  private final Furniture furniture;

  /**
   * Constructor, from existing configuration.
   * 
   * @param _usage The kind of view.
   * @param _configuration Configuration where the furniture is located.
   */
  public ConfigurationViewFurniture(final _ConfigurationViewUsage _usage, final Configuration _configuration) {
    super(_ConfigurationViewType.FURNITURE, _usage, _configuration);
    this.furniture = _configuration.furniture();
  }

  /**
   * @return The furniture name.
   */
  public String name() {
    // A variant with a null or empty name counts as absent, so the name never ends in an empty
    // "()".
    final Optional<FurnitureVariant> currentVariant = this.furniture.currentVariant();
    final Optional<String> currentVariantName;
    if (currentVariant.isPresent()) {
      final FurnitureVariant variant = currentVariant.get();
      if (variant.name() != null && !variant.name().isEmpty()) {
        currentVariantName = Optional.of(variant.name());
      } else {
        currentVariantName = Optional.absent();
      }
    } else {
      currentVariantName = Optional.absent();
    }

    // Example: furniture "Desk" with variant "Oak" gives "Desk (Oak)"; without a usable variant
    // name it gives "Desk".
    final StringBuilder nameBuilder = new StringBuilder(this.furniture.name());
    if (currentVariantName.isPresent()) {
      nameBuilder.append(" (");
      nameBuilder.append(currentVariantName.get());
      nameBuilder.append(")");
    }
    return nameBuilder.toString();
  }

  /**
   * @return The furniture price as a formatted string, or an empty string when price details are hidden.
   */
  public String price() {
    // When price details are hidden, an empty string is returned rather than a formatted price,
    // and callers get nothing to display.
    if (ModelConfiguration.hidePriceDetails) {
      return "";
    }

    return this.configuration.prices().furniture().priceAsString();
  }

  /**
   * @return <code>true</code> if we should display an extra line with the configuration price.
   */
  public boolean hasConfigurationPrice() {
    // BigDecimal.equals compares scale too, so a total of 0.00 is not equal to ZERO and would
    // still show the extra price line.
    return displayPriceInternal() && !this.configurationPriceAsNumber().equals(BigDecimal.ZERO);
  }

  /**
   * @return The configuration price as a number.
   */
  public BigDecimal configurationPriceAsNumber() {
    return this.configuration.prices().total();
  }

  /**
   * @param usage The kind of rendering.
   * @return The configuration price as a string.
   */
  public String configurationPrice(final _ConfigurationViewItem.Usage usage) {
    switch (usage) {
      case EMAIL:
        final StringBuilder priceBuilder = new StringBuilder(ModelConfiguration
            .capitalizedWithColonAndFormat(Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES, FormatType.BOLD_EMAIL));
        priceBuilder.append(" ");
        priceBuilder.append(this.configuration.prices().totalAsString());

        // The ecotax is appended only when its text is non-empty, so no trailing space is left
        // when there is no ecotax.
        String ecotax = this.configuration.prices().totalEcotaxAsString();
        if (!ecotax.isEmpty()) {
          priceBuilder.append(" ");
          priceBuilder.append(ecotax);
        }

        priceBuilder.append("<br/>");

        return priceBuilder.toString();

      default:
        return this.configuration.prices().totalAsString();
    }
  }

  /**
   * @return <code>true</code> if the configuration has a reference.
   */
  public boolean hasReference() {
    return !this.configuration.reference().isEmpty();
  }

  /**
   * @param usage The kind of rendering.
   * @return The configuration reference.
   */
  public String reference(final _ConfigurationViewItem.Usage usage) {
    switch (usage) {
      case EMAIL:
        return "<i>"
            + ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD_EMAIL) + " "
            + this.configuration.reference() + "</i><br/>";
      case CART:
        return new StringBuilder(
            ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD)).append(" ")
            .append(this.configuration.reference()).toString();

      default:
        return new StringBuilder(
            ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD))
            .append(" ").append(this.configuration.reference()).toString();
    }

  }

  /**
   * @return <code>true</code> if the configuration has a description.
   */
  public boolean hasDescription() {
    return this.configuration.hasParametricInformation();
  }

  /**
   * @param usage The kind of rendering.
   * @return The configuration description content.
   */
  public String description(final _ConfigurationViewItem.Usage usage) {
    // Without parametric information an empty string is returned before any title is written.
    if (!hasDescription()) {
      return "";
    }

    final ParametricInformation parametricInformation = this.configuration.parametricInformation();

    final StringBuilder builder = new StringBuilder(150);
    switch (usage) {
      case EMAIL:
        builder.append("<br/>");
        builder.append(ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_PARAMETRIC_TITLE,
            FormatType.BOLD_EMAIL));
        break;

      default:
        builder.append(
            ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_PARAMETRIC_TITLE, FormatType.BOLD));
        break;
    }
    builder.append(" ");

    final boolean isEmail = usage.equals(_ConfigurationViewItem.Usage.EMAIL);

    // Email puts each dimension on its own line, led by a break after the title; other renderings
    // join dimensions with commas on one line.
    String separator = ", ";
    if (isEmail) {
      separator = "<br/>";
      builder.append(separator);
    }

    final Optional<String> unitAbbrevation = Optional
        .of(Model.instance().text(Strings.CART_EMAIL_PARAMETRIC_UNITS));

    addDimension(builder, parametricInformation.width, Strings.CART_EMAIL_PARAMETRIC_WIDTH, usage, unitAbbrevation,
        true);
    builder.append(separator);

    addDimension(builder, parametricInformation.height, Strings.CART_EMAIL_PARAMETRIC_HEIGHT, usage, unitAbbrevation,
        true);

    // Depth is written only when positive, so a zero depth adds neither a separator nor a value.
    if (parametricInformation.depth > 0) {
      builder.append(separator);
      addDimension(builder, parametricInformation.depth, Strings.CART_EMAIL_PARAMETRIC_DEPTH, usage, unitAbbrevation,
          true);
    }

    // The door count passes appendNewLine false, so it starts on its own line with a bold title
    // and no unit, and no separator is written before it.
    addDimension(builder, parametricInformation.doorPanelCount, Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT, usage,
        Optional.<String>absent(), false);

    // In email a final break closes the block after the door count.
    if (isEmail) {
      builder.append(separator);
    }

    return builder.toString();
  }

  /**
   * @return <code>true</code> if we should display an extra line with the furniture short description.
   */
  public boolean hasShortDescription() {
    return this.furniture.shortDescription().isPresent();
  }
  /**
   * @param usage The kind of rendering.
   * @return The furniture short description.
   */
  public String shortDescription(final _ConfigurationViewItem.Usage usage) {
    if (!hasShortDescription()) {
      return "";
    }

    final String theShortDescription = this.furniture.shortDescription().get();

    final StringBuilder builder = new StringBuilder(theShortDescription.length());
    switch (usage) {
      case EMAIL:
        builder.append(theShortDescription);
        builder.append("<br/>");
        break;
      default:
        builder.append(theShortDescription);
        break;
    }

    return builder.toString();
  }

  /**
   * Standardizes float to string conversion.
   * 
   * @param value A float value.
   * @return The value rounded to two decimals, without trailing zeros.
   */
  private static String formattedDimension(final float value) {
    // new BigDecimal(float) keeps the float's exact binary value, so rounding to two places is
    // what hides artefacts; e.g. 12.5f becomes "12.5" and 80.0f becomes "80", since stripping
    // zeros leaves no fraction.
    return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros().toPlainString();
  }

  private static void addDimension(final StringBuilder builder, final float dimension, final Strings dimensionTitle,
      final _ConfigurationViewItem.Usage usage, final Optional<String> unitAbbrevation, final boolean appendNewLine) {
    final boolean isEmail = usage.equals(_ConfigurationViewItem.Usage.EMAIL);
    // The bullet is only written for email dimensions that take a unit, not for the door count
    // line.
    if (isEmail && appendNewLine) {
      builder.append(Model.instance().text(Strings.BULLET_SYMBOL));
      builder.append("&nbsp;");
    }

    final String formattedTitle = Model.instance().text(dimensionTitle) + " : ";

    final String dimensionLine;
    // Only the line without a unit gets the leading break and bold title; other titles are plain
    // text.
    if (!appendNewLine) {
      final FormatType format = isEmail ? FormatType.BOLD_EMAIL : FormatType.BOLD;
      dimensionLine = "<br/>" + Model.instance().formatText(format, formattedTitle);
    } else {
      dimensionLine = formattedTitle;
    }

    builder.append(dimensionLine);

    builder.append(formattedDimension(dimension));
    if (unitAbbrevation.isPresent()) {
      builder.append(unitAbbrevation.get());
    }
  }

  /**
   * @return <code>true</code> if the furniture has variants.
   */
  public boolean hasVariants() {
    return this.furniture.hasMultipleVariants();
  }

  /**
   * @return a pair with the current variant and the list of available variants.
   */
  public Pair2<FurnitureVariant, List<FurnitureVariant>> availableVariants() {
    final List<FurnitureVariant> availableVariants = this.furniture.availableVariants();
    final FurnitureVariant defaultVariant;
    // With no available variants the fallback is null, so the pair's first element can be null
    // when no current variant is set either.
    if (availableVariants.isEmpty()) {
      defaultVariant = null;
    } else {
      defaultVariant = availableVariants.iterator().next();
    }
    // The current variant wins; otherwise the first available variant is shown as selected.
    final FurnitureVariant usedVariant = this.furniture.currentVariant().or(Optional.fromNullable(defaultVariant))
        .orNull();
    return new Pair2<FurnitureVariant, List<FurnitureVariant>>(usedVariant, availableVariants);
  }

  /**
   * @param newVariant The variant to select.
   */
  public void selectVariant(final FurnitureVariant newVariant) {
    // Optional.of rejects null, so a null variant throws instead of clearing the selection.
    this.furniture.setCurrentVariant(Optional.of(newVariant));
  }

  /**
   * @return <code>true</code> if the furniture has a datasheet.
   */
  public boolean hasDatasheet() {
    return this.furniture.hasDatasheet();
  }

  /**
   * @return The configuration to use to generate the datasheet.
   */
  public Configuration configurationForDatasheet() {
    return this.configuration;
  }

  /**
   * @return <code>true</code> if the furniture is displayable.
   */
  public boolean isDisplayable() {
    return this.furniture.isDisplayable();
  }

  /**
   * @return <code>true</code> if the furniture has a picture.
   */
  public boolean hasPhoto() {
    return this.furniture.mainPhoto().isPresent();
  }

  /**
   * @return The photo reference.
   */
  public Optional<String> photo() {
    return this.furniture.mainPhoto();
  }

  @Override
  protected boolean equalsInternal(final _ConfigurationViewItem object) {
    // Views compare equal on the furniture alone, the configuration is not compared here.
    return ObjectUtils.equal(this.furniture, ((ConfigurationViewFurniture) object).furniture);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hash(super.hashCode(), this.furniture);
  }

  @Override
  protected int compareToInternal(final _ConfigurationViewItem object) {
    final ConfigurationViewFurniture viewItem = (ConfigurationViewFurniture) object;
    // Order between furniture views follows the furniture's own ordering.
    return this.furniture.compareTo(viewItem.furniture);
  }
}
