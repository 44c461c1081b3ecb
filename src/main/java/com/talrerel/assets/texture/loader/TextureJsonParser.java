package com.talrerel.assets.texture.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.texture.data.CompressedTextureData;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.c.a.g.b.materialparser.BlendingConfig;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.surface.SurfaceProvider;

import java.io.ByteArrayInputStream;

/** Parses a file in json format to create a bundle. */
public final class TextureJsonParser {
    /** Json parser. */
    protected final BaseJsonReader jsonReader;

    /** Texture data filled by each parse. */
    protected final CompressedTextureData emptyData = new CompressedTextureData("");

    /** Bundle creator. */
    protected TypedTextureCreator creator;

    /** Creates a new parser with the specified {@link BaseJsonReader} and {@link TypedTextureCreator}. */
    public TextureJsonParser(final BaseJsonReader jsonReader, final TypedTextureCreator creator) {
        this.creator = creator;
        this.jsonReader = jsonReader;
    }

    /**
     * Returns the texture data filled by each parse.
     *
     * @return The shared texture data.
     */
    public CompressedTextureData getEmptyData() {
        return this.emptyData;
    }

    /** Parses the content and creates the bundle. Returns null if nothing could be parsed.
     *
     * @param fileName Filename.
     * @param content Content.
     * @param serviceProvider Surface provider passed to the creator.
     * @return A bundle2 instance. */
    public Bundle2 loadTexture(final String fileName, final String content, final SurfaceProvider serviceProvider) {
        // The empty source name becomes the fileName of the shared data.
        final MaterialGroupSpec materialGroup = this.parseJson(fileName, content, "");
        if (materialGroup == null) {
            return null;
        }
        return this.createTexture(materialGroup, serviceProvider);
    }

    /**
     * Create a compressed bundle builder from the json value.
     * @param json Json input.
     * @param filename File name.
     */
    private MaterialGroupSpec buildGroup(final JsonValue json, final String filename, final String sourceFile) {
        final JsonValue versionInfo = json.require("version");
        final MaterialGroupSpec materialGroup =
                new MaterialGroupSpec(filename, versionInfo.getShort(0), versionInfo.getShort(1));

        this.emptyData.fileName = sourceFile;
        // Exactly version 1 is non-legacy, anything below version 2 otherwise is rejected, and
        // version 2 or later is legacy.
        if (materialGroup.getVersion() == Bundle2.FormatVersion.VERSION_1.getVersion()) {
            this.emptyData.legacyFormat = false;
        } else if (materialGroup.getVersion() < Bundle2.FormatVersion.VERSION_2.getVersion()) {
            throw new IllegalArgumentException("Model version not supported");
        } else {
            this.emptyData.legacyFormat = true;
        }

        // Repeats the earlier assignment; the value is unchanged between them.
        this.emptyData.fileName = sourceFile;
        final BlendingConfig blendingConfig = new BlendingConfig();
        // Blending config fills the group using the just-set shared data, so the flags must be set
        // first.
        blendingConfig.load(materialGroup, json, this.emptyData);
        return materialGroup;
    }

    /** Parses a json and returns a {@link MaterialGroupSpec}. */
    public MaterialGroupSpec parseJson(final String filename, final String json, final String innMaterial) {
        // Default-charset bytes, as in the other json loaders; a null json throws here.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(json.getBytes());
        final JsonValue jsonValue = this.jsonReader.parse(byteArrayInputStream);
        return buildGroup(jsonValue, filename, innMaterial);
    }

    /** Creates a bundle from the specified {@link MaterialGroupSpec}.
     *
     * @return A bundle. */
    public Bundle2 createTexture(final MaterialGroupSpec materialGroup, final SurfaceProvider serviceProvider) {
        return this.creator.createTexture(materialGroup, serviceProvider);
    }

}
