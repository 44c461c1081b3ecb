/*
 * Parses a JSON string into a MaterialGroupSpec. It reads the two-element "version" entry and
 * accepts only 0.1 or 2.0, then records the matching legacy flag on the caller's texture data. A
 * LegacyJsonModelParser then fills the group from the parsed tree and that data. The inherited
 * load overload passes the resulting group to the creator to build a Session2.
 */
package com.talrerel.assets.texture.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.c.a.g.b.materialparser.BlendingConfig;
import com.talrerel.model.loader.format.LegacyJsonModelParser;
import com.talrerel.cache.session.Session2;

import java.io.ByteArrayInputStream;

/** Json texture loader. */
public final class JsonTextureLoader extends TextureLoader<BaseTextureData<Session2>, String> {
    /** Json parser. */
    protected final BaseJsonReader jsonReader;

    /** Creates a new TextureLoader with the specified {@link BaseJsonReader} and {@link TextureCreator}. */
    public JsonTextureLoader(final BaseJsonReader jsonReader, final TextureCreator creator) {
        super(creator);
        this.jsonReader = jsonReader;
    }

    @Override
    public MaterialGroupSpec load(final String fileName, final String dataInput, final BaseTextureData<Session2> params) {
        // getBytes() uses the platform default charset, so how non-ASCII content is read depends
        // on that setting.
        final JsonValue json = this.jsonReader.parse(new ByteArrayInputStream(dataInput.getBytes()));
        // require throws if "version" is absent; getShort(0) and getShort(1) read its first two
        // entries, so [2, 0] gives major 2 and minor 0.
        final JsonValue versionInfo = json.require("version");
        short majorVersion = versionInfo.getShort(0);
        short minorVersion = versionInfo.getShort(1);
        final MaterialGroupSpec materialGroupSpec = new MaterialGroupSpec(fileName, majorVersion, minorVersion);
        materialGroupSpec.setVersion(majorVersion, minorVersion);

        final boolean legacy;
        // only versions 0.1 and 2.0 are supported; 2.0 sets the legacy flag
        if (majorVersion == 0 && minorVersion == 1) {
            legacy = false;
        } else if (majorVersion == 2 && minorVersion == 0) {
            legacy = true;
        } else {
            // Any other pair, such as 1.0 or 0.2, fails here before params is modified or any
            // parsing starts.
            throw new GdxRuntimeException("Model version not supported");
        }

        // The flag is written onto the caller's params instance, so it stays set after the call
        // and is what the parser below sees.
        params.legacyFormat = legacy;
        LegacyJsonModelParser jsonModelParser = new LegacyJsonModelParser(new BlendingConfig(), params, json);
        jsonModelParser.parse(materialGroupSpec);
        return materialGroupSpec;
    }
}
