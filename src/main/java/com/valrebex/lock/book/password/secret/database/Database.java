/*
 * Keeps the diary app's local SQLite store in five tables: diaries, a trash table with the same
 * leading ten columns, photo and audio tables whose rows carry a diary id, and reminders. Callers
 * get one shared helper from getInstance, which also records the Context that moveToTrashAndApp
 * later reads; the static delete methods reach the database through that shared helper. Most
 * readers map columns 0 to 9 of a diary or trash row into a Diary by position. They then run one
 * photo query and one audio query per row, keyed by that row's id. Writers replace a diary's media
 * by deleting every photo and audio row for its id and inserting the current lists again.
 * getAllAppID and getAllTrashID publish the id lists used for backup into static fields of
 * RestoreDataFromDrive.
 */
package com.valrebex.lock.book.password.secret.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valrebex.lock.book.password.secret.activity.YearDiaryActivity;
import com.valrebex.lock.book.password.secret.backuprestore.RestoreDataFromDrive;
import com.valrebex.lock.book.password.secret.database.model.Audio;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.database.model.Reminder;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Database extends SQLiteOpenHelper {

    private static final String TAG = "Database";
    /**
     * Media rows point at ids from this table or from the trash table. Moving a diary between the
     * two keeps its id, so its media rows stay attached under either table.
     */
    public static final String TABLE_NAME_DIARY = "tbl_Diary";
    private static final String TABLE_NAME_PHOTO = "tbl_Photo";
    public static final String TABLE_NAME_AUDIO = "tbl_Audio";
    /**
     * Trash rows have the first ten diary columns in the same order but no isSynced or isFree.
     * Only code that writes just those ten columns, such as insertBackupDiary, can insert here.
     */
    public static final String TABLE_NAME_TRASH = "tbl_Trash";
    public static final String TABLE_NAME_REMINDER = "tbl_Reminder";
    /**
     * Raising this number runs onUpgrade on every existing install. Most steps there match one
     * exact old version, so a new version needs its own branch.
     */
    private static final int DATABASE_VERSION = 20;
    private static final String DATABASE_NAME = "DiaryWithLock.db";
    /**
     * Set only by getInstance. deletePhotoByPhotoId and deleteDrawDetails are static and go
     * through this field, so getInstance must have run first or they throw NullPointerException.
     */
    private static Database helper = null;
    /**
     * Overwritten on every getInstance call, so it holds the Context of the latest caller, not the
     * first. moveToTrashAndApp reads it for its network and preference checks.
     */
    private static Context mContext;

    /**
     * Building an instance here gives a separate helper over the same file. It does not set helper
     * or mContext.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call only. Later calls return that same object whatever
     * Context they pass.
     */
    public static Database getInstance(Context context) {
        if (helper == null) {
            helper = new Database(context);
        }
        // Runs after the null check, so mContext is refreshed on every call and not just the one
        // that built the helper.
        mContext = context;
        return helper;
    }

    /**
     * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade also calls it
     * first. Every statement uses IF NOT EXISTS, so running it a second time leaves existing
     * tables and their rows alone.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: readers fetch fields by position, from 0 for id through 9 for
        // color, with isSynced at 10 and isFree at 11 (isDiaryFree reads index 11). is_delete
        // defaults to 1, the value readers filter on for a live diary. moveToTrashAndApp sets 0 on
        // the copy it writes to trash.
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME_DIARY + " (id INTEGER PRIMARY KEY  NOT NULL ," +
                " date_second INTEGER NOT NULL ," +
                " title TEXT," +
                " content TEXT," +
                " feeling INTEGER," +
                " time_second INTEGER," +
                " font TEXT," +
                "is_delete INTEGER DEFAULT 1, is_favourite INTEGER DEFAULT 0, color INTEGER DEFAULT 0," +
                "isSynced INTEGER DEFAULT 0,isFree INTEGER DEFAULT 0)"); //table_name = Diary
        // id_photo holds the owning diary's id, not a photo id. The same value serves whether the
        // diary currently sits in the diary table or the trash table.
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME_PHOTO
                + " (id INTEGER PRIMARY KEY NOT NULL , id_photo INTEGER NOT NULL ," +
                " url TEXT\n" +
                ",FOREIGN KEY (id_photo) REFERENCES " + TABLE_NAME_DIARY + "(id)\n" + ")"); //table_name = Photo
        // id_audio follows the same rule as id_photo: it holds the owning diary's id, and every
        // audio query and delete below matches on it.
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME_AUDIO
                + " (id INTEGER PRIMARY KEY NOT NULL , id_audio INTEGER NOT NULL ," +
                " url TEXT\n" +
                ",FOREIGN KEY (id_audio) REFERENCES " + TABLE_NAME_DIARY + "(id)\n" + ")"); //table_name = Audio
        // Shares the diary table's first ten columns in the same order, so the position-based
        // readers and insertBackupDiary work on both tables without change.
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME_TRASH + " (id INTEGER PRIMARY KEY NOT NULL," +
                "date_second INTEGER NOT NULL," +
                "title TEXT," +
                "content TEXT," +
                "feeling INTEGER," +
                "time_second INTEGER," +
                "font TEXT,is_delete INTEGER DEFAULT 1," +
                "is_favourite INTEGER DEFAULT 0," +
                "color INTEGER DEFAULT 0 )"); //table_name = Trash
        // done is 0 when a reminder is added or rescheduled and 1 after updateCustomReminderDone.
        // Readers take the four columns by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_REMINDER + " (id INTEGER PRIMARY KEY NOT NULL, topic TEXT, time INTEGER, done INTEGER )");
    }

    /**
     * Creating missing tables first means any table absent from the old file exists before the
     * ALTER statements below add columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        if (newVersion > oldVersion) {
            // The first two branches match one exact old version. An install on 17 or 18 also
            // lacks isSynced and isFree, so the last branch covers 17 to 19.
            if (oldVersion == 17) {
                // ALTER TABLE ADD COLUMN appends each column at the end of the row, so the order
                // of these statements decides the positions the readers use.
                db.execSQL("ALTER TABLE " + TABLE_NAME_DIARY + " ADD COLUMN is_delete INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE " + TABLE_NAME_DIARY + " ADD COLUMN is_favourite INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME_DIARY + " ADD COLUMN color INTEGER DEFAULT 0");
            }
            if (oldVersion == 18) {
                db.execSQL("ALTER TABLE " + TABLE_NAME_TRASH + " ADD COLUMN is_favourite INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME_TRASH + " ADD COLUMN color INTEGER DEFAULT 0");
            }

            if (oldVersion >= 17) {
                db.execSQL("ALTER TABLE " + TABLE_NAME_DIARY + " ADD COLUMN isSynced INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME_DIARY + " ADD COLUMN isFree INTEGER DEFAULT 0");
            }
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PHOTO);
        }
    }

    /**
     * Writes is_favourite on the diary-table row with this id only; a copy in trash is not
     * touched. A value of 1 puts the row in the favourite filters and counts, which test
     * is_favourite = 1.
     */
    public void addFavourite(long id_diary, int is_favourite) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favourite", is_favourite);
        database.update(TABLE_NAME_DIARY, contentValues, "id =?", new String[]{id_diary + ""});
    }

    /**
     * Returns the url of each photo row whose id_photo equals this diary id, in the order SQLite
     * returns them. The list is empty when the diary has no photos.
     */
    public ArrayList<String> getDeleteDiaryImageUrl(long id) {
        ArrayList<String> urls = new ArrayList<>();
        urls.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        // The long id is formatted straight into the SQL text. The same pattern appears in every
        // per-diary media query below.
        Cursor res = db.rawQuery(String.format(
                "select url from %s where id_photo=%s",
                TABLE_NAME_PHOTO,
                id
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    urls.add(res.getString(0));
                }
            }
        }
        if (res != null) {
            res.close();
        }

        return urls;
    }

    /*========= diary delete ================*/
    public ArrayList<String> getDeleteDiaryAudioUrl(long id) {
        ArrayList<String> urls = new ArrayList<>();
        urls.clear();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery(String.format(
                "select url from %s where id_audio=%s",
                TABLE_NAME_AUDIO,
                id
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    urls.add(res.getString(0));
                }
            }
        }
        if (res != null) {
            res.close();
        }

        return urls;
    }
    /*========= end Diary delete ================*/

    // Each diary's first photo is preceded by a header entry (type 0) carrying the diary's date.
    public ArrayList<Photo> getAllImages() {
        ArrayList<Photo> allImages = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Diaries arrive newest time_second first with their photos attached, so one diary's
        // photos are contiguous and a change in id_photo marks the start of the next diary.
        ArrayList<Diary> diaries = getAllDiarys(TABLE_NAME_DIARY);
        // Starts at 0, so a diary whose id is 0 never differs from it and its first photo gets no
        // header entry.
        long oldDiaryID = 0;
        boolean isFirstImage = false;
        for (int i = 0; i < diaries.size(); i++) {
            for (int j = 0; j < diaries.get(i).photos.size(); j++) {
                Photo photo;
                // Example: diary 5 with photos a and b, then diary 9 with photo c, gives
                // header(5), a, b, header(9), c. Each header is followed at once by its first
                // photo, added again as a detail entry below.
                if (oldDiaryID != diaries.get(i).photos.get(j).id_photo) {
                    oldDiaryID = diaries.get(i).photos.get(j).id_photo;
                    // The header passes the diary id first and the diary's date_second second.
                    // Detail entries pass the photo row id first and the diary id second.
                    photo = new Photo(diaries.get(i).photos.get(j).id_photo,
                            getDateSecondFromTimeStamp(diaries.get(i).photos.get(j).id_photo),
                            diaries.get(i).photos.get(j).url);
                    photo.setmType(0);
                    isFirstImage = true;
                } else {
                    photo = new Photo(diaries.get(i).photos.get(j).id, diaries.get(i).photos.get(j).id_photo, diaries.get(i).photos.get(j).url);
                    photo.setmType(1);
                }

                allImages.add(photo);

                // The header carries a date in place of a row id. The first photo is therefore
                // also added right after it as an ordinary type 1 entry; without this step each
                // diary's first image would exist only as its header.
                if (isFirstImage) {
                    Photo isFirstPhoto = new Photo(diaries.get(i).photos.get(j).id, diaries.get(i).photos.get(j).id_photo, diaries.get(i).photos.get(j).url);
                    isFirstPhoto.setmType(1);
                    allImages.add(isFirstPhoto);
                    isFirstImage = false;
                }
            }
        }
        return allImages;
    }

    /**
     * Reads date_second of the diary-table row with this id. moveToFirst is not checked, so an id
     * with no row makes getLong throw; getAllImages only passes ids of diaries it has just read
     * from that table.
     */
    private long getDateSecondFromTimeStamp(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select date_second from %s where id = %s",
                TABLE_NAME_DIARY, id
        ), null);
        res.moveToFirst();
        long dateSecond = res.getLong(0);
        res.close();
        return dateSecond;
    }

    /**
     * Returns every reminder in table order, taking id, topic, time and done from columns 0 to 3
     * by position. An empty table gives an empty list.
     */
    public ArrayList<Reminder> getAllCustomReminder() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectAll = "select * from " + TABLE_NAME_REMINDER;
        Cursor cursor = db.rawQuery(selectAll, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getLong(0));
                reminder.setmTopic(cursor.getString(1));
                reminder.setmTime(cursor.getLong(2));
                reminder.setmDone(cursor.getInt(3));

                reminders.add(reminder);
            }
        }
        cursor.close();
        return reminders;
    }

    /**
     * Stores topic and time with done cleared and lets SQLite assign the id. The returned value is
     * that new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long addCustomReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("topic", reminder.getmTopic());
        values.put("time", reminder.getmTime());
        values.put("done", 0);
        return db.insert(TABLE_NAME_REMINDER, null, values);
    }

    /**
     * Sets done to 1 on the reminder with this id. An unknown id updates nothing and reports
     * nothing.
     */
    public void updateCustomReminderDone(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("done", 1);
        db.update(TABLE_NAME_REMINDER, values, "id = ?", new String[]{id + ""});
    }

    /**
     * Rewrites time and topic and clears done, which returns the row to the state
     * addCustomReminder gives it. The result is the count of rows changed: 0 or 1, since id is the
     * primary key.
     */
    public int updateCustomReminderIntent(Reminder reminder, long reminderID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", reminder.getmTime());
        values.put("topic", reminder.getmTopic());
        values.put("done", 0);
        return db.update(TABLE_NAME_REMINDER, values, "id = ?", new String[]{reminderID + ""});
    }

    /**
     * Returns the count of rows deleted, which is 0 when no reminder has this id.
     */
    public int removeCustomReminder(long reminderID) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_REMINDER, "id = ? ", new String[]{Long.toString(reminderID)});
    }

    /**
     * Fills four counts in a fixed order that callers read by position: all diary rows, then
     * favourites (is_favourite = 1), then coloured rows (color != 0), then all trash rows. The
     * diary-table counts include rows with any is_delete value. Each count is the size of a full
     * select, so every matching row is read just to be counted.
     */
    public ArrayList<Integer> getCounts() {
        ArrayList<Integer> counts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_DIARY, null);
        counts.add(res.getCount());
        res.close();
        res = db.rawQuery("select * from " + TABLE_NAME_DIARY + " where is_favourite = 1", null);
        counts.add(res.getCount());
        res.close();
        res = db.rawQuery("select * from " + TABLE_NAME_DIARY + " where color != 0", null);
        counts.add(res.getCount());
        res.close();
        res = db.rawQuery("select * from " + TABLE_NAME_TRASH, null);
        counts.add(res.getCount());
        res.close();

        return counts;
    }

    /**
     * Returns diaries whose date_second equals this value exactly and whose is_delete equals
     * isDelete, newest time_second first, each with its photos and audios attached. A date that
     * differs by any amount finds nothing.
     */
    public ArrayList<Diary> getDiarys(long date_second,int isDelete) {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where date_second=%s AND is_delete = %s order by time_second desc",
                TABLE_NAME_DIARY,
                date_second,isDelete
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    // Runs one photo query and one audio query per diary, both keyed by the diary
                    // id. insertDiary and updateDiary key these rows the same way.
                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    // Both media cursors are closed before the outer loop advances, so only the
                    // outer cursor stays open across rows.
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }

    // Reads diaries oldest first, but only when there are at most 20 of them.
    public ArrayList<Diary> getFirstFiveDiaries() {
        ArrayList<Diary> arrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s order by time_second asc",
                TABLE_NAME_DIARY
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                // With more than 20 rows the bound fails at once and the list stays empty. With 20
                // or fewer, every row is read, not only five. moveToNext runs once per pass, so
                // pass i reads row i.
                for (int i = 0; i < res.getCount() && res.getCount() <= 20; i++) {
                    res.moveToNext();
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);


                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return arrayList;
    }

    /**
     * tableName goes into the SQL as given and may be the diary or the trash table, since both
     * share the first ten columns. Media is looked up in the photo and audio tables by id either
     * way. Rows come newest time_second first.
     */
    public ArrayList<Diary> getAllDiarys(String tableName) {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s order by time_second desc",
                tableName
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }

    /**
     * filter selects the rows: 1 means all diaries, 2 means favourites only, and any other value
     * means diaries whose color is not 0. The same filters are used for the counts in getCounts.
     */
    public ArrayList<Diary> getFilteresDiaries(int filter) {
        ArrayList<Diary> arrayList = new ArrayList<>();
        Cursor res;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only 1 and 2 are tested. Example: filter 0 or 3 both fall through to the color query and
        // return the coloured diaries.
        if (filter == 1) {
            res = db.rawQuery("select * from " + TABLE_NAME_DIARY + " order by time_second desc", null);
        } else if (filter == 2) {
            res = db.rawQuery("select * from " + TABLE_NAME_DIARY + " where is_favourite = 1 order by time_second desc", null);
        } else {
            res = db.rawQuery("select * from " + TABLE_NAME_DIARY + " where color != 0  order by time_second desc", null);
        }

        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                    // Logs each returned id at error level, once per row.
                    Log.e(TAG, "getFilteresDiaries: " + diary.id);
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return arrayList;
    }

    /**
     * source 0 reads the trash table and any other value reads the diary table. Media is looked up
     * by id in both cases.
     */
    public ArrayList<Diary> getAllDiarysForSearchTrash(int source) {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s order by time_second desc",
                source == 0 ? TABLE_NAME_TRASH : TABLE_NAME_DIARY
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }

    /**
     * Writes a new diary-table row with the caller's id, the given dateSecond and the isSynced
     * flag. isFree is not written, so it takes its default 0. Returns the value from
     * SQLiteDatabase.insert, which is -1 when the insert fails, for instance when a row with this
     * id already exists.
     */
    @SuppressLint("StaticFieldLeak")
    public long insertDiary(long dateSecond, Diary diary, int isSynced) {
        // Logs the current time in milliseconds at error level on every call.
        Log.e(TAG, "insertDiary: ==>> " + Calendar.getInstance().getTimeInMillis());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", diary.id);
        values.put("date_second", dateSecond);
        values.put("title", diary.title);
        values.put("content", diary.content);
        values.put("feeling", diary.feeling);
        values.put("time_second", diary.time);
        values.put("font", diary.font);
        values.put("is_delete", diary.is_delete);
        values.put("is_favourite", diary.is_favourite);
        values.put("color", diary.color);
        values.put("isSynced", isSynced);
        // date_second comes from dateSecond, not from diary.date_second.
        long id = db.insert(TABLE_NAME_DIARY, null, values);


        // A null or empty list adds no rows. Media rows are keyed by diary.id, the same id the
        // main row is given, and they are written whatever the main insert returned.
        if (diary.photos != null && diary.photos.size() > 0) {
            for (Photo photo : diary.photos) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("id_photo", diary.id);
                photoValues.put("url", photo.url);
                db.insert(TABLE_NAME_PHOTO, null, photoValues);
            }
        }

        if (diary.audios != null && diary.audios.size() > 0) {
            for (Audio audio : diary.audios) {
                ContentValues audioValues = new ContentValues();
                audioValues.put("id_audio", diary.id);
                audioValues.put("url", audio.url);
                db.insert(TABLE_NAME_AUDIO, null, audioValues);
            }
        }

        return id;

    }

    /**
     * Copies a diary into tableName with its own id and date_second. It writes only the ten
     * columns the diary and trash tables share, so it works for either; in the diary table
     * isSynced and isFree keep their defaults of 0. Media rows are added for each attached item
     * under diary.id without removing any already there, so a diary whose media rows exist gets a
     * second set.
     */
    public void insertBackupDiary(Diary diary, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", diary.id);
        values.put("date_second", diary.date_second);
        values.put("title", diary.title);
        values.put("content", diary.content);
        values.put("feeling", diary.feeling);
        values.put("time_second", diary.time);
        values.put("font", diary.font);
        values.put("is_delete", diary.is_delete);
        values.put("is_favourite", diary.is_favourite);
        values.put("color", diary.color);
        db.insert(tableName, null, values);


        if (diary.photos != null && diary.photos.size() > 0) {
            for (Photo photo : diary.photos) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("id_photo", diary.id);
                photoValues.put("url", photo.url);
                db.insert(TABLE_NAME_PHOTO, null, photoValues);
            }
        }

        if (diary.audios != null && diary.audios.size() > 0) {
            for (Audio audio : diary.audios) {
                ContentValues audioValues = new ContentValues();
                audioValues.put("id_audio", diary.id);
                audioValues.put("url", audio.url);
                db.insert(TABLE_NAME_AUDIO, null, audioValues);
            }
        }
    }

    /**
     * Performs the same writes as insertBackupDiary: the ten shared columns into tableName and one
     * media row per attached item under diary.id. Nothing is returned, so a failed insert goes
     * unreported to the caller.
     */
    public void insertLocalDeleteDiary(Diary diary, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", diary.id);
        values.put("date_second", diary.date_second);
        values.put("title", diary.title);
        values.put("content", diary.content);
        values.put("feeling", diary.feeling);
        values.put("time_second", diary.time);
        values.put("font", diary.font);
        values.put("is_delete", diary.is_delete);
        values.put("is_favourite", diary.is_favourite);
        values.put("color", diary.color);
        db.insert(tableName, null, values);


        if (diary.photos != null && diary.photos.size() > 0) {
            for (Photo photo : diary.photos) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("id_photo", diary.id);
                photoValues.put("url", photo.url);
                db.insert(TABLE_NAME_PHOTO, null, photoValues);
            }
        }

        if (diary.audios != null && diary.audios.size() > 0) {
            for (Audio audio : diary.audios) {
                ContentValues audioValues = new ContentValues();
                audioValues.put("id_audio", diary.id);
                audioValues.put("url", audio.url);
                db.insert(TABLE_NAME_AUDIO, null, audioValues);
            }
        }
    }

    /**
     * Changes the url only on photo rows for this diary whose url equals oldUrl, so the diary's
     * other photos keep theirs. If the same url is stored twice for the diary, both rows change.
     */
    public void updateNewImagePath(long photoId, String oldUrl, String newUrl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", newUrl);
        db.update(TABLE_NAME_PHOTO, contentValues, "id_photo = ? AND url = ?", new String[]{photoId + "", oldUrl});
    }

    /**
     * timeStamp is the diary id, used in the where clause and as the media key. date_second is not
     * written, so the diary keeps its day, and is_delete is forced to 1 whatever diary.is_delete
     * holds. The result counts changed diary-table rows only (0 or 1), not media rows.
     */
    public int updateDiary(long timeStamp, Diary diary, int isSynced) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", diary.title);
        values.put("content", diary.content);
        values.put("feeling", diary.feeling);
        values.put("time_second", diary.time);
        values.put("font", diary.font);
        values.put("is_delete", 1);
        values.put("is_favourite", diary.is_favourite);
        values.put("color", diary.color);
        values.put("isSynced", isSynced);

        int rowsAffected = db.update(TABLE_NAME_DIARY, values, "id =?", new String[]{timeStamp + ""});

        // Media is replaced, not merged: every photo and audio row for this id is removed, then
        // the current lists are inserted. Photo and audio row ids therefore change on each update,
        // and an empty list leaves the diary with no media. deletePhotoByPhotoId is static and
        // goes through helper, so getInstance must have run.
        deletePhotoByPhotoId(timeStamp);
        deleteAudioByAudioId(timeStamp);
        if (diary.photos != null && diary.photos.size() > 0) {
            for (Photo photo : diary.photos) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("id_photo", timeStamp);
                photoValues.put("url", photo.url);
                db.insert(TABLE_NAME_PHOTO, null, photoValues);
            }
        }

        if (diary.audios != null && diary.audios.size() > 0) {
            for (Audio audio : diary.audios) {
                ContentValues audioValues = new ContentValues();
                audioValues.put("id_audio", timeStamp);
                audioValues.put("url", audio.url);
                db.insert(TABLE_NAME_AUDIO, null, audioValues);
            }
        }

        return rowsAffected;
    }

    /**
     * Rewrites the nine non-key shared columns of the row with diary.id in tableName. It keeps
     * diary.is_delete instead of forcing it, and leaves date_second and any isSynced value as
     * stored. Media is replaced for that id as in updateDiary.
     */
    public void updateBackupDiary(Diary diary, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", diary.title);
        values.put("content", diary.content);
        values.put("feeling", diary.feeling);
        values.put("time_second", diary.time);
        values.put("font", diary.font);
        values.put("is_delete", diary.is_delete);
        values.put("is_favourite", diary.is_favourite);
        values.put("color", diary.color);

        db.update(tableName, values, "id =?", new String[]{diary.id + ""});

        deletePhotoByPhotoId(diary.id);
        deleteAudioByAudioId(diary.id);
        if (diary.photos != null && diary.photos.size() > 0) {
            for (Photo photo : diary.photos) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("id_photo", diary.id);
                photoValues.put("url", photo.url);
                db.insert(TABLE_NAME_PHOTO, null, photoValues);
            }
        }

        if (diary.audios != null && diary.audios.size() > 0) {
            for (Audio audio : diary.audios) {
                ContentValues audioValues = new ContentValues();
                audioValues.put("id_audio", diary.id);
                audioValues.put("url", audio.url);
                db.insert(TABLE_NAME_AUDIO, null, audioValues);
            }
        }
    }

    /**
     * isFromTrash 0 moves a diary-table row to trash with is_delete set to 0; any other value
     * moves a trash row back with is_delete set to 1. The copy into the other table runs only when
     * the network is up, the user_id preference is not empty and is_ads_removed is true. The
     * delete from the source table runs regardless of those checks.
     */
    public void moveToTrashAndApp(long diary_id, int isFromTrash) {
        if (isFromTrash == 0) {
            String query = "select * from " + TABLE_NAME_DIARY + " where id=" + diary_id;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Diary diary = new Diary();
                diary.id = cursor.getLong(0);
                diary.date_second = cursor.getLong(1);
                diary.title = cursor.getString(2);
                diary.content = cursor.getString(3);
                diary.feeling = cursor.getInt(4);
                diary.time = cursor.getLong(5);
                diary.font = cursor.getString(6);
                // The copy is marked 0 here instead of taking the stored value, which moves it out
                // of readers that filter on is_delete = 1.
                diary.is_delete = 0;
                diary.is_favourite = cursor.getInt(8);
                diary.color = cursor.getInt(9);

                // Reads mContext, the Context from the latest getInstance call. When any check
                // fails, no copy is written, but the row is still deleted below.
                if (NetworkManager.isInternetConnected(mContext) &&
                        !SharedPrefs.getString(mContext, "user_id", "").isEmpty() &&
                        SharedPrefs.getBoolean(mContext, "is_ads_removed")) {
                    insertBackupDiary(diary, TABLE_NAME_TRASH);
                }

                // Only the main row is removed. Photo and audio rows stay keyed by the same id,
                // and none are loaded into this Diary, so the copy above adds no new media rows.
                deleteDiaryFromTables(diary.id, TABLE_NAME_DIARY);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            String query = "select * from " + TABLE_NAME_TRASH + " where id=" + diary_id;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Diary diary = new Diary();
                diary.id = cursor.getLong(0);
                diary.date_second = cursor.getLong(1);
                diary.title = cursor.getString(2);
                diary.content = cursor.getString(3);
                diary.feeling = cursor.getInt(4);
                diary.time = cursor.getLong(5);
                diary.font = cursor.getString(6);
                // Restored rows become live again, so getDaysHaveDiary and getYearDiarys list them
                // once more.
                diary.is_delete = 1;
                diary.is_favourite = cursor.getInt(8);
                diary.color = cursor.getInt(9);

                if (NetworkManager.isInternetConnected(mContext) &&
                        !SharedPrefs.getString(mContext, "user_id", "").isEmpty() &&
                        SharedPrefs.getBoolean(mContext, "is_ads_removed")) {
                    insertBackupDiary(diary, TABLE_NAME_DIARY);
                }

                deleteDiaryFromTables(diary.id, TABLE_NAME_TRASH);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes only the main row from tableName. Photo and audio rows for the id remain.
     */
    private int deleteDiaryFromTables(long id_diary, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, "id = ? ", new String[]{Long.toString(id_diary)});
    }

    /**
     * Counts diary-table rows with isFree = 1. COUNT returns a single row, so count becomes its
     * value, or stays 0 if the cursor is empty.
     */
    public int getFreeCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String CountQuery = "SELECT COUNT (*) FROM " + TABLE_NAME_DIARY + " WHERE " + "isFree=?";
        Cursor cursor = db.rawQuery(CountQuery, new String[]{"1"});

        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        // Closes the helper's shared connection after reading. SQLiteOpenHelper opens it again on
        // the next get call, so the other methods keep working, but a SQLiteDatabase object
        // obtained before this call can no longer run queries.
        db.close();
        return count;
    }

    /**
     * Gives the same rows as getFilteresDiaries(2): diary-table favourites, newest time_second
     * first, each with its photos and audios.
     */
    public ArrayList<Diary> getAllFavouriteDiaries() {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where is_favourite = %s order by time_second desc",
                TABLE_NAME_DIARY, 1
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }

                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }
                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return arrayList;
    }

    /**
     * Rows with the default color 0 are left out, as in getCounts and getFilteresDiaries.
     */
    public ArrayList<Diary> getAllColoredDiaries() {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The color value 0 is formatted into the SQL text, giving the same condition getCounts
        // and getFilteresDiaries use.
        Cursor res = db.rawQuery(String.format(
                "select * from %s where color != %s order by time_second desc",
                TABLE_NAME_DIARY, 0
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }

                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }
                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return arrayList;
    }

    // Looks the diary up by its date; when several match, the last one read is returned.
    public Diary getAllDiarysById(long date_second) {
        Diary diary = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where date_second = %s",
                TABLE_NAME_DIARY, date_second
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                // Each pass builds a new Diary and loads its media, but only the one from the last
                // row is kept; earlier objects are dropped. Returns null when no diary has this
                // date_second.
                while (res.moveToNext()) {
                    diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }

                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return diary;
    }

    /**
     * Matches on the primary key, so at most one row is read. Returns null when none matches,
     * otherwise the diary with every photo and audio stored for that id.
     */
    public Diary getAllDiarysByIdAllImages(long id) {
        Diary diary = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where id = %s",
                TABLE_NAME_DIARY, id
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }

                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }
                }
            }
        }
        if (res != null) {
            res.close();
        }


        return diary;
    }

    /**
     * Returns a new Diary filled with only the photo and audio lists for this id; its other fields
     * keep the defaults Diary gives them. The result is never null, so empty lists mean the id has
     * no media.
     */
    public Diary getImagesAndAudioById(long id) {
        Diary diary = new Diary();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorPhoto = db.rawQuery(String.format(
                "select id, id_photo, url from %s where id_photo=%s",
                TABLE_NAME_PHOTO,
                id
        ), null);
        // Logs the number of photo rows found at error level; the audio count is logged the same
        // way below.
        Log.e(TAG, "getImagesAndAudioById: => " + cursorPhoto.getCount());
        if (cursorPhoto.getCount() > 0) {
            while (cursorPhoto.moveToNext()) {
                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
            }
        }
        Cursor cursorAudio = db.rawQuery(String.format(
                "select id, id_audio, url from %s where id_audio=%s",
                TABLE_NAME_AUDIO,
                id
        ), null);
        Log.e(TAG, "getImagesAndAudioById: => " + cursorAudio.getCount());
        if (cursorAudio.getCount() > 0) {
            while (cursorAudio.moveToNext()) {
                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
            }
        }
        cursorPhoto.close();
        cursorAudio.close();

        return diary;
    }

    /**
     * Reads column 11, which is isFree in the order onCreate declares. Returns 0 when no row has
     * this id; since id is the primary key, the loop runs at most once.
     */
    public int isDiaryFree(long diary_id) {
        int isDiaryFree = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where id=%s order by time_second desc",
                TABLE_NAME_DIARY, String.valueOf(diary_id)
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    isDiaryFree = res.getInt(11);
                }
            }
        }
        if (res != null)
            res.close();

        return isDiaryFree;
    }

    /**
     * Sets isFree to 1 for this diary, which adds it to getFreeCount. Returns the count of rows
     * changed.
     */
    public int setFreeDiaries(long id_diary) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isFree", 1);
        return db.update(TABLE_NAME_DIARY, contentValues, "id =?", new String[]{id_diary + ""});
    }

    /**
     * Sets isSynced to 1 so getNonSyncedDiaries no longer returns the row. insertDiary and
     * updateDiary instead set the flag from their isSynced argument.
     */
    public int updateDiaryAsSynced(long timeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isSynced", 1);
        return db.update(TABLE_NAME_DIARY, values, "id =?", new String[]{timeStamp + ""});
    }

    /**
     * Returns diary-table rows with isSynced = 0, newest time_second first, with their media. Rows
     * written by insertBackupDiary count here too, since they keep the default 0.
     */
    public ArrayList<Diary> getNonSyncedDiaries() {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where isSynced=%s order by time_second desc",
                TABLE_NAME_DIARY, "0"
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    Diary diary = new Diary();
                    diary.id = res.getLong(0);
                    diary.date_second = res.getLong(1);
                    diary.title = res.getString(2);
                    diary.content = res.getString(3);
                    diary.feeling = res.getInt(4);
                    diary.time = res.getLong(5);
                    diary.font = res.getString(6);
                    diary.is_delete = res.getInt(7);
                    diary.is_favourite = res.getInt(8);
                    diary.color = res.getInt(9);

                    Cursor cursorPhoto = db.rawQuery(String.format(
                            "select id, id_photo, url from %s where id_photo=%s",
                            TABLE_NAME_PHOTO,
                            diary.id
                    ), null);
                    if (cursorPhoto != null) {
                        while (cursorPhoto.moveToNext()) {
                            if (cursorPhoto.getCount() > 0) {
                                diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                            }
                        }
                    }

                    Cursor cursorAudio = db.rawQuery(String.format(
                            "select id, id_audio, url from %s where id_audio=%s",
                            TABLE_NAME_AUDIO,
                            diary.id
                    ), null);
                    if (cursorAudio != null) {
                        while (cursorAudio.moveToNext()) {
                            if (cursorAudio.getCount() > 0) {
                                diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                            }
                        }
                    }
                    if (cursorPhoto != null) {
                        cursorPhoto.close();
                    }
                    if (cursorAudio != null) {
                        cursorAudio.close();
                    }

                    arrayList.add(diary);
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }

    /*get All date for Backup*/
    public void getAllAppID() {
        ArrayList<Long> appDiaryIDs = new ArrayList<>();
        ArrayList<String> imageID = new ArrayList<>();
        ArrayList<String> audioID = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select id from " + TABLE_NAME_DIARY + " order by time_second desc";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                appDiaryIDs.add(cursor.getLong(0));
                Cursor cursorPhoto = db.rawQuery(String.format(
                        "select id, id_photo, url from %s where id_photo=%s",
                        TABLE_NAME_PHOTO,
                        cursor.getLong(0)
                ), null);
                if (cursorPhoto != null) {
                    while (cursorPhoto.moveToNext()) {
                        if (cursorPhoto.getCount() > 0) {
                            imageID.add(cursorPhoto.getString(0));
                        }
                    }
                }

                Cursor cursorAudio = db.rawQuery(String.format(
                        "select id, id_audio, url from %s where id_audio=%s",
                        TABLE_NAME_AUDIO,
                        cursor.getLong(0)
                ), null);
                if (cursorAudio != null) {
                    while (cursorAudio.moveToNext()) {
                        if (cursorAudio.getCount() > 0) {
                            audioID.add(cursorAudio.getString(0));
                        }
                    }
                }
                if (cursorPhoto != null) {
                    cursorPhoto.close();
                }
                if (cursorAudio != null) {
                    cursorAudio.close();
                }

            }
        }

        // The old lists are emptied before the fields are replaced, so any other holder of those
        // list objects sees them empty. The freshly built lists then take their place.
        RestoreDataFromDrive.allAppDiaryID.clear();
        RestoreDataFromDrive.allAppImagesURL.clear();
        RestoreDataFromDrive.allAppAudioURL.clear();

        RestoreDataFromDrive.allAppDiaryID = appDiaryIDs;
        RestoreDataFromDrive.allAppImagesURL = imageID;
        RestoreDataFromDrive.allAppAudioURL = audioID;

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Collects the same three lists as getAllAppID, but over the trash table. They go to the trash
     * fields of RestoreDataFromDrive, and media is matched by id in the shared photo and audio
     * tables.
     */
    public void getAllTrashID() {
        ArrayList<Long> appTrashDiaryIDs = new ArrayList<>();
        ArrayList<String> imageID = new ArrayList<>();
        ArrayList<String> audioID = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select id from " + TABLE_NAME_TRASH + " order by time_second desc";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                appTrashDiaryIDs.add(cursor.getLong(0));
                Cursor cursorPhoto = db.rawQuery(String.format(
                        "select id, id_photo, url from %s where id_photo=%s",
                        TABLE_NAME_PHOTO,
                        cursor.getLong(0)
                ), null);
                if (cursorPhoto != null) {
                    while (cursorPhoto.moveToNext()) {
                        if (cursorPhoto.getCount() > 0) {
                            imageID.add(cursorPhoto.getString(0));
                        }
                    }
                }

                Cursor cursorAudio = db.rawQuery(String.format(
                        "select id, id_audio, url from %s where id_audio=%s",
                        TABLE_NAME_AUDIO,
                        cursor.getLong(0)
                ), null);
                if (cursorAudio != null) {
                    while (cursorAudio.moveToNext()) {
                        if (cursorAudio.getCount() > 0) {
                            audioID.add(cursorAudio.getString(0));
                        }
                    }
                }
                if (cursorPhoto != null) {
                    cursorPhoto.close();
                }
                if (cursorAudio != null) {
                    cursorAudio.close();
                }

            }
        }

        RestoreDataFromDrive.allTrashDiaryID.clear();
        RestoreDataFromDrive.allTrashImagesURL.clear();
        RestoreDataFromDrive.allTrashAudioURL.clear();

        RestoreDataFromDrive.allTrashDiaryID = appTrashDiaryIDs;
        RestoreDataFromDrive.allTrashImagesURL = imageID;
        RestoreDataFromDrive.allTrashAudioURL = audioID;

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Static, so it reaches the database through helper, not through an instance. Removes every
     * photo row stored under this diary id and returns how many were removed.
     */
    public static int deletePhotoByPhotoId(long id_photo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(TABLE_NAME_PHOTO, "id_photo = ? ", new String[]{Long.toString(id_photo)});
    }


    /*
     * ============= audio =================
     */
    private int deleteAudioByAudioId(long id_Audio) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_AUDIO, "id_audio = ? ", new String[]{Long.toString(id_Audio)});
    }

    /**
     * drawId is bound as text against id_photo, so every photo row of the diary with that id is
     * removed. An SQLException from the delete is caught and printed, not thrown to the caller.
     */
    public static void deleteDrawDetails(String drawId) {
        SQLiteDatabase mSqLiteDatabase = helper.getWritableDatabase();

        try {
            mSqLiteDatabase.delete(TABLE_NAME_PHOTO,"id_photo = ? ", new String[]{drawId});
            Log.e("deleted","deleted");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row from tableName and then every photo and audio row for the id. The return
     * value counts only the audio rows removed, so 0 does not mean the diary row was missing.
     */
    public int deleteDiaryForever(long id_diary,String tableName) {
        SQLiteDatabase mSqLiteDatabase = this.getWritableDatabase();
        Log.e(TAG, "deleteDiaryForever: delete diary"+String.valueOf(new String[]{Long.toString(id_diary)}));
        Log.e(TAG, "deleteDiaryForever: delete diary id--->" + id_diary);
        Log.e(TAG, "deleteDiaryForever: delete tableName" + tableName);
        mSqLiteDatabase.delete(tableName, "id = ? ", new String[]{Long.toString(id_diary)});
        mSqLiteDatabase.delete(TABLE_NAME_PHOTO,"id_photo = ? ", new String[]{Long.toString(id_diary)});
        return mSqLiteDatabase.delete(TABLE_NAME_AUDIO, "id_audio = ? ", new String[]{Long.toString(id_diary)});
    }


    /**
     * Returns one CalendarDay per live diary (is_delete = 1), with duplicates when several diaries
     * share a date. new Date reads date_second as milliseconds since the epoch.
     */
    public ArrayList<CalendarDay> getDaysHaveDiary() {
        ArrayList<CalendarDay> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select date_second from %s where is_delete = %s",
                TABLE_NAME_DIARY, 1
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    arrayList.add(CalendarDay.from(new Date(res.getLong(0))));
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }


    /**
     * Reads every live diary, newest date_second first, and filters in Java. The row's year, as
     * given by Share.getOnlyYear of date_second, must equal year as text. A month from 1 to 12
     * also requires Share.getMonthName to equal YearDiaryActivity.months[month - 1]; any other
     * month value keeps the whole year.
     */
    public ArrayList<Diary> getYearDiarys(int year, int month) {
        ArrayList<Diary> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(String.format(
                "select * from %s where is_delete = %s order by date_second desc",
                TABLE_NAME_DIARY, 1
        ), null);
        if (res != null) {
            if (res.getCount() > 0) {
                while (res.moveToNext()) {
                    if (Share.getOnlyYear(res.getLong(1)).equals(String.valueOf(year))) {
                        // Accepts exactly 1 to 12, which keeps the index month - 1 in 0 to 11.
                        // Example: month 3 compares the row's month name against months[2].
                        if (month == 1 || month == 2 || month == 3 || month == 4 || month == 5 || month == 6 || month == 7 || month == 8 || month == 9 || month == 10 || month == 11 || month == 12) {

                            // A Diary is created for every row in the year, but it is added only
                            // when the month name matches.
                            Diary diary = new Diary();
                            if (Share.getMonthName(res.getLong(1)).equals(YearDiaryActivity.months[month - 1])) {
                                diary.id = res.getLong(0);
                                diary.date_second = res.getLong(1);
                                diary.title = res.getString(2);
                                diary.content = res.getString(3);
                                diary.feeling = res.getInt(4);
                                diary.time = res.getLong(5);
                                diary.font = res.getString(6);
                                diary.is_delete = res.getInt(7);
                                diary.is_favourite = res.getInt(8);
                                diary.color = res.getInt(9);

                                Cursor cursorPhoto = db.rawQuery(String.format(
                                        "select id, id_photo, url from %s where id_photo=%s",
                                        TABLE_NAME_PHOTO,
                                        diary.id
                                ), null);
                                if (cursorPhoto != null) {
                                    while (cursorPhoto.moveToNext()) {
                                        if (cursorPhoto.getCount() > 0) {
                                            diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                                        }
                                    }
                                }

                                Cursor cursorAudio = db.rawQuery(String.format(
                                        "select id, id_audio, url from %s where id_audio=%s",
                                        TABLE_NAME_AUDIO,
                                        diary.id
                                ), null);
                                if (cursorAudio != null) {
                                    while (cursorAudio.moveToNext()) {
                                        if (cursorAudio.getCount() > 0) {
                                            diary.audios.add(new Audio(cursorAudio.getLong(0), cursorAudio.getLong(1), cursorAudio.getString(2)));
                                        }
                                    }
                                }

                                if (cursorPhoto != null) {
                                    cursorPhoto.close();
                                }
                                if (cursorAudio != null) {
                                    cursorAudio.close();
                                }

                                arrayList.add(diary);
                            }
                        } else {
                            // Whole-year branch: photos are loaded but no audio query runs, so
                            // audios stay as new Diary left them.
                            Diary diary = new Diary();
                            diary.id = res.getLong(0);
                            diary.date_second = res.getLong(1);
                            diary.title = res.getString(2);
                            diary.content = res.getString(3);
                            diary.feeling = res.getInt(4);
                            diary.time = res.getLong(5);
                            diary.font = res.getString(6);
                            diary.is_delete = res.getInt(7);
                            diary.is_favourite = res.getInt(8);
                            diary.color = res.getInt(9);

                            Cursor cursorPhoto = db.rawQuery(String.format(
                                    "select id, id_photo, url from %s where id_photo=%s",
                                    TABLE_NAME_PHOTO,
                                    diary.id
                            ), null);
                            if (cursorPhoto != null) {
                                while (cursorPhoto.moveToNext()) {
                                    if (cursorPhoto.getCount() > 0) {
                                        diary.photos.add(new Photo(cursorPhoto.getLong(0), cursorPhoto.getLong(1), cursorPhoto.getString(2)));
                                    }
                                }
                            }
                            if (cursorPhoto != null) {
                                cursorPhoto.close();
                            }
                            arrayList.add(diary);
                        }
                    }
                }
            }
        }
        if (res != null) {
            res.close();
        }
        return arrayList;
    }


}
