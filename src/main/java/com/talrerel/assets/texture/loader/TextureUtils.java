/*
 * Declares a final class with no members.
 */
package com.talrerel.assets.texture.loader;

public final class TextureUtils {

}
