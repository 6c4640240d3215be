/*
 * Groups face rows from the faces provider into people and lists the photos of one person.
 * getPersonInfos scans all faces and puts each into a bucket keyed by its recommended id, adding
 * the group id when the recommended id is 1 or less. It names each bucket from the persons table
 * or as Unnamed_N or Untagged, and returns the buckets sorted. Each returned bucket id has the
 * form "recommended" or "recommended/group", which is the same form createCursor and getCover
 * split from mBucketId to select that person's faces. The cursor asks for distinct image ids, and
 * loadImageFromCursor looks each image up in MediaStore to build an Image.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.provider.Columns;
import com.arcsoft.provider.FaceList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PersonImageList extends BaseImageList implements IImageList {

    public final static String UNTAGGED = "Untagged";
    /**
     * Prefix of generated names for unnamed groups; the comparator parses the text after the
     * underscore as an integer, so a name with this prefix must end in a number.
     */
    public final static String UNNAMED = "Unnamed_";

    private static final String TAG = PersonImageList.class.getSimpleName();
    /**
     * Asks for distinct image ids, so a photo holding several faces of the person is requested
     * once; column 0 is the id that loadImageFromCursor reads.
     */
    private static final String[] PROJECTION = {"distinct(image_id)"};

    /**
     * Working maps that are filled and then cleared within each getPersonInfos call: unnamedMap is
     * keyed "recommended/group", namedMap by the recommended id alone.
     */
    HashMap<String, Value> unnamedMap = new HashMap<String, Value>();
    HashMap<String, Value> namedMap = new HashMap<String, Value>();

    public PersonImageList(ContentResolver cr, Uri sourceUri, int sort, String bucketId) {
        super(cr, sourceUri, sort, bucketId);
    }

    public class PersonInfo {

        public String mBucketId;
        public String mName;

        public PersonInfo(String id, String name) {
            mBucketId = id;
            mName = name;
        }

    }

    /**
     * One bucket of faces. mPersonId holds the recommended id and mGroupId the group id of the
     * first face seen for the bucket. Named buckets split face ids into confirmed and other lists,
     * while unnamed ones fill only mList and keep a null confirmed list.
     */
    public class Value {
        String mName;
        public int mPersonId, mGroupId;
        ArrayList<Integer> mConfirmedList;
        ArrayList<Integer> mList;

        Value(int personId, int groupId, String name, ArrayList<Integer> confirmedlist,
                ArrayList<Integer> list) {
            this.mPersonId = personId;
            this.mGroupId = groupId;
            this.mName = name;
            this.mConfirmedList = confirmedlist;
            this.mList = list;
        }

    }

    /**
     * Reads every face row once, ordered by recommended id and then group id, both descending, and
     * returns one PersonInfo per bucket. Example: faces with recommended id 5, 5, 1 (group 3) and
     * 0 (group 0) give the buckets "5", "1/3" and "0/0", named from the persons table, Unnamed_1
     * and Untagged.
     */
    public ArrayList<PersonInfo> getPersonInfos() {
        ArrayList<PersonInfo> result = new ArrayList<PersonInfo>();

        ContentResolver cr = mContentResolver;

        Cursor c = null;
        try {
            String[] proj = { "_id", "person_id", "recommended_id", "group_id" };
            c = cr.query(Columns.FACES_URI, proj, null, null,
                    "recommended_id desc,group_id desc");
            if (c != null && c.moveToFirst()) {
                do {
                    int id = c.getInt(0);
                    int personId = c.getInt(1);
                    int recommendedId = c.getInt(2);
                    int groupId = c.getInt(3);
                    String key = String.valueOf(recommendedId);
                    // Recommended ids above 1 mean a named person; ids of 1 or less fall into
                    // unnamed groups that are split by group id as well.
                    if (recommendedId > 1) {
                        // named person face
                        Value list = namedMap.get(key);
                        if (list == null) {
                            ArrayList<Integer> confirmedlist = new ArrayList<Integer>();
                            ArrayList<Integer> arrlist = new ArrayList<Integer>();
                            list = new Value(recommendedId, groupId, "named", confirmedlist,
                                    arrlist);
                            namedMap.put(key, list);
                        }
                        // A face counts as confirmed only when its own person id equals the
                        // recommended id.
                        if (recommendedId == personId) {
                            // confirmed face
                            list.mConfirmedList.add(id);
                        } else
                            list.mList.add(id);

                    } else {
                        // createCursor and getCover split this key on "/" to rebuild the query
                        // selection.
                        key = String.valueOf(recommendedId) + "/" + groupId;
                        Value list = unnamedMap.get(key);
                        if (list == null) {
                            ArrayList<Integer> arrlist = new ArrayList<Integer>();
                            list = new Value(recommendedId, groupId, "unnamed", null, arrlist);
                            unnamedMap.put(key, list);
                        }
                        list.mList.add(id);

                    }

                } while (c.moveToNext());
            }

        } finally {
            if (c != null)
                c.close();
        }
        Set set = namedMap.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            // Named buckets pass index 0, which getPersonName ignores for ids above 1.
            String name = getPersonName(cr, ((Value) e.getValue()).mPersonId,
                    ((Value) e.getValue()).mGroupId, 0);
            // Keeps the second slash-separated part, so a stored name "a/b" is shown as "b".
            if (name.contains("/"))
                name = name.split("/")[1];
            result.add(new PersonInfo(key, name));
        }

        set = unnamedMap.entrySet();
        it = set.iterator();
        // Unnamed groups are numbered from 1 in HashMap iteration order, which is unspecified. The
        // counter moves on only for a positive group id, because the other groups are named
        // Untagged and take no number.
        int index = 1;
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            String name = getPersonName(cr, ((Value) e.getValue()).mPersonId,
                    ((Value) e.getValue()).mGroupId, index);
            if (((Value) e.getValue()).mGroupId > 0)
                index++;
            result.add(new PersonInfo(key, name));
        }

        // sort person list by name
        Collections.sort(result, mComparator);

        // Clearing the maps keeps the next call from merging old faces into its buckets.
        namedMap.clear();
        unnamedMap.clear();

        return result;
    }

    /**
     * Named people come first, ordered by name ignoring case, then Unnamed_N entries ordered by N.
     * Any name not starting with Unnamed_, "Untagged" included, sorts among the named people.
     */
    private Comparator<PersonInfo> mComparator = new Comparator<PersonInfo>() {

        @Override
        public int compare(PersonInfo lhs, PersonInfo rhs) {
            int result = 0;
            if (lhs.mName.startsWith(UNNAMED))
                // $name is UNNAMED_Index
                if (rhs.mName.startsWith(UNNAMED)) {
                    // rhs also UNNAMED_Index
                    String leftIndex = lhs.mName.split("_")[1];
                    String rightIndex = rhs.mName.split("_")[1];
                    // The numbers are compared as integers, so Unnamed_2 sorts before Unnamed_10
                    // (2 - 10 = -8), where a text comparison would put Unnamed_10 first.
                    result = Integer.valueOf(leftIndex).intValue()
                            - Integer.valueOf(rightIndex).intValue();
                } else {
                    // rhs is Named , put the UNNAMED_ onto named people back
                    if (rhs.mName.equals(UNTAGGED))
                        result = 1;
                    else
                        result = 1;
                }
            else {
                // $name is Named
                if (rhs.mName.startsWith(UNNAMED)) {
                    // rhs is UNNAMED_, put the UNNAMED_ onto named people back
                    if (rhs.mName.equals(UNTAGGED))
                        result = -1;
                    else
                        result = -1;
                } else {
                    // rhs also Named
                    result = lhs.mName.compareToIgnoreCase(rhs.mName);
                }
            }

            return result;
        }
    };

    @Override
    public HashMap<String, String> getBucketIds() {
        return null;
    }

    /**
     * Builds the selection from mBucketId: "5/3" becomes recommended_id=5 and group_id=3, and a
     * plain "5" becomes recommended_id=5. Integer.parseInt throws NumberFormatException if either
     * part is not a number. With a null bucket id no query runs and null is returned.
     */
    @Override
    protected Cursor createCursor() {
        Cursor c = null;

        if (mBucketId != null) {

            String selection;
            if (mBucketId.contains("/")) {
                String[] ids = mBucketId.split("/");
                int recommendId = Integer.parseInt(ids[0]);
                int groupId = Integer.parseInt(ids[1]);
                selection = new String("recommended_id=" + recommendId + " and group_id=" + groupId);
            } else {
                selection = new String("recommended_id=" + mBucketId);
            }

            c = mContentResolver.query(Columns.FACES_URI, PROJECTION, selection, null,
                    "recommended_id desc,group_id desc");

        }

        if (c != null)
            Log.d(TAG, "person count = " + c.getCount());

        return c;
    }

    /**
     * ContentUris.parseId reads the last path segment of the base images URI as a number. When
     * that throws NumberFormatException, the id is appended to the base URI to form the URI of one
     * image.
     */
    @Override
    public Uri contentUri(long id) {
        Uri uri = null;

        try {
            long image_id = ContentUris.parseId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (image_id != id)
                Log.e(TAG, "id mismatch");
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } catch (NumberFormatException e) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }
        return uri;
    }

    /**
     * A non-positive image id returns null. If the MediaStore lookup finds no row or throws, the
     * Image is still built, with a null path, MIME type and title and a zero date and orientation.
     * The cursor position is passed along with the id.
     */
    @Override
    protected BaseImage loadImageFromCursor(Cursor c) {
        Image image = null;

        int image_id = c.getInt(0);
        String filePath = null, mimeType = null, title = null;
        long dateTaken = 0;
        int orientation = 0;
        if (image_id > 0) {

            Cursor c_file = null;
            try {
                String[] projs = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.ORIENTATION };
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        image_id);

                c_file = mContentResolver.query(uri, projs, null, null, null);
                if (c_file != null && c_file.moveToFirst()) {
                    filePath = c_file.getString(0);
                    mimeType = c_file.getString(1);
                    dateTaken = c_file.getLong(2);
                    title = c_file.getString(3);
                    orientation = c_file.getInt(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c_file != null)
                    c_file.close();
            }

            image = new Image(this, mContentResolver, image_id, c.getPosition(),
                    contentUri(image_id), filePath, mimeType, dateTaken, title, orientation);
        }

        return image;
    }

    @Override
    public int getCount() {
        // With no bucket selected, the count is 1 and the base class is not asked.
        if (mBucketId == null)
            return 1;
        else
            return super.getCount();
    }

    @Override
    protected long getImageId(Cursor c) {
        return 0;
    }

    /**
     * Takes the first face row of the bucket, ordered as in createCursor, decodes its face file
     * and turns it upright using the orientation of its source photo. Returns null when no bucket
     * is set, no row or bitmap is found, or the orientation lookup fails. Here the split parts go
     * into the selection as strings, without parsing.
     */
    public Bitmap getCover() {
        Bitmap result = null;
        if (mBucketId != null) {
            String selection;
            if (mBucketId.contains("/")) {
                String[] ids = mBucketId.split("/");
                String recommendId = ids[0];
                String groupId = ids[1];
                selection = new String("recommended_id=" + recommendId + " and group_id=" + groupId);
            } else {
                selection = new String("recommended_id=" + mBucketId);
            }
            Cursor c = null;
            int image_id = 0;
            Bitmap face = null;
            try {
                String[] face_proj = { "_id", "image_id" };
                c = mContentResolver
                        .query(Columns.FACES_URI, face_proj, selection, null,
                                "recommended_id desc,group_id desc");

                if (c != null && c.moveToFirst()) {
                    int face_id = c.getInt(0);
                    image_id = c.getInt(1);
                    // A face id of 0 or less leaves face null, so no cover is produced.
                    if (face_id > 0) {
                        String filePath = FaceList.getFaceFile(mContentResolver, face_id);
                        face = BitmapFactory.decodeFile(filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }

            if (face != null) {
                c = null;
                try {

                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_id);

                    String[] proj = { MediaStore.Images.Media.ORIENTATION };
                    c = mContentResolver.query(uri, proj, null, null, null);
                    if (c != null && c.moveToFirst()) {

                        int rotate = c.getInt(0);

                        // rotate if need
                        if (rotate != 0) {
                            Matrix matrix = new Matrix();
                            // The rotation turns about the bitmap centre. Example: a 100x60 face
                            // with orientation 90 turns about (50, 30), and createBitmap sizes the
                            // result to 60x100.
                            matrix.setRotate(rotate, face.getWidth() / 2F, face.getHeight() / 2F);
                            result = Bitmap.createBitmap(face, 0, 0, face.getWidth(),
                                    face.getHeight(), matrix, true);
                        } else {
                            result = Bitmap.createBitmap(face);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (c != null)
                        c.close();
                }
            }

        }
        return result;
    }

    /**
     * Ids above 1 are looked up in the persons table by row id; a missing row or any exception
     * leaves the name "". Lower ids get Unnamed_ plus index when the group id is positive and
     * Untagged otherwise. Example: (1, 4, 2) gives Unnamed_2 and (0, 0, 5) gives Untagged.
     */
    String getPersonName(ContentResolver cr, int personId, int groupId, int index) {
        String name = "";
        if (personId > 1) {
            Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, personId);
            Cursor c = null;
            try {
                c = cr.query(uri, new String[] { "name" }, null, null, null);
                if (c.moveToFirst())
                    name = c.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
            return name;
        } else {
            if (groupId > 0) {
                name = UNNAMED + index;
            } else {
                name = UNTAGGED;
            }

        }

        return name;
    }
}
