/*
 * An option with an id and an optional price, ecotax, reference, name and url. Price and ecotax
 * can be changed at runtime with modifyPrice and modifyEcotax until resetModifications clears
 * those changes. Each getter falls back from the modified value to the raw value and then to the
 * caller's override. Identity and ordering use the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class Option implements Serializable, Comparable<Option> {

  private final long id;

  private final Optional<BigDecimal> rawPrice;
  /**
   * Absent until modifyPrice is called; passing absent to modifyPrice clears it again.
   */
  private Optional<BigDecimal> modifiedPrice = Optional.absent();

  private final Optional<BigDecimal> rawEcotax;
  private Optional<BigDecimal> modifiedEcotax = Optional.absent();

  private final Optional<String> reference;
  private final Optional<String> name;
  private final Optional<String> url;

  public Option(
      final long id,
      final Optional<BigDecimal> price,
      final Optional<BigDecimal> ecotax,
      final Optional<String> ref,
      final Optional<String> name,
      final Optional<String> url
  ) {
    this.id = id;
    this.rawPrice = price;
    this.rawEcotax = ecotax;
    this.reference = ref;
    this.name = name;
    this.url = url;
  }

  public Optional<BigDecimal> price(final Optional<BigDecimal> overridePrice) {
    // The first present value wins: modified, then raw, then overridePrice. For example, with no
    // modified price, a raw price of 12 and an override of 15 this gives 12; if the raw price is
    // also absent it gives 15.
    return this.modifiedPrice.or(this.rawPrice).or(overridePrice);
  }

  public Optional<BigDecimal> rawPrice() {
    return this.rawPrice;
  }

  public void modifyPrice(final Optional<BigDecimal> newPrice) {
    this.modifiedPrice = newPrice;
  }

  public Optional<BigDecimal> ecotax(final Optional<BigDecimal> overrideEcotax) {
    return this.modifiedEcotax.or(this.rawEcotax).or(overrideEcotax);
  }

  public Optional<BigDecimal> rawEcotax() {
    return this.rawEcotax;
  }

  public void modifyEcotax(final Optional<BigDecimal> newEcotax) {
    this.modifiedEcotax = newEcotax;
  }

  public String reference(final String overrideRef) {
    // Unlike price, this returns a plain String: the stored reference or, when that is absent,
    // overrideRef.
    return this.reference.or(overrideRef);
  }

  public String name(final String overrideName) {
    return this.name.or(overrideName);
  }

  public Optional<String> url(final Optional<String> overrideUrl) {
    return this.url.or(overrideUrl);
  }

  public final void resetModifications() {
    this.modifiedPrice = Optional.absent();
    // The raw values are final and never touched, so a reset brings them back into effect.
    this.modifiedEcotax = Optional.absent();
  }

  /*
   * EQUALS, HASHCODE
   */

  @Override
  public boolean equals(final Object obj) {
    // Requires the exact class Option and the same id; prices and names are ignored.
    return obj != null && obj.getClass() == Option.class && ((Option) obj).id == this.id;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hash(0, this.id);
  }

  /*
   * SORTING
   */

  @Override
  public int compareTo(final Option other) {
    return ObjectUtils.compare(this.id, other.id);
  }
}
