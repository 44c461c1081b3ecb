package com.talrerel.common.core.anchor;

/**
 * The anchors of a cupboard, read from its anchor file with the JSON reader; no member of it is
 * read yet.
 */
public class CupboardAnchors {
}
