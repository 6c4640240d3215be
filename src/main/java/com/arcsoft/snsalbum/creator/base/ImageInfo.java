/*
 * Plain mutable record with public fields and no methods; the clustering code reads and writes
 * them directly, and every field keeps Java's default until set.
 */
package com.arcsoft.snsalbum.creator.base;

/**
 * One photo of the phone as the scene clustering sees it. Dates are in milliseconds; intervals are
 * differences of them.
 */
public class ImageInfo {
    /** The photo's id in the photo store. */
    public int id;
    /** The photo's file. */
    public String filename;
    /** The date taken as the store gives it, 0 when it has none. */
    public long dateTaken;
    /** The date taken, or the file's date when there is none; photos are ordered by it. */
    public long dateInMs;
    /** The gap to the photo before it in the scan, -1 for the first of a cluster. */
    public long dateInval;
    /** The gap to the photo before it, used to pick where groups start. */
    public long sortTimeInval;
    /** The gap in date taken to the photo before it, used to spot burst shots. */
    public long dateTakenIntv;
    /**
     * Latitude and longitude of the photo; both stay 0 when never set.
     */
    public double lat;
    public double lng;
    /** Degrees the photo must be turned to stand upright. */
    public int orientation;
    public boolean isSelected;
    /** Set when the photo goes into the album being made. */
    public boolean isAlbumUsed;
    /** Set when the photo's thumbnail can't be decoded. */
    public boolean isErrorImage;
}
