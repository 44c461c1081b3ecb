/*
 * Lets a decoded SVG be shown as an ordinary drawable. It renders the SVG once into a Picture,
 * wraps that in a PictureDrawable and returns it as a SimpleResource; options are ignored.
 */
package com.talrerel.osmose.android.util.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public final class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
  @Override
  public final Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
    Picture picture = toTranscode.get().renderToPicture();
    PictureDrawable drawable = new PictureDrawable(picture);
    return new SimpleResource<>(drawable);
  }
}
