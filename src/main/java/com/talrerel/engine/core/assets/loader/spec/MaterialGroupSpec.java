package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.util.collections.InnerArray;

/**
 * A parsed model: its meshes, materials and root nodes, as the format parsers fill it and the
 * model builders read it.
 */
public final class MaterialGroupSpec {
    public String name;
    /** Major and minor format version of the parsed file. */
    public final short[] version = new short[2];
    /** Two limits set by the format parsers. */
    public final short[] limits = new short[2];
    public final InnerArray<ModelMesh> meshes = new InnerArray<>();
    public final InnerArray<Material2> materials = new InnerArray<>();
    public final InnerArray<ModelNode> nodes = new InnerArray<>();

    public MaterialGroupSpec(String name, short major, short minor) {
        this.name = name;
        setVersion(major, minor);
    }

    public void setVersion(short major, short minor) {
        this.version[0] = major;
        this.version[1] = minor;
    }

    /** The version as one number, major * 10 + minor, so 0.1 gives 1 and 2.0 gives 20. */
    public int getVersion() {
        return this.version[0] * 10 + this.version[1];
    }

    public void setLimits(short first, short second) {
        this.limits[0] = first;
        this.limits[1] = second;
    }

    public void addMesh(ModelMesh mesh) {
        this.meshes.add(mesh);
    }

    public void addMaterial(Material2 material) {
        this.materials.add(material);
    }

    public void addNode(ModelNode node) {
        this.nodes.add(node);
    }

    /** Makes the given node the only root node. */
    public void setRootNode(ModelNode node) {
        this.nodes.clear();
        this.nodes.add(node);
    }
}
