/*
 * Describes a furniture's free volume for the volume checker as three sizes and three offsets
 * along x, y and z. Values are gathered in the mutable temp-data class, which mergeWith can seed
 * from an existing workspace. The constructor copies them into final fields, so an instance does
 * not change after it is built.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * The free volume a furniture offers to the volume checker: its size and offset.
 */
public class VolumeCheckerWorkspace implements Serializable {
    public final float workspaceX;
    public final float workspaceY;
    public final float workspaceZ;
    public final float workspaceOffsetX;
    public final float workspaceOffsetY;
    public final float workspaceOffsetZ;

    /**
     * The six values are primitives copied one by one, so the temp data can be edited and reused
     * without affecting this instance.
     */
    public VolumeCheckerWorkspace(final VolumeCheckerWorkspaceTempData data) {
        workspaceX = data.workspaceX;
        workspaceY = data.workspaceY;
        workspaceZ = data.workspaceZ;
        workspaceOffsetX = data.workspaceOffsetX;
        workspaceOffsetY = data.workspaceOffsetY;
        workspaceOffsetZ = data.workspaceOffsetZ;
    }

    public static class VolumeCheckerWorkspaceTempData {
        public float workspaceX;
        public float workspaceY;
        public float workspaceZ;
        public float workspaceOffsetX;
        public float workspaceOffsetY;
        public float workspaceOffsetZ;

        /**
         * Replaces all six values with the workspace's, so a caller can copy a workspace, edit the
         * copy and build a new one while the first stays intact.
         */
        public final void mergeWith(final VolumeCheckerWorkspace workspace) {
            workspaceX = workspace.workspaceX;
            workspaceY = workspace.workspaceY;
            workspaceZ = workspace.workspaceZ;
            workspaceOffsetX = workspace.workspaceOffsetX;
            workspaceOffsetY = workspace.workspaceOffsetY;
            workspaceOffsetZ = workspace.workspaceOffsetZ;
        }
    }
}
