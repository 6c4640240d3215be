package com.arcsoft.snsalbum.engine.data;

/**
 * An element of SNSAlbumInfo's jsfiles list. Nothing reads its content, so it holds no field.
 */
public class JSFileInfo {
}
