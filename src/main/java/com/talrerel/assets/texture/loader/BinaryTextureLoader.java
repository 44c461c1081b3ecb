package com.talrerel.assets.texture.loader;

import com.talrerel.assets.texture.data.ByteTextureData;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.c.a.g.b.materialparser.BinaryMaterialParser;
import com.talrerel.model.loader.format.BinaryModelParser;

import java.io.DataInputStream;
import java.io.InputStream;

/** Parses {@link ByteTextureData} from a {@link InputStream}. */
public final class BinaryTextureLoader extends TextureLoader<ByteTextureData, InputStream> {

    /** Creates a new {@link TextureLoader} with the specified {@link TextureCreator}.
     *
     * @param creator Creates the session from the parsed group. */
    public BinaryTextureLoader(final TextureCreator creator) {
        super(creator);
    }

    @Override
    public MaterialGroupSpec load(final String name, final InputStream dataInput, final ByteTextureData params) {
        // Version 0.0 is a placeholder; the binary parser fills the spec from the stream.
        final MaterialGroupSpec materialGroupSpec = new MaterialGroupSpec(name, (short)0, (short)0);
        // The stream is wrapped but never closed here; the caller owns it.
        final BinaryModelParser binaryParser = new BinaryModelParser(new BinaryMaterialParser(), params, new DataInputStream(dataInput));
        binaryParser.parse(materialGroupSpec);
        return materialGroupSpec;
    }
}
