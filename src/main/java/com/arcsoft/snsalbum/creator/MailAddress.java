/*
 * Lets the user pick e-mail recipients, either by tapping rows of a history list kept in a local
 * SQLite table or by typing comma-separated addresses into a text field. Both paths feed one
 * ordered selection list of maps, each holding an address and an INPUT flag: 0 for picked or
 * preset, 1 for typed. The list rows, the underlined field text and the key and text listeners are
 * all kept in step with that selection. Field rebuilds and row check marks are posted through a
 * Handler, so they run after the current event finishes. On OK or Back, the valid addresses are
 * stamped into the table and returned to the caller under "GET_EMAIL_ADDRESS".
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.creator.bar.TitleBar;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own title-bar OK listener and the key listener of the address field, so both
 * onOK and onKey receive events from those views.
 */
public class MailAddress extends Activity implements TitleBar.OnOKListener, View.OnKeyListener {
    private static final String DATABASE_NAME = "email.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "address";
    private static final String ADDRESS = "address";
    private static final String TIME = "time";
    /**
     * Map key for the entry kind. 0 means picked from the history or passed in by the caller, and
     * such entries are underlined and removed as a whole. 1 means typed, and such entries are
     * edited one character at a time.
     */
    private static final String INPUT = "input";

    private DatabaseHelper mOpenHelper;
    private EditText mAddressText;
    private TitleBar mMailBar;
    private ListView mListView;
    private MailAddressAdapter mAdapter;
    private ImageView mSelectImageView;
    private InputMethodManager mInputMethodManager;

    /**
     * One map per history row, newest first. Its index matches the adapter position, so row
     * positions and list indexes can be used interchangeably.
     */
    private ArrayList<HashMap<String, Object>> mAddressList;
    /**
     * Current recipients in field order. updateText rebuilds the field text from this list alone.
     */
    private ArrayList<HashMap<String, Object>> mSelectList;
    private final int UPDATE_LIST_ALL = 1;
    private final int UPDATE_EDIT_TEXT = 2;

    /**
     * Runs queued refreshes on the main thread after the posting method returns: UPDATE_LIST_ALL
     * marks preset selections in the list, and UPDATE_EDIT_TEXT rebuilds the field.
     */
    Handler updateListHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST_ALL:
                    updateSelect();
                    break;
                case UPDATE_EDIT_TEXT:
                    updateText();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.mail_address);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mOpenHelper = new DatabaseHelper(this);
        mAddressList = new ArrayList<HashMap<String, Object>>();
        mSelectList = new ArrayList<HashMap<String, Object>>();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Addresses already chosen by the caller come in as a serializable list of strings. They
        // are treated as picked entries (INPUT 0), so they are underlined and deleted as whole
        // items.
        if (b != null) {
            mSelectList.clear();
            @SuppressWarnings("unchecked")
            ArrayList<String> mTemp = (ArrayList<String>) b.getSerializable("HAS_ADDRESS_SELECT");
            if (mTemp != null) {
                for (int index = 0; index < mTemp.size(); index++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(ADDRESS, mTemp.get(index));
                    map.put(INPUT, 0);
                    mSelectList.add(map);
                }
            }
        }
        mMailBar = (TitleBar) findViewById(R.id.mail_address_title_bar);
        mMailBar.setTitle(R.string.mail_address_title);
        mMailBar.setOnOKListener(this);
        mMailBar.addTool(TitleBar.TOOL_OK);

        mAddressText = (EditText) findViewById(R.id.mail_address_edit);
        mAddressText.addTextChangedListener(mTextWatcher);
        mAddressText.setOnKeyListener(this);

        // Shows the soft keyboard when the field gains focus and hides it when focus moves away,
        // for example to the list in onResume or onItemClick.
        mAddressText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("Focus", "Focus");
                if (v.isFocused()) {
                    if (mInputMethodManager != null) {
                        mInputMethodManager.showSoftInput(v, 0);
                    }
                } else {
                    if (mInputMethodManager != null && v != null) {
                        try {
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        mListView = (ListView) findViewById(R.id.mail_address_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView != null) {
                    mListView.requestFocus();
                }
                mSelectImageView = (ImageView) view.findViewById(R.id.mail_address_list_select);
                // This must run before the selection changes, because the queued rebuild clears
                // the field and would otherwise lose a half-typed address.
                keepTypedText((String) mAddressList.get(position).get(ADDRESS));
                // The visible check mark on the tapped row decides the action: a visible mark
                // unselects the row, and a hidden one selects it.
                if (mSelectImageView.isShown()) {
                    removeAddress(position, null);
                } else {
                    // The lookup compares whole maps, so only a picked entry with INPUT 0 counts
                    // as present; a typed entry with the same address does not block selection.
                    if (!mSelectList.contains(mAddressList.get(position))) {
                        selectAddress(position);
                    }
                }
            }
        });

        // Loads the history and posts UPDATE_LIST_ALL, which applies the preset selection once
        // onCreate has returned.
        updateListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Only single-character insertions (count == 1) are handled. A separator finishes a typed
        // address, and any other character updates the typed entry that was being edited.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1) {
                if (s.charAt(start) == ',' || s.charAt(start) == ';' || s.charAt(start) == '\n') {
                    Editable mEditable = mAddressText.getText();
                    String mEditText = mEditable.toString();
                    int mid = start;
                    if (mid != 0) {
                        start = getStartSelectionPos(mEditText, mid);
                        String name = mEditable.subSequence(start + 1, mid).toString();
                        inputAddress(name);
                        return;
                    }
                    return;
                }

                // The cursor sits just after the inserted character. The segment runs from the
                // comma before it to the next comma, or to the cursor when getEndSelectionPos
                // reports none with 0.
                int mid = mAddressText.getSelectionStart();
                int nStart = getStartSelectionPos(s.toString(), mid);
                int nEnd = getEndSelectionPos(s.toString(), mid);
                if (nStart > nEnd || nEnd == 0) {
                    nEnd = mAddressText.getSelectionStart();
                }
                String mName = s.subSequence(nStart + 1, nEnd).toString();
                StringBuffer sb = new StringBuffer(mName);
                sb.deleteCharAt(mid - nStart - 2);
                for (int index = 0; index < mSelectList.size(); index++) {
                    String mSelectName = (String) mSelectList.get(index).get(ADDRESS);
                    int isInput = (Integer) mSelectList.get(index).get(INPUT);
                    if (sb != null) {
                        if (sb.toString().equals(mSelectName)) {
                            // Only typed entries follow edits. The entry is replaced with the new
                            // segment text so that it keeps matching the field.
                            if (isInput != 0) {
                                Log.i("AddAddress", mName);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put(ADDRESS, mName);
                                map.put(INPUT, 1);
                                mSelectList.set(index, map);
                                return;
                            }
                        }
                    }

                }
            }

        }
    };

    /**
     * Only DEL key-down events are handled. The method always returns false, so the field still
     * performs the normal deletion after the selection list has been adjusted.
     */
    @SuppressWarnings("static-access")
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int selection = 0, start = 0, end = 0, index = 0, position = 0, isInput = 0, mid = 0;
        String name = null, mSelectAddress = null, mEditText = null, mName = null;
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            selection = mAddressText.getSelectionStart();
            Editable mEditable = mAddressText.getText();
            mEditText = mEditable.toString();
            if (selection == 0) {
                return false;
            }
            // When the cursor follows a separator, the entry before it is about to lose that
            // separator. The name is the text between the previous comma and the separator at end
            // - 1.
            if (mEditText.charAt(selection - 1) == ',' || mEditText.charAt(selection - 1) == ';') {
                end = mAddressText.getSelectionStart();
                start = getStartSelectionPos(mEditText, end);
                name = mEditable.subSequence(start + 1, end - 1).toString();
                for (index = 0; index < mSelectList.size(); index++) {
                    mSelectAddress = (String) mSelectList.get(index).get(ADDRESS);
                    if (name != null) {
                        if (name.equals(mSelectAddress)) {
                            isInput = (Integer) mSelectList.get(index).get(INPUT);
                            // The history index of the name becomes the row to unmark. position
                            // stays 0 when no history row matches.
                            for (int i = 0; i < mAddressList.size(); i++) {
                                if (name.equals(mAddressList.get(i).get(ADDRESS))) {
                                    position = i;
                                    break;
                                }
                            }
                            // A picked entry is removed whole. Its text is cleared here, the
                            // default DEL removes the separator, and removeAddress unmarks the row
                            // and queues a rebuild of the field. A typed entry is only dropped
                            // from the selection, and its text stays.
                            if (isInput == 0) {
                                mEditable.replace(start + 1, end - 1, "");
                                removeAddress(position, mSelectAddress);
                            } else {
                                if (isInput != 0) {
                                    mSelectList.remove(index);
                                }
                            }
                            return false;
                        }
                    }

                }
            } else {
                // The cursor is inside a segment, and the segment is delimited exactly as in
                // onTextChanged.
                mid = mAddressText.getSelectionStart();
                start = getStartSelectionPos(mEditText, mid);
                end = getEndSelectionPos(mEditText, mid);
                if (start > end || end == 0) {
                    end = mAddressText.getSelectionStart();
                }
                name = mEditable.subSequence(start + 1, end).toString();
                Log.e("-deletekey-name", name);
                for (index = 0; index < mSelectList.size(); index++) {
                    mSelectAddress = (String) mSelectList.get(index).get(ADDRESS);
                    if (name != null) {
                        if (name.equals(mSelectAddress)) {
                            isInput = (Integer) mSelectList.get(index).get(INPUT);
                            for (int i = 0; i < mAddressList.size(); i++) {
                                if (name.equals(mAddressList.get(i).get(ADDRESS))) {
                                    position = i;
                                    break;
                                }
                            }
                            // A picked entry is cleared and unselected as a whole, even though DEL
                            // would delete only one character.
                            if (isInput == 0) {
                                mEditable.replace(start + 1, end, "");
                                removeAddress(position, mSelectAddress);
                            } else {
                                if (isInput != 0) {
                                    StringBuffer sb = new StringBuffer(name);
                                    sb.deleteCharAt(mid - start - 2);
                                    mName = sb.toString();
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put(ADDRESS, mName);
                                    map.put(INPUT, 1);
                                    mSelectList.set(index, map);
                                }
                            }
                            return false;
                        }
                    }

                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Moving focus to the list on resume takes focus from the field, so its focus listener
        // hides the keyboard.
        mListView.requestFocus();
        super.onResume();
        Common.setLanguage(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        // Back behaves like OK, saving the addresses and returning RESULT_OK instead of
        // cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onOK(null);
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    @SuppressWarnings("static-access")
    public void onOK(View v) {
        // Every address saved in this call gets the same timestamp, so all of them sort to the top
        // of the time-descending history.
        Timestamp stamp1 = new Timestamp(System.currentTimeMillis());

        // Semicolons and newlines become commas, so split yields one token per address. Trailing
        // empty tokens are dropped, and an empty field yields a single empty token.
        String[] address = mAddressText.getText().toString().replace('\n', ',').replace(';', ',').split(",");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The save is refused only for a single non-empty invalid token. With several tokens,
        // invalid ones are skipped silently, and an empty field returns an empty list.
        if (address.length == 1 && (!isEmail(address[0]) && !address[0].equals(""))) {
            TipUtils.showTipInfoLong(this, getString(R.string.mail_err_address));
            db.close();
            return;
        }
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < address.length; i++) {
            if ((!address[i].equals("") && isEmail(address[i]))) {
                array.add(address[i]);
                ContentValues cv = new ContentValues();
                cv.put(ADDRESS, address[i]);
                cv.put(TIME, stamp1.toString());

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(ADDRESS, address[i]);
                map.put(INPUT, 0);

                // The history maps all carry INPUT 0, so this map equality is an address lookup.
                // An address already in the history gets its time refreshed; a new one is
                // inserted.
                if (mAddressList.contains(map)) {
                    try {
                        db.update(TABLE_NAME, cv, " " + ADDRESS + "=?", new String[] { address[i] });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        db.insert(TABLE_NAME, null, cv);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        db.close();
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The caller receives the valid addresses in field order as a serializable ArrayList of
        // strings.
        b.putSerializable("GET_EMAIL_ADDRESS", array);
        i.putExtras(b);
        this.setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void updateListView() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int i = 0;
        // Rows are read newest first, which fixes the order of mAddressList and the adapter
        // positions that other methods index by.
        Cursor c = db.query(TABLE_NAME, new String[] { ADDRESS, TIME }, null, null, null, null, "time desc");

        int nameIndex = c.getColumnIndex(ADDRESS);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(ADDRESS, c.getString(nameIndex));
            map.put(INPUT, 0);
            mAddressList.add(map);
            i++;
            c.moveToNext();
        }
        c.close();
        db.close();

        String[] addresses = new String[mAddressList.size()];
        for (int index = 0; index < mAddressList.size(); index++) {
            addresses[index] = (String) mAddressList.get(index).get(ADDRESS);

        }
        // One AddressInfo is built per history row, in the same order, all unselected. Check marks
        // are applied later by updateSelect.
        List<AddressInfo> infos = new ArrayList<AddressInfo>();
        for (int index = 0; index < mAddressList.size(); index++) {
            AddressInfo info = new AddressInfo();
            info.name = addresses[index];
            info.selected = false;
            infos.add(info);
        }

        mAdapter = new MailAddressAdapter(this, infos);
        mListView.setAdapter(mAdapter);

        Message msg1 = new Message();
        msg1.what = UPDATE_LIST_ALL;
        updateListHandler.sendMessage(msg1);
    }

    /**
     * Unselects a history row. When name is null, the address is read from the row at position.
     * Every selection entry with that address is removed, but the field is rebuilt only when
     * position is a valid row.
     */
    private void removeAddress(int position, String name) {
        String address = name;

        if (address == null) {
            address = (String) mAddressList.get(position).get(ADDRESS);
        }
        for (int index = 0; index < mSelectList.size(); index++) {
            String mName = (String) mSelectList.get(index).get(ADDRESS);
            if (address != null && address.equals(mName)) {
                mSelectList.remove(index);
            }
        }
        if (position < mAddressList.size()) {
            AddressInfo info = (AddressInfo) mAdapter.getItem(position);
            info.name = (String) mAddressList.get(position).get(ADDRESS);
            info.selected = false;
            mAdapter.notifyDataSetChanged();
            Message msg1 = new Message();
            msg1.what = UPDATE_EDIT_TEXT;
            updateListHandler.sendMessage(msg1);
        }
    }

    /**
     * Appends the row's address as a picked entry (INPUT 0) to the end of the selection, marks the
     * row, and queues a rebuild of the field.
     */
    private void selectAddress(int position) {
        String address = (String) mAddressList.get(position).get(ADDRESS);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ADDRESS, address);
        map.put(INPUT, 0);
        mSelectList.add(map);

        AddressInfo info = (AddressInfo) mAdapter.getItem(position);
        info.name = (String) mAddressList.get(position).get(ADDRESS);
        info.selected = true;
        mAdapter.notifyDataSetChanged();
        Message msg1 = new Message();
        msg1.what = UPDATE_EDIT_TEXT;
        updateListHandler.sendMessage(msg1);
    }

    /**
     * Adds a typed address finished by a separator. An identical typed entry is not added twice,
     * and an invalid address only shows the error tip.
     */
    private void inputAddress(String mail) {
        if (isEmail(mail)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(ADDRESS, mail);
            map.put(INPUT, 1);
            if (!mSelectList.contains(map)) {
                mSelectList.add(map);
                return;
            }
        } else {
            TipUtils.showTipInfoLong(this, getString(R.string.mail_err_address));
        }
    }

    /**
     * Keeps text typed after the last separator as a typed entry, so rebuilding the field does not
     * drop it.
     */
    private void keepTypedText(String tapped) {
        String text = mAddressText.getText().toString();
        // The last comma, semicolon or newline marks where the current typed fragment starts; -1
        // means the whole text is the fragment.
        int sep = Math.max(text.lastIndexOf(','), Math.max(text.lastIndexOf(';'), text.lastIndexOf('\n')));
        String typed = text.substring(sep + 1);
        // An empty fragment, or one equal to the tapped row, is not kept, so a tapped address is
        // added only as a picked entry.
        if (typed.length() == 0 || typed.equals(tapped)) {
            return;
        }
        for (int index = 0; index < mSelectList.size(); index++) {
            if (typed.equals(mSelectList.get(index).get(ADDRESS))) {
                return;
            }
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ADDRESS, typed);
        map.put(INPUT, 1);
        mSelectList.add(map);
    }

    /**
     * Rebuilding goes through setText and append, so the TextWatcher sees these insertions as
     * well.
     */
    private void updateText() {
        mAddressText.setText("");
        for (int i = 0; i < mSelectList.size(); i++) {
            String mName = (String) mSelectList.get(i).get(ADDRESS);
            int isInput = (Integer) mSelectList.get(i).get(INPUT);
            SpannableString spanText;
            // Commas go only between entries, so the last address has no trailing separator.
            if (i == mSelectList.size() - 1) {
                spanText = new SpannableString(mName);
            } else {
                spanText = new SpannableString(mName + ",");
            }

            // Only picked entries are underlined, and the span covers the address but not its
            // comma.
            if (isInput == 0) {
                spanText.setSpan(new UnderlineSpan(), 0, mName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mAddressText.append(spanText);
        }
    }

    private int getStartSelectionPos(String mEditText, int mid) {
        int start = -1;
        for (int i = mid - 1; i >= 0; i--) {
            if (mEditText.charAt(i) == ',' && (i != mid - 1)) {
                start = i;
                break;
            }
        }
        return start;
    }

    /**
     * Scans forward from mid - 1, ignoring that position, and returns the first comma index. It
     * returns 0 when there is none, and callers treat 0 as "use the cursor".
     */
    private int getEndSelectionPos(String mEditText, int mid) {
        int end = 0;
        for (int i = mid - 1; i < mEditText.length(); i++) {
            if (mEditText.charAt(i) == ',' && (i != mid - 1)) {
                end = i;
                break;
            }
        }
        return end;
    }

    public static boolean isEmail(String strEmail) {
        String temp[];
        boolean result = false;
        String mailAddress[] = strEmail.split("@");
        // split drops trailing empty strings, so "a@" gives one part and fails this length test.
        if (mailAddress.length == 2 && mailAddress[1].contains(".")) {
            temp = mailAddress[1].split("\\.");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains(" ")) {
                    return result;
                }
            }
            result = true;

        }

        return result;
    }

    /**
     * Adapts the AddressInfo list to rows. The positions match mAddressList because both lists are
     * built in one pass over the same history.
     */
    public class MailAddressAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<AddressInfo> mItems;

        public MailAddressAdapter(Context context, List<AddressInfo> listItems) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mItems = listItems;
        }

        public void setListItems(List<AddressInfo> listItems) {
            mItems = listItems;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused as ListItemView, and every call resets the name and the check
         * mark from the current AddressInfo.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressInfo info = (AddressInfo) getItem(position);

            if (convertView == null) {
                convertView = new ListItemView(mContext);
            }

            ListItemView view = (ListItemView) convertView;
            view.setInfo(info, position);

            return convertView;
        }

        private class ListItemView extends LinearLayout {
            private TextView mName;
            private ImageView mSelect;
            @SuppressWarnings("unused")
            private int mIndex;

            public ListItemView(Context context) {
                super(context);

                mInflater.inflate(R.layout.mail_address_item, this, true);

                mName = (TextView) findViewById(R.id.mail_address_list_name);
                mSelect = (ImageView) findViewById(R.id.mail_address_list_select);

            }

            public void setInfo(AddressInfo info, int index) {
                mIndex = index;

                mName.setText(info.name);

                // INVISIBLE rather than GONE keeps the row layout fixed. The item click handler
                // reads this visibility through isShown.
                if (info.selected) {
                    mSelect.setVisibility(View.VISIBLE);
                } else {
                    mSelect.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Marks every history row whose address appears in the selection, then rebuilds the field.
     * When the selection is empty, the field is left untouched.
     */
    private void updateSelect() {
        AddressInfo info;
        long size = mSelectList.size();
        if (size != 0) {
            for (int index = 0; index < size; index++) {
                int i = 0;
                while (i < mAddressList.size()) {
                    // The selection entry is matched to the first history row with the same
                    // address. A preset address that is absent from the history marks no row.
                    if (mSelectList.get(index).get(ADDRESS).equals(mAddressList.get(i).get(ADDRESS))) {
                        int position = i;
                        info = (AddressInfo) mAdapter.getItem(position);
                        info.name = (String) mAddressList.get(position).get(ADDRESS);
                        info.selected = true;
                        mAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        i++;
                    }
                }

            }
            updateText();
        }

    }

    /**
     * Display state for one row: the address text and whether its check mark is shown.
     */
    public class AddressInfo {
        String name;
        boolean selected;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // address is the primary key, so each address has one row. time defaults to the local
            // datetime when an insert omits it.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ADDRESS + " text primary key,"
                    + TIME + " timestamp default (datetime('now', 'localtime')));";
            Log.i("createDB=", sql);
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
