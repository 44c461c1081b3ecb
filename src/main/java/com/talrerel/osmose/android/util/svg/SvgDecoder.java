/*
 * A Glide resource decoder that parses any input stream as SVG with AndroidSVG and wraps the
 * result in a SimpleResource. Parse errors are rethrown as IOException, so Glide reports them as
 * load failures. Because handles always returns true, this decoder accepts every stream it is
 * offered; width, height and options are ignored.
 */
package com.talrerel.osmose.android.util.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public final class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
  @Override
  public final Resource decode(InputStream source, int width, int height, Options options)
      throws IOException {
    return decodeStream(source);
  }

  private static Resource<SVG> decodeStream(InputStream inputStream)
      throws IOException {
    try {
      SVG svg = SVG.getFromInputStream(inputStream);
      return new SimpleResource<>(svg);
    } catch (SVGParseException e) {
      // The parse exception is kept as the cause.
      throw new IOException("Cannot load SVG from stream", e);
    }
  }

  @Override
  public final boolean handles(InputStream source, Options options) {
    return true;
  }
}
