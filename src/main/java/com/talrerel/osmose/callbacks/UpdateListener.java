/*
 * Declares one no-argument callback for signalling that an update happened.
 */
package com.talrerel.osmose.callbacks;

public interface UpdateListener {

    void onUpdate();

}
