package com.talrerel.assets.texture.data;

import com.talrerel.cache.session.Session2;

/** Represents parsed texture data. **/
public final class ParsedTextureData implements TextureData2<Session2> {
    /** Name of the session. */
    public String name;

    /** Source of the data. */
    public String source;

    /** Texture parameters. */
    public TextureParameters parameters = new TextureParameters();

    /** Creates a new parsed texture data. */
    public ParsedTextureData() {
        // Same linear and repeat defaults as BaseTextureData, replacing the nearest and clamp
        // field defaults.
        this.parameters.minFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.magFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.wrapS = TextureParameters.TextureWrap.REPEAT;
        this.parameters.wrapT = TextureParameters.TextureWrap.REPEAT;
    }
}
