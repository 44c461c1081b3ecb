/*
 * Parses a JSON string and chooses a model parser from its integer "version" field to fill a
 * MaterialGroupSpec created at version 0.0. The caller's CubemapData goes to whichever parser is
 * chosen. The static sharedCubemapData is a single instance shared by every loader of this class.
 * A null input returns null, so the inherited overload then returns null without calling the
 * creator.
 */
package com.talrerel.assets.texture.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.c.a.g.b.materialparser.IndexedMaterialParser;
import com.talrerel.c.a.g.b.materialparser.PhongMaterialParser;
import com.talrerel.c.a.g.b.materialparser.UuidMaterialParser;
import com.talrerel.model.loader.format.GeometryNodeParser;
import com.talrerel.model.loader.format.MeshNodeParser;
import com.talrerel.model.loader.format.ThreeDxParser;

import java.io.ByteArrayInputStream;

/** Json loader that picks its parser from the version field of the data. */
public final class VersionedJsonTextureLoader extends TextureLoader<CubemapData, String> {
    /** Shared instance of the cubemap data. */
    protected static CubemapData sharedCubemapData = new CubemapData();

    /** Json parser. */
    protected final BaseJsonReader jsonReader;

    /** Creates a new TextureLoader with the specified {@link BaseJsonReader} and {@link TextureCreator}. */
    public VersionedJsonTextureLoader(final BaseJsonReader jsonReader, final TextureCreator creator) {
        super(creator);
        this.jsonReader = jsonReader;
    }

    @Override
    public MaterialGroupSpec load(final String fileName, final String dataInput, final CubemapData params) {
        if (dataInput != null) {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataInput.getBytes());
            final JsonValue json = this.jsonReader.parse(byteArrayInputStream);
            final MaterialGroupSpec materialGroupSpec = new MaterialGroupSpec(fileName, (short) 0, (short) 0);
            // A missing "version" key counts as 0, so {"header":{}} with no version goes to
            // ThreeDxParser.
            final int version = json.getInt("version", 0);

            switch (version) {
                case 0:
                case 3:
                    // Versions 0 and 3 are told apart only by whether a "header" entry exists:
                    // with one the data goes to ThreeDxParser, without one to GeometryNodeParser.
                    if (json.get("header") != null) {
                        ThreeDxParser threeDxParser =
                                new ThreeDxParser(new PhongMaterialParser(), params, json);
                        threeDxParser.parse(materialGroupSpec);
                    } else {
                        GeometryNodeParser geometryNodeParser =
                                new GeometryNodeParser(new UuidMaterialParser(), params, json);
                        geometryNodeParser.parse(materialGroupSpec);
                    }
                    break;
                case 1:
                    MeshNodeParser meshNodeParser =
                            new MeshNodeParser(new IndexedMaterialParser(), params, json);
                    meshNodeParser.parse(materialGroupSpec);
                    // Without this break, version 1 would fall into case 2 and the same spec would
                    // be parsed again by ThreeDxParser.
                    break;
                case 2:
                    ThreeDxParser threeDxParser =
                            new ThreeDxParser(new PhongMaterialParser(), params, json);
                    threeDxParser.parse(materialGroupSpec);
            }
            // A version matching no case, such as 4, returns an empty spec rather than null.
            return materialGroupSpec;
        }
        return null;
    }
}
