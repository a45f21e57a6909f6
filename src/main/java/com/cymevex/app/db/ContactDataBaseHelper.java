/*
 * A SQLite helper for contact.db, whose Contact table holds contacts grouped by parent_id along
 * with a pending-sync marker in operate_type: 1 for added, 2 for updated, 3 for flagged for
 * delete, and 0 once syncSuccess has recorded a server id. getInstance creates the single helper
 * lazily, and the instance methods open the database through the static contactDB rather than
 * this, so getInstance must run before any of them. Additions and edits stamp the marker plus a
 * millisecond timestamp. Deletion starts as a flag and removes the row when syncSuccess sees type
 * 3. queryData and queryUnSync turn the rows of one parent into SortModel objects.
 */
package com.cymevex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landenia.app.cascade.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ContactDataBaseHelper
 * @Description: contact DB
 */
public class ContactDataBaseHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade below is empty, so raising this number changes no existing table.
     */
    private static final int VERSION = 1;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile ContactDataBaseHelper contactDB;

    private Context mContext;

    /**
     * Reassigned by each method before use; it holds no state between calls.
     */
    private SQLiteDatabase mContactData;

    private static final String DB_NAME = "contact.db";

    private static final String TABLE_NAME = "Contact";

    private static final String CONTACT_ID = "id";

    private static final String NAME = "name";

    private static final String OPERATE_TYPE = "operate_type";// Insert:1;update:2;
                                                              // delete:3

    private static final String NUMBER = "number";

    private static final String SERVER_ID = "server_id";

    private static final String TIMESTEMP = "timestemp";

    private static final String PARENT_ID = "parent_id";

    /**
     * AUTOINCREMENT makes SQLite keep this table's last id in sqlite_sequence, which revertSeq
     * resets.
     */
    private String sql = "CREATE TABLE IF NOT EXISTS Contact("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name varchar(20)," + "number varchar(20)," + "server_id int,"
            + "operate_type int," + "timestemp varchar(30)" + ","
            + "parent_id varchar(20)" + ")";

    private ContactDataBaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    private ContactDataBaseHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    /**
     * The context from the first call is the one kept; later calls return the same helper whatever
     * context they pass.
     */
    public static ContactDataBaseHelper getInstance(Context context) {
        if (contactDB == null) {
            synchronized (ContactDataBaseHelper.class) {
                if (contactDB == null) {
                    contactDB = new ContactDataBaseHelper(context);
                }
            }
        }
        return contactDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param name
     *            contact name
     * @param phone
     *            phone number
     * @param server_id
     *            server id
     * @param operateType
     *            operation, insert: 1;update: 2; delete: 3
     * @param timesTemp
     *            time stamp
     * @param parentId
     *            parent id
     */
    public void addContact(String name, String phone, int server_id,
            int operateType,
            String timesTemp, String parentId) {
        // Goes through contactDB, so the helper built by getInstance must exist.
        SQLiteDatabase contactData = contactDB.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(NUMBER, phone);
        values.put(OPERATE_TYPE, operateType);
        values.put(SERVER_ID, server_id);
        values.put(TIMESTEMP, timesTemp);
        values.put(PARENT_ID, parentId);
        // The return value is ignored, so callers get no new id; the id column is filled by
        // AUTOINCREMENT.
        contactData.insert(TABLE_NAME, null, values);
    }

    /**
     * A new local contact gets server_id -1, operate_type 1 and the current time in milliseconds
     * written as a decimal string.
     */
    public void addContact(String name, String phone, String parentId) {// initialize
        addContact(name, phone, -1, 1, "" + System.currentTimeMillis(),
                parentId);
    }

    /**
     * @param name
     * @param phone
     * @param id
     * @param server_id
     * @param operateType
     * @param timesTemp
     * @param parentId
     */
    public void UpdateContact(String name, String phone, int id, int server_id,
            int operateType, String timesTemp, String parentId) {
        mContactData = contactDB.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(NUMBER, phone);
        values.put(SERVER_ID, server_id);
        values.put(OPERATE_TYPE, operateType);
        values.put(TIMESTEMP, timesTemp);
        values.put(PARENT_ID, parentId);
        // The where clause is built from the int id, so it matches at most one row because id is
        // the primary key.
        mContactData.update(TABLE_NAME, values, CONTACT_ID + " = " + id, null);
    }

    public void UpdateContact(String name, String phone, int id,
            int server_id, String parentId) {
        // Marks the row as a pending update (2) and refreshes the timestamp.
        UpdateContact(name, phone, id, server_id, 2, "" + System.currentTimeMillis(), parentId);
    }

    public void syncSuccess(int id, int server_id) {
        mContactData = contactDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Reads the row's pending operation; the loop keeps the last value seen, and type stays -1
        // when no row has this id.
        Cursor cursor = mContactData.query(TABLE_NAME,
                new String[] { OPERATE_TYPE }, CONTACT_ID + " = " + id,
                null, null, null,
                null);
        int type = -1;
        while (cursor.moveToNext()) {
            type = cursor
                    .getInt(cursor.getColumnIndex(OPERATE_TYPE));
        }
        cursor.close();
        // A confirmed delete (3) removes the row locally. Any other type stores the server id and
        // sets operate_type to 0, which takes the row out of queryUnSync results.
        if (type == 3) {
            deleteContact(id);
        } else {
            values.put(SERVER_ID, server_id);
            values.put(OPERATE_TYPE, 0);
            mContactData.update(TABLE_NAME, values, CONTACT_ID + " = " + id,
                    null);
        }

    }

    /**
     * Soft delete: the row stays so that queryUnSync still reports it for syncing, while queryData
     * with contain3 false hides it.
     */
    public void setDeleteFlag(int id) {
        mContactData = contactDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OPERATE_TYPE, 3);
        mContactData.update(TABLE_NAME, values, CONTACT_ID + " = " + id,
                null);
    }

    /**
     * Returns the server_id of the row before it is removed, or -1 when no row has this id.
     */
    public int deleteContact(int id) {
        int server_id = -1;
        mContactData = contactDB.getWritableDatabase();
        Cursor cursor =
                mContactData.query(TABLE_NAME,
                        new String[] { SERVER_ID }, CONTACT_ID
                                + " = " + id, null,
                        null, null, null);
        while (cursor.moveToNext()) {
            server_id = cursor.getInt(cursor.getColumnIndex(SERVER_ID));
        }
        cursor.close();
        mContactData.delete(TABLE_NAME, CONTACT_ID + " = " + id, null);
        return server_id;
    }

    /**
     * contain3 true returns every row of the parent, including those flagged 3. parentId is joined
     * straight into the SQL text, not bound as an argument.
     */
    public List<SortModel> queryData(String parentId, Boolean contain3) {
        List<SortModel> list = new ArrayList<SortModel>();
        mContactData = contactDB.getReadableDatabase();
        Cursor cursor;
        if (contain3) {
            cursor = mContactData.query(TABLE_NAME, null, PARENT_ID
                    + "=" + parentId,
                    null, null, null, null);
        } else {
            cursor = mContactData.query(TABLE_NAME, null, OPERATE_TYPE
                    + "<>3 AND "
                    + PARENT_ID + "=" + parentId,
                    null, null, null, null);
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(NAME));
            String number = cursor.getString(cursor.getColumnIndex(NUMBER));
            int server_id = cursor.getInt(cursor.getColumnIndex(SERVER_ID));
            int operate_type = cursor
                    .getInt(cursor.getColumnIndex(OPERATE_TYPE));
            String timesTemp = cursor.getString(cursor
                    .getColumnIndex(TIMESTEMP));
            // parent_id is not copied into the model; only the six other columns are.
            SortModel sortModel = new SortModel();
            sortModel.setId(id);
            sortModel.setName(name);
            sortModel.setPhone(number);
            sortModel.setServ_id(server_id);
            sortModel.setOperate_type(operate_type);
            sortModel.setTimesTemp(timesTemp);
            list.add(sortModel);
        }
        cursor.close();
        return list;

    }

    /**
     * Selects every row whose operate_type is not 0: new, edited and delete-flagged contacts of
     * this parent.
     */
    public List<SortModel> queryUnSync(String parentId) {
        List<SortModel> list = new ArrayList<SortModel>();
        mContactData = contactDB.getReadableDatabase();
        Cursor cursor =
                mContactData.query(TABLE_NAME, null, OPERATE_TYPE
                        + "<>0 AND " + PARENT_ID + "="
                        + parentId, null,
                        null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(NAME));
            String number = cursor.getString(cursor.getColumnIndex(NUMBER));
            int server_id = cursor.getInt(cursor.getColumnIndex(SERVER_ID));
            int operate_type = cursor
                    .getInt(cursor.getColumnIndex(OPERATE_TYPE));
            String timesTemp = cursor.getString(cursor
                    .getColumnIndex(TIMESTEMP));
            SortModel sortModel = new SortModel();
            sortModel.setId(id);
            sortModel.setName(name);
            sortModel.setPhone(number);
            sortModel.setServ_id(server_id);
            sortModel.setOperate_type(operate_type);
            sortModel.setTimesTemp(timesTemp);
            list.add(sortModel);
        }
        cursor.close();
        return list;
    }

    /**
     * @Description: Clear the table data
     */
    public void clearFeedTable() {
        // DELETE empties the table but leaves the AUTOINCREMENT counter, hence the revertSeq call
        // that follows.
        String sql = "DELETE FROM Contact;";
        SQLiteDatabase db = contactDB.getWritableDatabase();
        db.execSQL(sql);
        revertSeq(); // Reset to Auto Increment
        // revertSeq has already closed the helper; a later getWritableDatabase or
        // getReadableDatabase call reopens it.
        contactDB.close();
    }

    /**
     * @Description: Reset Auto Increment
     */
    private void revertSeq() {
        // Setting seq to 0 in sqlite_sequence makes the next inserted contact get id 1.
        String sql = "update sqlite_sequence set seq=0 where name='Contact'";
        SQLiteDatabase db = contactDB.getWritableDatabase();
        db.execSQL(sql);
        contactDB.close();
    }

}
