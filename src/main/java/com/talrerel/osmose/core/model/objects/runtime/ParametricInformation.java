/*
 * Holds the dimensions and door layout of a parametric furniture of one of two ParametricType
 * values, each built through its own factory. The constructor derives one target suffix per door
 * panel and fills exactly one of the two door widths, setting the other to -1.
 * configurationInstanceId starts at -1 and is set by copyWith.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.furniture.ParametricType;

import java.io.Serializable;
import java.util.List;

public class ParametricInformation implements Serializable {
    public final ParametricType type;
    public final float depth;
    public final float height;
    public final float width;
    public final int doorPanelCount;
    public final int fixedIndividualDoorWidth;
    public final float computedIndividualDoorWidth;
    private final List<String> suffixesForTarget;
    /**
     * Public and mutable; remains -1 unless set, as copyWith does.
     */
    public long configurationInstanceId;

    private ParametricInformation(final ParametricType type,
                                  final float depth,
                                  final float height,
                                  final float width,
                                  final int doorPanelCount,
                                  final int fixedIndividualDoorWidth) {
        this.suffixesForTarget = Lists.newArrayList();
        this.type = type;
        this.depth = depth;
        this.height = height;
        this.width = width;
        this.doorPanelCount = doorPanelCount;
        this.configurationInstanceId = -1;
        // One suffix per panel: 3 panels give "0", "1", "2". A count of zero or less gives an
        // empty list.
        for (int i = 0; i < this.doorPanelCount; i++) {
            this.suffixesForTarget.add(Integer.toString(i));
        }

        switch (type) {
            case OPTIMUM_CLASSIC:
                this.fixedIndividualDoorWidth = -1;
                // Float division: width 240 with 3 panels gives 80.0. With zero panels it yields
                // infinity instead of throwing.
                this.computedIndividualDoorWidth = this.width / doorPanelCount;
                break;
            case OPTIMUM_OPTISSIME:
                this.fixedIndividualDoorWidth = fixedIndividualDoorWidth;
                this.computedIndividualDoorWidth = -1;
                break;
            default:
                // Any other type throws; both factories pass a supported type.
                throw new IllegalArgumentException("Unsupported type : " + type);
        }
    }

    public static ParametricInformation optimumClassic(final float depth,
                                                       final float height,
                                                       final float width,
                                                       final int parts) {
        // The trailing 0 is ignored, since the classic branch sets the fixed width to -1.
        return new ParametricInformation(
            ParametricType.OPTIMUM_CLASSIC,
            depth,
            height,
            width,
            parts,
            0
        );
    }

    public static ParametricInformation optimumOptissime(final float depth,
                                                         final float height,
                                                         final float width,
                                                         final int parts,
                                                         final int individualDoorWidth) {
        return new ParametricInformation(
            ParametricType.OPTIMUM_OPTISSIME,
            depth,
            height,
            width,
            parts,
            individualDoorWidth
        );
    }

    /**
     * Create a new instance of ParametricInformation, copying current ParametricInformation data
     * into the new instance, and linking to the given Configuration's instanceId.
     *
     * @param forConfigurationInstanceId The new configuration's instanceId.
     * @return a new instance of ParametricInformation, copying current ParametricInformation's
     * data and linked to {@code forConfigurationInstanceId}.
     */
    public final ParametricInformation copyWith(final long forConfigurationInstanceId) {
        // The constructor recomputes the suffixes and the computed width from these values. For
        // classic the -1 fixed width passed here is ignored again.
        final ParametricInformation
            parametricInformation
            = new ParametricInformation(
            type,
            depth,
            height,
            width,
            doorPanelCount,
            fixedIndividualDoorWidth
        );
        parametricInformation.configurationInstanceId =
            forConfigurationInstanceId;
        return parametricInformation;
    }

    /*
     * @return suffixes for each optimum parts.
     * eg: [0, 1, 2]
     */
    public final List<String> suffixesForTargets() {
        // Returns the internal list itself, so changes made by a caller affect this instance.
        return suffixesForTarget;
    }
}
