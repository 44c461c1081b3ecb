/*
 * Pairs a model id with the ids of its materials and clears those ids in place on dispose.
 */
package com.talrerel.c.a.g.b.materialset;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.cache.Releasable;

public class MaterialSet implements Releasable {
    public String modelId;
    /**
     * Material ids in document order; the array must be non-null for dispose to run, and after
     * dispose every slot is null.
     */
    public InnerArray<String> materials;

    public MaterialSet(String modelId, InnerArray<String> materials) {
        this.modelId = modelId;
        this.materials = materials;
    }

    @Override
    public void dispose() {
        // Drops the references but keeps the array size.
        for (int i = 0; i < this.materials.size(); i++) {
            this.materials.set(i, null);
        }
    }
}
