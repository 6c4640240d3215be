package com.arcsoft.snsalbum.engine.data;

/**
 * An element of SNSAlbumInfo's thumburl list. Nothing reads its content, so it holds no field.
 */
public class ThumbUrlInfo {
}
