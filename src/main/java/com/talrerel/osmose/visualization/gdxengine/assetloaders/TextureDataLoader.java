/*
 * Loads one texture into a Surface by feeding a shared decoder in loadAsync and wrapping that
 * decoder in a GdxTexture in loadSync. loadAsync picks the source in order: a byte range cut from
 * a stream carried in the parameters when compressed is set, a link when mipmap is set or the file
 * is internal, otherwise a file entry. With no parameters it builds defaults from the file itself.
 * The decoder is a single field, so every load on an instance reuses it.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.TextureUtils;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.Surface.Sink;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.TextureDataHolder;

import java.io.IOException;

public final class TextureDataLoader extends AsynchronousAssetLoader<Surface, LoaderParameters<Surface, TextureParameters>> {
    private final TextureDataHolder decoder = new TextureDataHolder();
    private final TextureUtils dataReader = new TextureUtils();

    public TextureDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameters<Surface, TextureParameters> parameter) {
        return null;
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle fileHandle, LoaderParameters<Surface, TextureParameters> loaderParams) {
        TextureParameters parameter;
        if (loaderParams == null) {
            parameter = new TextureParameters();
            // Mipmapping defaults on only for internal files, which also sends them down the link
            // branch below.
            parameter.mipmap = fileHandle.type() == Files.FileType.Internal;
            // Format is the text after the last dot: "tex/wood.png" gives "png"; with no dot
            // lastIndexOf returns -1, so the whole name is used.
            parameter.format = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            parameter = loaderParams.data;
        }

        if (parameter.compressed) {
            try {
                // Embedded texture: its bytes sit in the shared stream at the given offset.
                byte[] bytes = new byte[parameter.height];
                // Rewinding to the stream's mark first lets several embedded textures share one
                // stream, each read from its own offset whatever was read before.
                parameter.data.reset();
                // width carries the byte offset and height the byte count, as
                // TextureDependencyLoader fills them; e.g. offset 128 and length 4096 skip 128
                // bytes, then read 4096.
                parameter.data.skip(parameter.width);
                if (parameter.data.read(bytes, 0, parameter.height) == -1) {
                    throw new IOException("file is too short");
                }
                ((Sink) this.decoder).putBytes(bytes, parameter.format);
            } catch (IOException e) {
                // A read failure fails this load, as a decoding failure does: the asset manager
                // reports it, instead of loadSync wrapping the decoder's earlier data.
                throw new GdxRuntimeException("Error while reading binary file " + fileName, e);
            }

        } else if (parameter.mipmap || fileHandle.type() == Files.FileType.Internal) {
            // The store's resolver found an internal file (the app's assets): it is read as one.
            if (parameter != null) {
                ((Sink) this.decoder).putLink(fileName, parameter.format, parameter.generateMipmaps);
                if (!((Sink) this.decoder).isOpen()) {
                    ((Sink) this.decoder).close();
                }
            }
        } else {
            if (parameter != null) {
                ((Sink) this.decoder).putEntry(fileName, parameter.format, parameter.generateMipmaps);
                if (!((Sink) this.decoder).isOpen()) {
                    ((Sink) this.decoder).close();
                }
            }
        }
    }

    @Override
    public final Surface loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Surface, TextureParameters> loaderParams) {
        // The texture is built from whatever the decoder now holds, so this relies on loadAsync
        // having fed it for the same file just before.
        GdxTexture texture = new GdxTexture(this.decoder);
        if (loaderParams != null) {
            // Filter and wrap are set only when parameters were given; otherwise GdxTexture keeps
            // its own settings.
            texture.setFilter(loaderParams.data.minFilter, loaderParams.data.magFilter);
            texture.setWrap(loaderParams.data.wrapS, loaderParams.data.wrapT);
        }

        return texture;
    }
}
