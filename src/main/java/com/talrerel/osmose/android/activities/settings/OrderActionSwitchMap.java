/*
 * Builds two tables over the same Inputs enum with identical contents. ADD_TO_CART maps to 1,
 * DIRECT_SEND_BUTTON_MAIN to 2 and DIRECT_SEND_BUTTON_SECONDARY to 3, and any other input to 0.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;

/**
 * Ordinal lookup tables used by two switches over cart action types.
 */
public final class OrderActionSwitchMap {
    public static final int[] CART_ACTION_SWITCH_1 = new int[ConfiguratorInputsListener.Inputs.values().length];
    public static final int[] CART_ACTION_SWITCH_2;

    static {
        CART_ACTION_SWITCH_1[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        CART_ACTION_SWITCH_1[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        CART_ACTION_SWITCH_1[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
        // Allocated as its own array instead of reusing the first, so each table can be read on
        // its own even though the values match.
        CART_ACTION_SWITCH_2 = new int[ConfiguratorInputsListener.Inputs.values().length];
        CART_ACTION_SWITCH_2[ConfiguratorInputsListener.Inputs.ADD_TO_CART.ordinal()] = 1;
        CART_ACTION_SWITCH_2[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN.ordinal()] = 2;
        CART_ACTION_SWITCH_2[ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY.ordinal()] = 3;
    }
}
