/*
 * Chooses, for one optionable model object, which catalog option applies by testing a prepared
 * list of candidates against values computed from the object's current state. Candidates are
 * stored through initialize; refreshSelection then gathers the shade references of the object's
 * theme items and the string and number values that the catalog's field configurations ask for. It
 * checks each candidate's variant, shade references and up to five string and five number
 * parameters against those values with the configured operators. The first matching candidate wins
 * unless an operator asks for the highest price, in which case the priciest match is kept; when
 * nothing matches, the selection falls back to a placeholder option with id -1. optionMatching
 * runs the same refresh on a copied configuration to preview which furniture option a shade click
 * would lead to, and catalog extra actions may rescale the chosen option's price and ecotax after
 * a selection.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance.ThemeItem;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Catalog.OptionConfiguration.ExtraAction;
import com.talrerel.osmose.core.model.objects.server.Catalog.OptionConfiguration.Operator;
import com.talrerel.osmose.core.model.objects.server.Catalog.OptionConfiguration.StringFieldContent;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** Lists available option and select one. */
public class OptionManager implements Serializable {

    // Internal classes
    enum DataToProcess {
        /**
         * Each constant names one collection of theme items that refreshSelectionInternal may
         * build once per refresh and store in ProcessedData: items from every optionable in the
         * configuration, items of the managed object alone, items of its linked furniture, and
         * items from optionables without candidates of their own (plus the managed object itself).
         */
        ALL_THEME_ITEMS,
        MY_THEME_ITEMS,
        STRUCTURE_THEME_ITEMS,
        NO_CANDIDATES_THEME_ITEMS
    }

    /**
     * Pairs an option with the parameters a model state must satisfy for that option to be chosen.
     * Equality and hashing use both fields; ordering sorts by parameters first and falls back to
     * the option's own ordering only when the parameters compare equal.
     */
    public static final class Candidate implements Serializable, Comparable<Candidate> {
        public final Option option;
        public final OptionParams params;

        public Candidate(final Option option, final OptionParams optionParams) {
            this.option = option;
            this.params = optionParams;
        }

        @Override
        public final boolean equals(final Object o) {
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            final Candidate candidate = (Candidate) o;

            if (!ObjectUtils.areEqual(this.params, candidate.params)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.option, candidate.option)) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode() {
            int hashcode = 0;
            hashcode = ObjectUtils.hash(hashcode, this.params);
            hashcode = ObjectUtils.hash(hashcode, this.option);
            return hashcode;
        }

        @Override
        public final int compareTo(final Candidate other) {
            int comparison = 0;
            comparison = this.params.compareTo(other.params);
            if (comparison == 0) {
                comparison = this.option.compareTo(other.option);
            }
            return comparison;
        }
    }

    /**
     * Matching criteria of one candidate. A null field acts as a wildcard:
     * refreshSelectionInternal and the field checks skip it. A set field must match the value
     * computed from the model, under the operator the catalog configures for that field index.
     */
    public static class OptionParams implements Serializable, Comparable<OptionParams> {
        /**
         * Not read by any matching step in refreshSelectionInternal; it only takes part in
         * equality, hashing and ordering, where it is compared first.
         */
        public final long itemId;
        /**
         * Compared with the reference of the managed object's furniture variant; null accepts any
         * variant, including an object that has no variant.
         */
        public String variant;
        /**
         * Compared with the sorted, '|'-joined raw references of the managed object's theme items,
         * for example "A07|B12"; null accepts any set of shades.
         */
        public String shadeReferences;
        /**
         * string1 to string5 are read by index through stringValue, where index n matches string
         * field configuration n of the catalog.
         */
        public String string1;
        public String string2;
        public String string3;
        public String string4;
        public String string5;
        /**
         * number1 to number5 are read by index through numberValue, where index n matches number
         * field configuration n of the catalog.
         */
        public Double number1;
        public Double number2;
        public Double number3;
        public Double number4;
        public Double number5;

        /**
         * Holds the hash computed on the first hashCode call; later calls return it without
         * reading the fields again.
         */
        public Integer cachedHashcode;

        public OptionParams(final long itemId) {
            this.itemId = itemId;
        }

        /**
         * Maps field index 1 to 5 onto string1 to string5; any other index throws
         * IllegalArgumentException. This is what happens when preComputeStrings looks up the field
         * that follows a regex-filtered field configured at index 5.
         */
        private String stringValue(final int id) {
            final String result;
            switch (id) {
                case 1:
                    {
                        result = this.string1;
                        break;
                    }
                case 2:
                    {
                        result = this.string2;
                        break;
                    }
                case 3:
                    {
                        result = this.string3;
                        break;
                    }
                case 4:
                    {
                        result = this.string4;
                        break;
                    }
                case 5:
                    {
                        result = this.string5;
                        break;
                    }
                default:
                    {
                        throw new IllegalArgumentException("Unsupported string field id : " + id);
                    }
            }
            return result;
        }

        /**
         * Uses the same index mapping as stringValue, for number1 to number5; indexes outside 1 to
         * 5 throw IllegalArgumentException.
         */
        private Double numberValue(final int id) {
            final Double result;
            switch (id) {
                case 1:
                    {
                        result = this.number1;
                        break;
                    }
                case 2:
                    {
                        result = this.number2;
                        break;
                    }
                case 3:
                    {
                        result = this.number3;
                        break;
                    }
                case 4:
                    {
                        result = this.number4;
                        break;
                    }
                case 5:
                    {
                        result = this.number5;
                        break;
                    }
                default:
                    {
                        throw new IllegalArgumentException("Unsupported number field id : " + id);
                    }
            }
            return result;
        }

        @Override
        public boolean equals(final Object object) {
            if (object == null || object.getClass() != getClass()) {
                return false;
            }
            final OptionParams optionParams = (OptionParams) object;
            // Comparing hash codes first lets most unequal parameter sets fail on one integer
            // comparison, before the field-by-field checks below.
            if (!ObjectUtils.areEqual(hashCode(), optionParams.hashCode())) {
                return false;
            }

            if (!ObjectUtils.areEqual(this.itemId, optionParams.itemId)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.variant, optionParams.variant)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.shadeReferences, optionParams.shadeReferences)) {
                return false;
            }

            if (!ObjectUtils.areEqual(this.string1, optionParams.string1)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.string2, optionParams.string2)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.string3, optionParams.string3)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.string4, optionParams.string4)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.string5, optionParams.string5)) {
                return false;
            }

            if (!ObjectUtils.areEqual(this.number1, optionParams.number1)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.number2, optionParams.number2)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.number3, optionParams.number3)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.number4, optionParams.number4)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.number5, optionParams.number5)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // The hash is computed once, from itemId and then the other twelve fields in
            // declaration order, and stored in cachedHashcode; later calls return the stored
            // value.
            if (this.cachedHashcode == null) {
                int hashcode = 0;
                hashcode = ObjectUtils.hash(hashcode, this.itemId);
                hashcode = ObjectUtils.hash(hashcode, this.variant);
                hashcode = ObjectUtils.hash(hashcode, this.shadeReferences);
                hashcode = ObjectUtils.hash(hashcode, this.string1);
                hashcode = ObjectUtils.hash(hashcode, this.string2);
                hashcode = ObjectUtils.hash(hashcode, this.string3);
                hashcode = ObjectUtils.hash(hashcode, this.string4);
                hashcode = ObjectUtils.hash(hashcode, this.string5);
                hashcode = ObjectUtils.hash(hashcode, this.number1);
                hashcode = ObjectUtils.hash(hashcode, this.number2);
                hashcode = ObjectUtils.hash(hashcode, this.number3);
                hashcode = ObjectUtils.hash(hashcode, this.number4);
                hashcode = ObjectUtils.hash(hashcode, this.number5);
                this.cachedHashcode = hashcode;
            }
            return this.cachedHashcode;
        }

        @Override
        public int compareTo(final OptionParams other) {
            int comparison = 0;

            // Fields are compared in the same order as in hashCode: itemId first, then variant,
            // shade references, the five strings and the five numbers. The first non-zero
            // comparison decides the result.
            comparison = ObjectUtils.compare(this.itemId, other.itemId);

            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.variant, other.variant);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.shadeReferences, other.shadeReferences);
            }

            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.string1, other.string1);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.string2, other.string2);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.string3, other.string3);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.string4, other.string4);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.string5, other.string5);
            }

            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.number1, other.number1);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.number2, other.number2);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.number3, other.number3);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.number4, other.number4);
            }
            if (comparison == 0) {
                comparison = ObjectUtils.compare(this.number5, other.number5);
            }

            return comparison;
        }
    }

    /**
     * Holds, per DataToProcess key, the ThemeItems built for one refresh. asThemeItems returns
     * null for a key that was never put, so a field read in computeStringValues relies on its key
     * having been added from the catalog's string configurations in refreshSelectionInternal.
     */
    static class ProcessedData {
        private final Map<DataToProcess, Object> processedData = Maps.newHashMap();

        private ProcessedData() {}

        private void put(final DataToProcess dataProcessed, final Object data) {
            this.processedData.put(dataProcessed, data);
        }

        private ThemeItems asThemeItems(final DataToProcess dataToProcess) {
            return (ThemeItems) this.processedData.get(dataToProcess);
        }
    }

    /**
     * Groups theme items by the target they sit on and also keeps a flat set of all of them.
     * shadeInfo turns them into one sorted, '|'-joined string per info type and regex pair, and
     * caches that string; each refresh builds new ThemeItems, so a cache lasts as long as one
     * refresh's processed data.
     */
    static class ThemeItems {
        /**
         * Keys of cachedResults and the values shadeInfo switches on; the wrapper methods below
         * pass the same text as literals.
         */
        private static final String CATEGORIES = "categories";
        private static final String FAMILIES = "families";
        private static final String REFERENCES = "references";

        private final Map<BaseTarget, Set<ThemeItem>> themeItems = new HashMap<BaseTarget, Set<ThemeItem>>();
        private final Set<ThemeItem> all = new HashSet<ThemeItem>();
        /**
         * Maps infoType to (include regex, exclude regex) to the joined result. Null regexes are
         * part of the key, so the unfiltered result is cached under the pair (null, null).
         */
        private final Map<String, Map<Pair2<String, String>, String>> cachedResults =
                new HashMap<String, Map<Pair2<String, String>, String>>();

        private ThemeItems() {}

        /**
         * Adds the item under its target and to the flat set; both are sets, so adding the same
         * item twice keeps a single copy.
         */
        private void add(final BaseTarget target, final ThemeItem themeItem) {
            Set<ThemeItem> items = this.themeItems.get(target);
            if (items == null) {
                items = new HashSet<ThemeItem>();
                this.themeItems.put(target, items);
            }
            items.add(themeItem);
            this.all.add(themeItem);
        }

        /**
         * Merges another ThemeItems target by target, while the flat sets are unioned directly.
         */
        private void add(final ThemeItems themeItems) {
            this.all.addAll(themeItems.all);
            for (final Entry<BaseTarget, Set<ThemeItem>> entry : themeItems.themeItems.entrySet()) {
                Set<ThemeItem> set = this.themeItems.get(entry.getKey());
                if (set == null) {
                    this.themeItems.put(entry.getKey(), entry.getValue());
                } else {
                    set.addAll(entry.getValue());
                }
            }
        }

        /**
         * Gives the unfiltered categories of every item, as used by SHADE_CATEGORIES and by the
         * all-shades, structure and no-candidates variants in computeStringValues.
         */
        private String shadeCategories() {
            return shadeCategories(null, null);
        }

        private String shadeCategories(final String includeRegex, final String excludeRegex) {
            return shadeInfo("categories", includeRegex, excludeRegex);
        }

        private String shadeFamilies() {
            return shadeInfo("families", null, null);
        }

        private String shadeReferences() {
            return shadeInfo("references", null, null);
        }

        /**
         * Returns null when no target holds items. This is the same value joinSortedStrings gives
         * for an empty result, so an empty collection never produces an empty string.
         */
        private String shadeInfo(final String infoType, final String includeRegex, final String excludeRegex) {
            if (this.themeItems.isEmpty()) {
                return null;
            }

            Map<Pair2<String, String>, String> cachedResults = this.cachedResults.get(infoType);
            if (cachedResults == null) {
                cachedResults = new HashMap<Pair2<String, String>, String>();
                this.cachedResults.put(infoType, cachedResults);
            }

            final String result;
            final Pair2<String, String> pair = new Pair2<String, String>(includeRegex, excludeRegex);
            if (cachedResults.containsKey(pair)) {
                result = cachedResults.get(pair);
            } else {
                final SortedSet<String> sortedStrings = new TreeSet<String>();
                for (final Entry<BaseTarget, Set<ThemeItem>> entry : this.themeItems.entrySet()) {
                    // Target keys are cast to Zone so the regexes can be tested against the zone.
                    // A target is skipped when an include regex is given and does not match, or
                    // when an exclude regex is given and does match.
                    final Zone zone = (Zone) entry.getKey();
                    if (includeRegex != null && !zone.matches(includeRegex)) {
                        continue;
                    }
                    if (excludeRegex != null && zone.matches(excludeRegex)) {
                        continue;
                    }

                    for (final ThemeItem themeItem : entry.getValue()) {
                        switch (infoType) {
                            case CATEGORIES:
                                {
                                    // Categories from every kept item are merged into one sorted
                                    // set, so duplicates across zones appear once; for example,
                                    // items with categories {wood, dark} and {dark} give
                                    // "dark|wood".
                                    sortedStrings.addAll(themeItem.categories());
                                    break;
                                }
                            case FAMILIES:
                                {
                                    // Items with an empty family are left out, so they add no
                                    // empty element between separators.
                                    if (!themeItem.family().isEmpty()) {
                                        sortedStrings.add(themeItem.family());
                                    }
                                    break;
                                }
                            case REFERENCES:
                                {
                                    sortedStrings.add(themeItem.rawReference());
                                    break;
                                }
                            default:
                                throw new IllegalArgumentException("Unsupported type " + infoType);
                        }
                    }
                }
                result = joinSortedStrings(sortedStrings);
                cachedResults.put(pair, result);
            }

            return result;
        }

        private boolean isEmpty() {
            return this.all.isEmpty();
        }
    }

    // Constants
    private static final int STRING_FIELD_COUNT = 5;
    /**
     * Both field counts fix the range 1 to 5 that every field loop uses, matching the five string
     * and five number fields of OptionParams.
     */
    private static final int NUMBER_FIELD_COUNT = 5;

    /**
     * Placeholder selection with id -1 and no values. refreshSelectionInternal resets to it before
     * matching and keeps it when nothing matches; it is recognised by identity (!=) so that extra
     * actions are skipped for it.
     */
    private static final Option DEFAULT_OPTION = new Option(
            -1L, Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent());

    // Instance
    private final Optionable optionable;
    /**
     * Candidates in the order they are tried; without a highest-price operator, the first match in
     * this order becomes the selection.
     */
    private List<Candidate> candidates = Lists.newArrayList();
    /**
     * Starts at DEFAULT_OPTION and is replaced only by a matching option, the same placeholder, or
     * the option taken from another manager in copyIn.
     */
    private Option selectedOption = DEFAULT_OPTION;
    /**
     * Set only by initialize or copyIn. refreshSelection does not check it, so an uninitialised
     * manager simply has an empty candidate list and ends up with DEFAULT_OPTION.
     */
    private boolean isInitialized;

    /**
     * The optionable stays fixed for the manager's lifetime; its catalog, theme items and
     * parametric data are read afresh on each refresh.
     */
    public OptionManager(final Optionable optionable) {
        this.optionable = optionable;
    }

    /**
     * Copies this manager's state into other, not the reverse. other's candidate list is cleared
     * and refilled with this manager's candidates, and other takes the same selected option object
     * and initialised flag, while keeping its own optionable.
     */
    public final void copyIn(final OptionManager other) {
        other.candidates.clear();
        other.candidates.addAll(this.candidates);

        other.selectedOption = this.selectedOption;
        other.isInitialized = this.isInitialized;
    }

    public final boolean isInitialized() {
        return this.isInitialized;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to the caller's list
     * change the candidates tried here; it also marks the manager initialised.
     */
    public final void initialize(final List<Candidate> candidates) {
        this.candidates = candidates;
        this.isInitialized = true;
    }

    /**
     * Stays at DEFAULT_OPTION until a refresh finds a match; the price of the returned option may
     * have been modified by an extra action during the last refresh.
     */
    public final Option selected() {
        return this.selectedOption;
    }

    /**
     * optionMatching and the price-dividing extra action call this, on other managers, to decide
     * whether an object takes part.
     */
    public final boolean hasCandidates() {
        return !this.candidates.isEmpty();
    }

    /**
     * Previews the furniture option that clicking partToClick would select, working on
     * configuration.copy(). It answers absent unless four conditions hold: the global
     * linkShadePriceToFurnitureOption flag is on; the configuration has furniture whose manager
     * has candidates; at least one of the furniture catalog's string fields is shade-based; and
     * the clicked part is a shade with a parent target. With useId true, only the clicked shade's
     * theme item feeds the refresh.
     */
    public static Optional<Option> optionMatching(
            final Configuration configuration, final BasePart partToClick, final boolean useId) {
        final Optional<Option> result;

        if (ModelConfiguration.linkShadePriceToFurnitureOption
                && configuration.hasFurniture()
                && configuration.furniture().optionManager().hasCandidates()) {
            // Stays true unless a shade-based string field exists and the click is on a shade. The
            // loop continues after that but can only clear the flag, so one such field is enough.
            boolean ignoreShadeClick = true;

            for (final Catalog.OptionConfiguration.StringFieldConfiguration configuration4 :
                    configuration.furniture().catalog().optionConfiguration().stringConfigurations()) {
                switch (configuration4.stringContent) {
                    case ALL_SHADES_CATEGORIES:
                    case ALL_SHADES_FAMILIES:
                    case ALL_SHADES_REFERENCES:
                    case EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES:
                    case SHADE_CATEGORIES:
                    case SHADE_CATEGORIES_WITH_EXCLUSION:
                    case SHADE_CATEGORIES_WITH_INCLUSION:
                    case STRUCTURE_SHADE_CATEGORIES:
                        {
                            if (partToClick.partType().equals(ModelType.shade)) {
                                ignoreShadeClick = false;
                            }
                            break;
                        }
                    default:
                        {
                            break;
                        }
                }
            }

            if (ignoreShadeClick) {
                result = Optional.absent();
            } else {
                // The shade removal, the stored shade and the refresh below all act on this copy.
                final Configuration configurationCopy = configuration.copy();
                switch (partToClick.partType()) {
                    case shade:
                        {
                            final Optional<? extends BaseTarget> parentOptional = partToClick.parentTarget();

                            if (parentOptional.isPresent()) {
                                // When the parent target applies its shade everywhere, every shade
                                // sharing the clicked shade's compatibility target id is removed
                                // first, so the preview sees the clicked shade in their place
                                // rather than beside them.
                                if (parentOptional.get().autoApplyEverywhere()) {
                                    final long targetId =
                                            partToClick.relationship().compatibility().targetId;
                                    // Shades are gathered into a separate list before removal, so
                                    // removeShade is not called while iterating the shades map's
                                    // values.
                                    final List<Shade> shadesToRemove = Lists.newArrayList();
                                    for (final Shade layer : configurationCopy.shades().values()) {
                                        if (layer.relationship().compatibility().targetId == targetId) {
                                            shadesToRemove.add(layer);
                                        }
                                    }
                                    for (final Shade layerToRemove : shadesToRemove) {
                                        configurationCopy.removeShade(layerToRemove);
                                    }
                                }
                                configurationCopy.storeDisplayedShade(((Shade) partToClick).copy());

                                if (useId) {
                                    // The clicked id restricts themeItemsOf to theme items with
                                    // that id, so the furniture's shade-derived strings come from
                                    // this shade alone.
                                    configurationCopy.furniture().optionManager().refreshSelectionInternal(partToClick.id());
                                } else {
                                    configurationCopy.furniture().optionManager().refreshSelection();
                                }
                                // selected() does not return null in this class, so this yields
                                // DEFAULT_OPTION rather than absent when no candidate matches.
                                result = Optional.fromNullable(
                                        configurationCopy.furniture().optionManager().selected());
                            } else {
                                result = Optional.absent();
                            }
                            break;
                        }
                    default:
                        {
                            result = Optional.absent();
                            break;
                        }
                }
            }
        } else {
            result = Optional.absent();
        }

        return result;
    }

    /**
     * Recomputes the selection from the current model with no id filter, so every theme item of
     * each object is taken into account.
     */
    public final void refreshSelection() {
        refreshSelectionInternal();
    }

    /**
     * Runs the whole matching pass in this order: reset to DEFAULT_OPTION, build the
     * shade-reference key, decide which theme item collections are needed and whether the highest
     * price should win, compute the model's string and number values, test the candidates, pick
     * the selection, then apply catalog extra actions. When updatedIds is non-empty, every
     * themeItemsOf call keeps only items whose id is in it.
     */
    private void refreshSelectionInternal(final Long... updatedIds) {
        final Set<Option> matchingOptions = Sets.newHashSet();
        // The reset comes before matching so that selectOption's fallback, the current selection,
        // is the placeholder; an earlier match never survives a refresh in which nothing matches.
        this.selectedOption = DEFAULT_OPTION;

        final String variantId;
        String shadeReferences = null;
        final Optional<FurnitureVariant> furnitureVariantOptional = this.optionable.furnitureVariant();

        if (furnitureVariantOptional.isPresent()) {
            variantId = furnitureVariantOptional.get().reference();
        } else {
            variantId = null;
        }

        // Built once and reused below as the MY_THEME_ITEMS data, so these items feed both the
        // shade-reference key and the object's own shade category strings.
        final ThemeItems myThemeItems = themeItemsOf(this.optionable, updatedIds);
        final SortedSet<String> sortedStrings = Sets.newTreeSet();
        for (final ThemeItem themeItem : myThemeItems.all) {
            sortedStrings.add(themeItem.rawReference());
        }
        // For example, raw references B12 and A07 give "A07|B12". With no items the result is
        // null, which only candidates with a null shadeReferences then match.
        shadeReferences = joinSortedStrings(sortedStrings);

        // Options : reference -> value
        final Set<DataToProcess> dataToProcess = Sets.newHashSet();
        // Becomes true when any configured string field's operator asks for the highest price. It
        // then makes the candidate loop collect every match and selectOption keep the priciest
        // one.
        boolean chooseHighestPrice = false;

        // With no catalog, no collection is requested and the highest price is not sought.
        // computeStringValues and computeNumberValues then return empty maps, so only candidates
        // without string or number parameters can match.
        if (this.optionable.catalog() != null) {
        for (final Catalog.OptionConfiguration.StringFieldConfiguration stringConfiguration :
                this.optionable.catalog().optionConfiguration().stringConfigurations()) {
            switch (stringConfiguration.stringContent) {
                case ALL_SHADES_CATEGORIES:
                case ALL_SHADES_FAMILIES:
                case ALL_SHADES_REFERENCES:
                    {
                        dataToProcess.add(DataToProcess.ALL_THEME_ITEMS);
                        break;
                    }
                case EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES:
                    {
                        dataToProcess.add(DataToProcess.NO_CANDIDATES_THEME_ITEMS);
                        break;
                    }
                case SHADE_CATEGORIES:
                case SHADE_CATEGORIES_WITH_EXCLUSION:
                case SHADE_CATEGORIES_WITH_INCLUSION:
                    {
                        dataToProcess.add(DataToProcess.MY_THEME_ITEMS);
                        break;
                    }
                case STRUCTURE_SHADE_CATEGORIES:
                    {
                        dataToProcess.add(DataToProcess.STRUCTURE_THEME_ITEMS);
                        break;
                    }
                default:
                    break;
            }

            if (stringConfiguration.operator.chooseHighestPrice()) {
                chooseHighestPrice = true;
            }
        }
        }

        final ProcessedData processedData = new ProcessedData();
        for (final DataToProcess toProcess : dataToProcess) {
            switch (toProcess) {
                case ALL_THEME_ITEMS:
                    {
                        final Set<Optionable> optionables;
                        // For furniture, the items of every optionable in its configuration are
                        // merged; any other object uses only its own items.
                        if (this.optionable.optionableType().equals(ModelType.furniture)) {
                            optionables = this.optionable.optionablesInConfig();
                        } else {
                            optionables = Sets.newHashSet(this.optionable);
                        }

                        final ThemeItems themeItems = new ThemeItems();
                        for (final Optionable optionable : optionables) {
                            themeItems.add(themeItemsOf(optionable, updatedIds));
                        }

                        processedData.put(toProcess, themeItems);
                        break;
                    }
                case NO_CANDIDATES_THEME_ITEMS:
                    {
                        final Set<Optionable> optionables;
                        if (this.optionable.optionableType().equals(ModelType.furniture)) {
                            optionables = this.optionable.optionablesInConfig();
                        } else {
                            optionables = Sets.newHashSet(this.optionable);
                        }

                        final ThemeItems themeItems = new ThemeItems();
                        for (final Optionable optionable : optionables) {
                            // The managed object is always kept, even when it has candidates;
                            // other optionables contribute only when their own manager has none.
                            if (optionable == this.optionable || optionable.optionManager().candidates.isEmpty()) {
                                themeItems.add(themeItemsOf(optionable, updatedIds));
                            }
                        }

                        processedData.put(toProcess, themeItems);
                        break;
                    }
                case MY_THEME_ITEMS:
                    {
                        processedData.put(toProcess, myThemeItems);
                        break;
                    }
                case STRUCTURE_THEME_ITEMS:
                    {
                        // If linkedFurniture gives null, themeItemsOf returns an empty collection,
                        // whose categories string is then null.
                        processedData.put(toProcess, themeItemsOf(this.optionable.linkedFurniture(), updatedIds));
                        break;
                    }
                default:
                    {
                        // The message shows the whole set being processed, not only the
                        // unsupported key.
                        throw new IllegalArgumentException("Unsupported data to process " + dataToProcess);
                    }
            }
        }

        // computeStringValues fills this with the field indexes whose value depends on each
        // candidate's own regex parameter; preComputeStrings recomputes those indexes per
        // candidate.
        final Map<Integer, StringFieldContent> additionalComputation =
                new HashMap<Integer, StringFieldContent>();
        final Map<Integer, String> constantComputedStrings =
                computeStringValues(this.optionable, processedData, additionalComputation);
        // Scratch map refilled for every candidate by preComputeStrings: the constant values
        // first, then the candidate-specific ones on top.
        final Map<Integer, String> stringConfigurations =
                new HashMap<Integer, String>(constantComputedStrings.size());
        // Number values do not depend on the candidate, so they are computed once per refresh.
        final Map<Integer, Double> numberConfigurations = computeNumberValues(this.optionable);

        for (final Candidate candidate : this.candidates) {
            // A null variant or null shade references on the candidate accept anything; otherwise
            // each must exactly equal the computed variant reference or the joined shade
            // references.
            if ((candidate.params.variant == null || candidate.params.variant.equals(variantId))
                    && (candidate.params.shadeReferences == null
                            || candidate.params.shadeReferences.equals(shadeReferences))) {

                preComputeStrings(
                    candidate,
                    additionalComputation,
                    processedData,
                    constantComputedStrings,
                    stringConfigurations);

                // String fields are checked before number fields; a candidate that fails either is
                // skipped without ending the loop.
                if (!areStringFieldsValid(candidate.params, stringConfigurations)) {
                    continue;
                }
                if (!areNumberFieldsValid(candidate.params, numberConfigurations)) {
                    continue;
                }

                matchingOptions.add(candidate.option);
                // Without a highest-price operator the loop stops at the first match, so candidate
                // order decides the selection; with one, every match is collected.
                if (!chooseHighestPrice) {
                    break;
                }
            }
        }

        // The current selection passed as the fallback is DEFAULT_OPTION at this point, because of
        // the reset at the start of the method.
        this.selectedOption = selectOption(matchingOptions, this.selectedOption, chooseHighestPrice);
        // Called before any extra action changes price or ecotax, so each refresh applies those
        // actions to an option that has just been reset.
        this.selectedOption.resetModifications();

        // Extra actions apply only to a real match, recognised by identity against the
        // placeholder, and only when a catalog exists.
        if (this.selectedOption != DEFAULT_OPTION && this.optionable.catalog() != null) {
            for (final ExtraAction extraAction : this.optionable.catalog().optionConfiguration().allExtraActions()) {
                // Price and ecotax are read once per extra action, before that action changes
                // them.
                final Optional<BigDecimal> optionPrice =
                        this.selectedOption.price(Optional.absent());
                final Optional<BigDecimal> optionEcotax =
                        this.selectedOption.ecotax(Optional.absent());

                switch (extraAction) {
                    case CHATEAUDAX_PRICE_MODIFIER:
                        {
                            if (optionPrice.isPresent()) {
                                final Optional<? extends Optionable> parent =
                                        this.optionable.parentOptionable();
                                if (parent.isPresent()) {
                                    // Counts the shades on the parent that have option candidates
                                    // of their own. Price and ecotax are divided by that count to
                                    // three decimals with half-even rounding; for example, a price
                                    // of 100 over 3 such shades becomes 33.333. With no price, no
                                    // parent or a count of zero, the option is left unchanged.
                                    int shade_count = 0;

                                    for (final Shade item : parent.get().shadesOnItem()) {
                                        if (item.optionManager().hasCandidates()) {
                                            shade_count += 1;
                                        }
                                    }

                                    if (shade_count > 0) {
                                        final BigDecimal factor = BigDecimal.valueOf(shade_count);
                                        this.selectedOption.modifyPrice(
                                                Optional.fromNullable(optionPrice.get().divide(factor, 3, BigDecimal.ROUND_HALF_EVEN)));
                                        if (optionEcotax.isPresent()) {
                                            this.selectedOption.modifyEcotax(
                                                    Optional.fromNullable(optionEcotax.get().divide(factor, 3, BigDecimal.ROUND_HALF_EVEN)));
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    default:
                        // Any other extra action throws, which ends the refresh after the
                        // selection has already been stored.
                        throw new IllegalArgumentException("Unsupported extra action : " + extraAction);
                }
            }
        }
    }

    /**
     * Chooses among the matched options. With one match, or without the highest-price rule, the
     * first element in the set's iteration order is returned. With several matches and the rule,
     * the option whose price compares greatest wins; an empty set returns actualSeletedOption
     * unchanged.
     */
    private static Option selectOption(Set<Option> matchingOptions, Option actualSeletedOption, boolean chooseHighestPrice) {
        final Option option;

        if (!matchingOptions.isEmpty()) {
            if (chooseHighestPrice && matchingOptions.size() > 1) {
                Option highestOption = null;
                for (final Option candidateOption : matchingOptions) {
                    // A candidate replaces the current best only when ObjectUtils.compareOptionals
                    // returns exactly -1 for (best price, candidate price); on a tie, whichever
                    // option the hash set yielded first is kept.
                    if (highestOption == null
                            || ObjectUtils.compareOptionals(
                                            highestOption.price(Optional.absent()),
                                            candidateOption.price(Optional.absent()))
                                        == -1) {
                        highestOption = candidateOption;
                    }
                }

                // highestOption is set on the first iteration because the set is non-empty, so
                // this branch returns the highest-priced option.
                if (highestOption == null) {
                    option = actualSeletedOption;
                } else {
                    option = highestOption;
                }
            } else {
                option = matchingOptions.iterator().next();
            }
        } else {
            option = actualSeletedOption;
        }

        return option;
    }

    /**
     * Computes, for each configured string field index 1 to 5, the value the model offers, reading
     * shade-based values from processedData. Unconfigured indexes get no entry, and a missing
     * catalog gives an empty map, so any candidate that sets such a field fails
     * areStringFieldsValid. Fields whose value depends on a candidate regex get the unfiltered
     * categories here and are recorded in additionalComputations for preComputeStrings.
     */
    private Map<Integer, String> computeStringValues(
            final Optionable optionable,
            final ProcessedData processedData,
            final Map<Integer, StringFieldContent> additionalComputations) {
        final Catalog catalog = optionable.catalog();
        if (catalog == null) {
            return Collections.emptyMap();
        }

        final Map<Integer, String> result = Maps.newHashMapWithExpectedSize(STRING_FIELD_COUNT);
        for (int optionStringId = 1; optionStringId <= STRING_FIELD_COUNT; optionStringId++) {
            final Catalog.OptionConfiguration.StringFieldConfiguration configuration =
                    catalog.optionConfiguration().stringConfiguration(optionStringId);
            if (configuration != null) {
                switch (configuration.stringContent) {
                    case ALL_ACCESSORIES_REFERENCES:
                        {
                            // Without a configuration on the linked furniture no entry is written,
                            // so a candidate that sets this field cannot match.
                            if (optionable.linkedFurniture().configuration() != null) {
                                final Collection<Accessory> allAccessories =
                                        optionable.linkedFurniture().configuration().accessories().values();

                                // Accessory references are sorted and '|'-joined like shade
                                // references; for example, R2 and R1 give "R1|R2", and no
                                // accessories gives null.
                                final SortedSet<String> sortedStrings = Sets.newTreeSet();
                                for (final Accessory accessory : allAccessories) {
                                    sortedStrings.add(accessory.rawReference());
                                }

                                result.put(optionStringId, joinSortedStrings(sortedStrings));
                            }
                            break;
                        }
                    case ALL_SHADES_CATEGORIES:
                        {
                            // The shade-based cases read the collection built for the matching
                            // DataToProcess key. An empty collection yields a null entry, which
                            // fails any candidate that sets this field.
                            result.put(
                                    optionStringId,
                                    processedData
                                            .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                                            .shadeCategories());
                            break;
                        }
                    case ALL_SHADES_FAMILIES:
                        {
                            result.put(
                                    optionStringId,
                                    processedData
                                            .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                                            .shadeFamilies());
                            break;
                        }
                    case ALL_SHADES_REFERENCES:
                        {
                            result.put(
                                    optionStringId,
                                    processedData
                                            .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                                            .shadeReferences());
                            break;
                        }
                    case EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES:
                        {
                            result.put(
                                    optionStringId,
                                    processedData
                                            .asThemeItems(DataToProcess.NO_CANDIDATES_THEME_ITEMS)
                                            .shadeCategories());
                            break;
                        }
                    case FURNITURE_REFERENCE:
                        {
                            result.put(
                                    optionStringId,
                                    optionable.linkedFurniture().reference());
                            break;
                        }
                    case SHADE_CATEGORIES:
                        {
                            result.put(
                                    optionStringId,
                                    processedData.asThemeItems(DataToProcess.MY_THEME_ITEMS).shadeCategories());
                            break;
                        }
                    case STRUCTURE_SHADE_CATEGORIES:
                        {
                            result.put(
                                    optionStringId,
                                    processedData
                                            .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                                            .shadeCategories());
                            break;
                        }
                    case TARGET_REFERENCE:
                        {
                            final Optional<? extends Modifiable> parentModifiableOptional =
                                    optionable.parentModifiable();
                            if (parentModifiableOptional.isPresent()) {
                                result.put(optionStringId, parentModifiableOptional.get().rawReference());
                            } else {
                                // Without a parent, the value is an empty string rather than a
                                // missing entry, so the field is still compared with the
                                // candidate's parameter by the configured operator.
                                result.put(optionStringId, "");
                            }
                            break;
                        }
                    case SHADE_CATEGORIES_WITH_EXCLUSION:
                    case SHADE_CATEGORIES_WITH_INCLUSION:
                        {
                            result.put(
                                    optionStringId,
                                    processedData.asThemeItems(DataToProcess.MY_THEME_ITEMS).shadeCategories());
                            // Placeholder value: preComputeStrings replaces it per candidate with
                            // categories filtered by that candidate's regex, which is read from
                            // the next field index.
                            additionalComputations.put(optionStringId, configuration.stringContent);
                            break;
                        }
                    case ZONE_EXCLUSION:
                    case ZONE_INCLUSION:
                        {
                            // These fields are always compared against an empty string.
                            result.put(optionStringId, "");
                            break;
                        }
                    default:
                        {
                            throw new IllegalArgumentException("Unsupported string content : " + configuration.stringContent);
                        }
                }
            }
        }
        return result;
    }

    /**
     * Prepares resultsToCompare for one candidate. For each regex-dependent field n, it reads the
     * candidate's string field n+1 as the regex, stores the object's own categories filtered by it
     * at n, and stores the regex itself at n+1. The regex is then compared with itself, so field
     * n+1 passes under every operator handled by operatorResult whenever it is set; a null regex
     * leaves the categories unfiltered.
     */
    private void preComputeStrings(
            final Candidate candidate,
            final Map<Integer, StringFieldContent> additionnalComputations,
            final ProcessedData processedData,
            final Map<Integer, String> constantResults,
            final Map<Integer, String> resultsToCompare) {
        // Copying the constants first also overwrites, at every index holding a constant, the
        // per-candidate values left by the previous candidate.
        resultsToCompare.putAll(constantResults);

        for (Entry<Integer, StringFieldContent> entry : additionnalComputations.entrySet()) {
            switch (entry.getValue()) {
                case SHADE_CATEGORIES_WITH_EXCLUSION:
                case SHADE_CATEGORIES_WITH_INCLUSION:
                    {
                        final int valueId = entry.getKey();
                        final int parameterId = valueId + 1;

                        final String regexMatchValue = candidate.params.stringValue(parameterId);

                        // Only one of the two regexes is set, depending on the configured content.
                        // For example, with SHADE_CATEGORIES_WITH_EXCLUSION at field 2 and string3
                        // = "^Z1", zones that match "^Z1" are dropped before their categories are
                        // joined.
                        final String exclusionRegex =
                                entry.getValue() == StringFieldContent.SHADE_CATEGORIES_WITH_EXCLUSION
                                    ? regexMatchValue
                                    : null;
                        final String inclusionRegex =
                                entry.getValue() == StringFieldContent.SHADE_CATEGORIES_WITH_INCLUSION
                                    ? regexMatchValue
                                    : null;

                        final ThemeItems themeItems = processedData.asThemeItems(DataToProcess.MY_THEME_ITEMS);
                        resultsToCompare.put(valueId, themeItems.shadeCategories(inclusionRegex, exclusionRegex));

                        resultsToCompare.put(parameterId, regexMatchValue);
                        break;
                    }
                default:
                    throw new IllegalArgumentException(entry.getValue() + " is not a supported pre computation !");
            }
        }
    }

    /**
     * Checks the candidate's five string fields in order and stops at the first failure. A null
     * parameter is skipped; a set parameter fails when the model has no value at that index, and
     * is otherwise tested with the operator of the catalog's string configuration for that index.
     */
    private boolean areStringFieldsValid(final OptionParams optionParams, final Map<Integer, String> computedStrings) {
        boolean result = true;

        for (int idx = 1; result && idx <= STRING_FIELD_COUNT; idx++) {
            final String paramValue = optionParams.stringValue(idx);
            if (paramValue != null) {
                final String optionnableValue = computedStrings.get(idx);
                if (optionnableValue == null) {
                    result = false;
                } else {
                    result = operatorResult(
                            paramValue,
                            optionnableValue,
                            this.optionable.catalog().optionConfiguration().stringConfiguration(idx)
                                    .operator);
                }
            }
        }

        return result;
    }

    /**
     * Computes the model's number for each configured number field: the door height, or the
     * computed individual door width, both taken from the optionable's parametric information.
     * When that information is absent, the index maps to null, so any candidate setting the field
     * fails; a missing catalog gives an empty map.
     */
    private Map<Integer, Double> computeNumberValues(final Optionable optionable) {
        final Catalog catalog = optionable.catalog();
        if (catalog == null) {
            return Collections.emptyMap();
        }

        final Map<Integer, Double> result = Maps.newHashMapWithExpectedSize(NUMBER_FIELD_COUNT);
        final Optional<ParametricInformation> parametricInformationOptional =
                optionable.parametricInformation();
        for (int idx = 1; idx <= NUMBER_FIELD_COUNT; idx++) {
            final Catalog.OptionConfiguration.NumberFieldConfiguration configuration =
                    catalog.optionConfiguration().numberConfiguration(idx);
            if (configuration != null) {
                switch (configuration.numberContent) {
                    case DOOR_HEIGHT:
                        {
                            if (parametricInformationOptional.isPresent()) {
                                result.put(
                                        idx,
                                        (double)
                                                parametricInformationOptional
                                                        .get()
                                                        .height);
                            } else {
                                result.put(idx, null);
                            }
                            break;
                        }
                    case DOOR_WIDTH:
                        {
                            if (parametricInformationOptional.isPresent()) {
                                result.put(
                                        idx,
                                        (double)
                                                parametricInformationOptional
                                                        .get()
                                                        .computedIndividualDoorWidth);
                            } else {
                                result.put(idx, null);
                            }
                            break;
                        }
                    default:
                        {
                            throw new IllegalArgumentException("Unsupported number content : " + configuration.numberContent);
                        }
                }
            }
        }
        return result;
    }

    /**
     * Applies the same rule as areStringFieldsValid to number1 to number5 against the computed
     * door sizes. For example, number1 = 2000.0 under LESS_OR_EQUALS accepts a model height of
     * 1950.0, since comparing 2000.0 with 1950.0 gives a positive result.
     */
    private boolean areNumberFieldsValid(final OptionParams optionParams, final Map<Integer, Double> computedNumbers) {
        boolean result = true;

        for (int idx = 1; result && idx <= NUMBER_FIELD_COUNT; idx++) {
            final Double paramValue = optionParams.numberValue(idx);
            if (paramValue != null) {
                final Double optionnableValue = computedNumbers.get(idx);
                if (optionnableValue == null) {
                    result = false;
                } else {
                    result = operatorResult(
                            paramValue,
                            optionnableValue,
                            this.optionable.catalog().optionConfiguration().numberConfiguration(idx)
                                    .operator);
                }
            }
        }

        return result;
    }

    /**
     * Dispatches on the operator: classic operators compare the two values with compareTo, while
     * the others work on text. The contains operators accept when the model string contains the
     * parameter, for example model "dark|wood" with parameter "wood"; starts-with accepts when the
     * model string begins with it. Text operators throw IllegalArgumentException for non-string
     * parameters, so using them on a number field fails the refresh.
     */
    private static <T extends Comparable<T>> boolean operatorResult(
            final T paramValue, final T modelValue, final Operator operator) {
        final boolean result;
        if (operator.isClassic()) {
            result = classicOperatorResult(paramValue, modelValue, operator);
        } else {
            switch (operator) {
                case CONTAINS:
                case CONTAINS_WITH_HIGHEST_PRICE:
                {
                    if (!paramValue.getClass().equals(String.class)) {
                        throw new IllegalArgumentException("\"contains (with highest price)\" operator requires a string input, received "
                                        + paramValue.getClass().getSimpleName());
                    }
                    result = ((String) modelValue).contains((String) paramValue);
                    break;
                }
                case STARTS_WITH:
                    {
                        if (!paramValue.getClass().equals(String.class)) {
                            throw new IllegalArgumentException("\"starts with\" operator requires a string input, received "
                                            + paramValue.getClass().getSimpleName());
                        }
                        result = ((String) modelValue).startsWith((String) paramValue);
                        break;
                    }
                default:
                    {
                        throw new IllegalArgumentException("Unsupported operator : " + operator.name());
                    }
            }
        }
        return result;
    }

    /**
     * compareTo is called on the parameter, so the sign is the reverse of the model's point of
     * view. For example, parameter 200 and model 180 give a positive comparison, which
     * LESS_OR_EQUALS accepts and MORE_OR_EQUALS rejects.
     */
    private static <T extends Comparable<T>> boolean classicOperatorResult(
            final T paramValue, final T modelValue, final Operator operator) {
        final int comparison = paramValue.compareTo(modelValue);
        final boolean result;
        switch (operator) {
            case EQUALS:
                {
                    result = comparison == 0;
                    break;
                }
            case LESS_OR_EQUALS:
                {
                    // The model value must not exceed the parameter value
                    result = comparison >= 0;
                    break;
                }
            case MORE_OR_EQUALS:
                {
                    // The model value must be at least the parameter value
                    result = comparison <= 0;
                    break;
                }
            default:
                {
                    throw new IllegalArgumentException("Unsupported operator : " + operator.name());
                }
        }
        return result;
    }

    /**
     * Collects the theme items an optionable currently carries, keyed by the target they sit on; a
     * null optionable yields an empty result. Objects outside a configuration that are not shades
     * read their theme instance zone by zone, skipping zones with no item or an empty raw
     * reference. Objects in a configuration, and shades, take the shades placed on them and key
     * each by its parent target, skipping shades without one; a non-empty updatedIds keeps only
     * items whose id is in it.
     */
    private static ThemeItems themeItemsOf(final Optionable optionable, final Long... updatedIds) {
        final ThemeItems result = new ThemeItems();

        // The varargs array is turned into a list so contains can serve as the id filter below.
        final List<Long> updatedIdsList = Lists.newArrayList(updatedIds);

        if (optionable != null) {
            if (!optionable.isInConfiguration() && !optionable.optionableType().equals(ModelType.shade)) {
                final Optional<ThemeInstance> themeInstanceOptional = optionable.themeInstance();
                if (themeInstanceOptional.isPresent()) {
                    for (final Zone zone : optionable.zones()) {
                        final Optional<ThemeItem> themeItem =
                                themeInstanceOptional.get().itemOnTarget(zone.id());

                        // Items with an empty raw reference are left out, so they add nothing to
                        // the shade-reference key.
                        if (themeItem.isPresent() && !themeItem.get().rawReference().isEmpty()) {
                            final ThemeItem item = themeItem.get();
                            if (updatedIds.length <= 0 || updatedIdsList.contains(item.id())) {
                                result.add(zone, item);
                            }
                        }
                    }
                }
            } else {
                for (final Shade shade : optionable.shadesOnItem()) {
                    final ThemeItem item = BaseThemeInstance.ThemeItem.of(shade);

                    if (updatedIds.length <= 0 || updatedIdsList.contains(item.id())) {
                        final Optional<? extends BaseTarget> parentTarget = shade.parentTarget();
                        if (parentTarget.isPresent()) {
                            result.add(parentTarget.get(), item);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Joins the elements in the set's sorted order with '|', so the same elements always give the
     * same string whatever order they were added in; for example, {B, A} gives "A|B". An empty set
     * gives null instead of an empty string.
     */
    private static String joinSortedStrings(final SortedSet<String> sortedStrings) {
        final String result;
        if (sortedStrings.isEmpty()) {
            result = null;
        } else {
            final Joiner joiner = Joiner.on('|');
            result = joiner.join(sortedStrings);
        }
        return result;
    }
}
