/*
 * Builds a MaterialGroupSpec by handing the source text and the ParsedTextureData to a
 * SourceModelParser, which fills a group created at version 0.0; the inherited overload then
 * builds the session.
 */
package com.talrerel.assets.texture.loader;

import com.talrerel.assets.texture.data.ParsedTextureData;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.c.a.g.b.materialparser.SourceMaterialParser;
import com.talrerel.model.loader.format.SourceModelParser;

/** SourceFile Loader. */
public final class SourceTextureLoader extends TextureLoader<ParsedTextureData, String> {
    /** Creates a loader with the specified {@link TextureCreator}. */
    public SourceTextureLoader(final TextureCreator creator) {
        super(creator);
    }

    @Override
    public MaterialGroupSpec load(String fileName, String dataInput, ParsedTextureData params) {
        final SourceModelParser parser = new SourceModelParser(new SourceMaterialParser(), params, dataInput);
        // The version is fixed at 0.0 whatever the input contains.
        final MaterialGroupSpec materialGroupSpec = new MaterialGroupSpec(fileName, (short)0, (short)0);
        parser.parse(materialGroupSpec);
        // The spec is returned even if parsing added nothing, so the inherited overload's null
        // check never stops this loader.
        return materialGroupSpec;
    }
}
