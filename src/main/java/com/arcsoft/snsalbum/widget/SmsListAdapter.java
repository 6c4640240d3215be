/*
 * Shows phone contacts in a selectable list with alphabetical section headers. Each row is a
 * ListItemView that inflates its layout once and is reused. setInfo fills in the photo, name,
 * phone and check mark, then shows the header only when this entry's letter differs from the
 * previous entry's letter, so the list should be sorted by sort_key for each letter to get one
 * header. Entries whose sort_key equals the no-sort marker never show a header.
 */
package com.arcsoft.snsalbum.widget;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

import java.util.List;
import java.util.regex.Pattern;

public class SmsListAdapter extends BaseAdapter {

    public static class ContactInfo {
        public String  name;
        public String photo;
        public String  phone;
        public String sort_key;
        public int resId;
        public int position;
        public boolean selected = false;
    }
    
    /**
     * A sort_key equal to this value means the entry gets no letter header.
     */
    private static final String TAG_NO_SORT = "no_sort";
    
    /**
     * The client Context
     */
    private Context mContext;
    
    private List<ContactInfo> mItems;
    
    private LayoutInflater mInflater;

    public SmsListAdapter(Context context, List<ContactInfo> listItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = listItems;
    }
    
    public void setListItems(List<ContactInfo> listItems) {
        mItems = listItems;
    }
    
    @Override
    public int getCount() {
        // The list must be non-null, whether it was passed to the constructor or set through
        // setListItems.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfo info = (ContactInfo) getItem(position);
        if (convertView == null) {
            // A new row view is built only when no recycled one is offered; rows are always
            // ListItemView, so the cast below holds.
            convertView = new ListItemView(mContext);
        }
        ListItemView view = (ListItemView) convertView;
        view.setInfo(info, position);
        return convertView;
    }
    
    private class ListItemView extends LinearLayout {

        private ImageView mPortrait;
        private TextView mName;
        private TextView mPhone;
        private ImageView mSelect;
        private TextView mAlpha;
        
        private int mIndex;
        
        public ListItemView(Context context) {
            super(context);
            mInflater.inflate(R.layout.sms_list_item, this, true);
            mAlpha = (TextView) findViewById(R.id.sms_list_alpha);
            mPortrait = (ImageView) findViewById(R.id.sms_list_portrait);
            mName = (TextView) findViewById(R.id.sms_list_name);
            mPhone = (TextView) findViewById(R.id.sms_list_phone);
            mSelect = (ImageView) findViewById(R.id.sms_list_select);
        }
        
        public void setInfo(ContactInfo info, int index) {
            mIndex = index;
            // photo holds a decimal id that is appended to the contacts Data content URI;
            // Long.parseLong throws if the text is not a number.
            if (info.photo != null) {
                Uri portrait = ContentUris.withAppendedId
                  (ContactsContract.Data.CONTENT_URI, 
                    Long.parseLong(info.photo));
                mPortrait.setImageURI(portrait);
            }
            // With no photo id, the default portrait is shown, which also clears any image left
            // from a recycled row.
            if (info.photo ==null) {
                mPortrait.setImageResource(R.drawable.ic_portrait);
            }
            mName.setText(info.name);
            mPhone.setText(info.phone);
            // INVISIBLE rather than GONE keeps the mark's space, so selecting a row does not shift
            // its layout.
            if (info.selected) {
                mSelect.setVisibility(View.VISIBLE);
            } else {
                mSelect.setVisibility(View.INVISIBLE);
            }
            
            if(TAG_NO_SORT.equals(mItems.get(mIndex).sort_key)) {
           	 //have not initialize the Letter title
                mAlpha.setVisibility(View.GONE);
            } else {
                String currentStr = 
                	getAlpha(mItems.get(mIndex).sort_key);
                String previewStr;
                // The first row compares against a single space, which getAlpha never returns, so
                // index 0 always shows its header.
                if (((mIndex - 1) >= 0)) {
                    
                	previewStr = getAlpha(mItems.get(mIndex - 1).sort_key);
                    
                } else {
                    previewStr = " ";
                }
                
                // If the previous entry maps to "A" and this one to "B", the header shows "B"; if
                // the next entry also maps to "B", its header is hidden.
                if (!previewStr.equals(currentStr)){
                    mAlpha.setVisibility(View.VISIBLE);
                    mAlpha.setText(currentStr);
                } else {
                    mAlpha.setVisibility(View.GONE);
                }
            }
        }
        
        
        /**
         * A null or blank key gives "#". Otherwise the first character after trimming is checked:
         * an ASCII letter is upper-cased, so " zed" gives "Z", while any other character, as in
         * "9lives", gives "#".
         */
        public String getAlpha(String sortKey) {
            String str;
            if(null == sortKey) {
                str = "#";
            } else {
                if(sortKey.trim().length() == 0 ) {
                    str = "#";
                } else {
                	char chTitle = sortKey.trim().substring(0, 1).charAt(0);
                    // query the first letter of each name
                	Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                    if(pattern.matcher(chTitle + "").matches()) {
                        // English alphabet
                    	str = (chTitle + "").toUpperCase();
                    } else {
                        // any other first character maps to '#'
                        str = "#";
                    }
                }
            }
            return str;
        }
      
    }

}
