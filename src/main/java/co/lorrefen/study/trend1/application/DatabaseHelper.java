/*
 * Stores video and PDF download records in a local SQLite database and looks them up for the
 * signed-in user. Two tables, video_master and pdf_master, share one column layout, so each video
 * method has a PDF twin that differs only in the table and model type. Adds and reads filter by
 * the current user id, fetched from AppManager on every call. Update and delete calls match on
 * downloadId or videoId alone, so they reach matching rows of every user. The add methods call the
 * matching details lookup first, which closes the database; each following step reopens it through
 * getWritableDatabase.
 */
package co.lorrefen.study.trend1.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.menu.VideoModel;
import co.lorrefen.study.trend1.sqlite.PDFModel;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLite";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, and onUpgrade
     * drops both tables, so every saved row is lost.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "study_db";
    private static final String VIDEO_TABLE_NAME = "video_master";
    private static final String PDF_TABLE_NAME = "pdf_master";
    /**
     * Both tables use the same column names, so each of these constants addresses either table.
     */
    private static final String ID = "id";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String VIDEO_ID = "videoId";
    private static final String IMAGE_URL = "imageURL";
    private static final String DOWNLOAD_ID = "downloadId";
    private static final String USER_ID = "userId";
    /**
     * Declared INTEGER but set to the string "1" and read back with getString; SQLite's integer
     * affinity stores "1" as the number 1, and getString returns "1".
     */
    private static final String DOWNLOADING_STATE = "downloading_state";

    /**
     * Kept only to build an AppManager, which supplies the current user id for user-filtered
     * queries.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet. An INTEGER PRIMARY KEY id is the rowid,
     * so SQLite assigns it on insert and the tables never set it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQL statement to create 'videos' table
        String createVideoTable = "CREATE TABLE " + VIDEO_TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY,"
                + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT,"
                + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT,"
                + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(createVideoTable);

        // SQL statement to create 'pdfs' table
        String createPdfTable = "CREATE TABLE " + PDF_TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY,"
                + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT,"
                + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT,"
                + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(createPdfTable);
    }

    /**
     * Ignores oldVersion and newVersion; any version change rebuilds both tables empty, with no
     * data migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older video table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        // Both drops must run before onCreate, or its CREATE TABLE statements would fail because
        // the tables exist.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PDF_TABLE_NAME);
        // Creating tables again
        onCreate(sqLiteDatabase);
    }


    /**
     * Inserts the video unless the current user already has a row with the same videoId. Returns 0
     * when skipped as a duplicate or when an exception is caught, -1 when SQLiteDatabase.insert
     * reports failure, and otherwise the new row id.
     */
    public long addVideo(VideoModel videoModel) {
        long insertId = 0;
        // The duplicate check uses the AppManager user id, while the stored USER_ID comes from the
        // model, so the two can differ.
        VideoModel video = getVideoDetails(videoModel.getVideoId());
        if (video == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, videoModel.getVideoTitle());
                values.put(VIDEO_ID, videoModel.getVideoId());
                values.put(IMAGE_URL, videoModel.getImageURL());
                values.put(DOWNLOAD_ID, videoModel.getDownloadId());
                values.put(USER_ID, videoModel.getUserId());
                values.put(DOWNLOADING_STATE, videoModel.getDownloadingState());
                insertId = db.insert(VIDEO_TABLE_NAME, null, values);
                // Without this mark, endTransaction in the finally block rolls the insert back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return insertId;
    }

    /**
     * Returns the current user's videos in ascending id order, which is insertion order for rowid
     * keys; returns an empty list when nothing matches.
     */
    public List<VideoModel> getAllVideos() {
        List<VideoModel> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + VIDEO_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";

        Cursor c = db.rawQuery(sql, new String[]{new AppManager(context).getUserId()});
        // moveToFirst returns false for an empty result, which skips the loop and leaves the list
        // empty.
        if (c != null && c.moveToFirst()) {
            do {
                VideoModel video = new VideoModel();
                video.setId(c.getInt(c.getColumnIndex(ID)));
                video.setVideoTitle(c.getString(c.getColumnIndex(VIDEO_TITLE)));
                video.setVideoId(c.getString(c.getColumnIndex(VIDEO_ID)));
                video.setImageURL(c.getString(c.getColumnIndex(IMAGE_URL)));
                video.setDownloadId(c.getString(c.getColumnIndex(DOWNLOAD_ID)));
                video.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                video.setDownloadingState(c.getString(c.getColumnIndex(DOWNLOADING_STATE)));
                list.add(video);
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();

        return list;
    }

    /**
     * Returns the first row matching both videoId and the current user id, or null when none
     * matches.
     */
    public VideoModel getVideoDetails(String videoId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(VIDEO_TABLE_NAME,
                null,
                VIDEO_ID + "=? and " + USER_ID + "=?",
                new String[]{videoId, new AppManager(context).getUserId()},
                null, null,
                null, null);
        VideoModel model = null;
        if (cursor != null && cursor.moveToFirst()) {
            model = new VideoModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            model.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            model.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            model.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            // USER_ID is not copied, so the returned model's user id stays at the VideoModel
            // default.
            model.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }
        if (cursor != null)
            cursor.close();
        // Closing here means the next call must reopen through getWritableDatabase, as addVideo
        // does after its lookup.
        db.close();
        return model;
    }

    /**
     * Same lookup as getVideoDetails, but keyed on downloadId for the current user; null when
     * nothing matches.
     */
    public VideoModel getVideoDetailByDownloadId(String downloadId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(VIDEO_TABLE_NAME,
                null,
                DOWNLOAD_ID + "=? and " + USER_ID + "=?",
                new String[]{downloadId, new AppManager(context).getUserId()},
                null, null,
                null, null);
        VideoModel model = null;
        if (cursor != null && cursor.moveToFirst()) {
            model = new VideoModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            model.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            model.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            model.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            model.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return model;
    }

    /**
     * Sets the state to 1 on every video row with this downloadId, for any user, and returns how
     * many rows changed (0 if none).
     */
    public int updateVideoDownloadingState(String downloadId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DOWNLOADING_STATE, "1");
        return db.update(VIDEO_TABLE_NAME, contentValues,
                "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Deletes rows by videoId for all users, not only the current one, and returns the count
     * removed.
     */
    public int removeVideo(String videoId) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = db.delete(VIDEO_TABLE_NAME,
                "videoId = ?",
                new String[]{String.valueOf(videoId)});

        return deleted;
    }

    /**
     * Passing a null where clause deletes every row in the video table, for every user.
     */
    public void clearVideoData(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(VIDEO_TABLE_NAME,null,null);
        db.close();
    }

    /**
     * Same flow and return values as addVideo, but checked and inserted against the PDF table.
     */
    public long addPdf(PDFModel videoModel) {
        long insertId = 0;
        PDFModel video = getPdfDetails(videoModel.getVideoId());
        if (video == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, videoModel.getVideoTitle());
                values.put(VIDEO_ID, videoModel.getVideoId());
                values.put(IMAGE_URL, videoModel.getImageURL());
                values.put(DOWNLOAD_ID, videoModel.getDownloadId());
                values.put(USER_ID, videoModel.getUserId());
                values.put(DOWNLOADING_STATE, videoModel.getDownloadingState());
                insertId = db.insert(PDF_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return insertId;
    }

    /**
     * Current user's PDF rows in ascending id order; an empty list when none match.
     */
    public List<PDFModel> getAllPdfs() {
        List<PDFModel> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + PDF_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";

        Cursor c = db.rawQuery(sql, new String[]{new AppManager(context).getUserId()});
        if (c != null && c.moveToFirst()) {
            do {
                PDFModel video = new PDFModel();
                video.setId(c.getInt(c.getColumnIndex(ID)));
                video.setVideoTitle(c.getString(c.getColumnIndex(VIDEO_TITLE)));
                video.setVideoId(c.getString(c.getColumnIndex(VIDEO_ID)));
                video.setImageURL(c.getString(c.getColumnIndex(IMAGE_URL)));
                video.setDownloadId(c.getString(c.getColumnIndex(DOWNLOAD_ID)));
                video.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                video.setDownloadingState(c.getString(c.getColumnIndex(DOWNLOADING_STATE)));
                list.add(video);
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();

        return list;
    }

    /**
     * First PDF row matching videoId and the current user, or null; like the video version, it
     * leaves USER_ID unset and closes the database.
     */
    public PDFModel getPdfDetails(String videoId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(PDF_TABLE_NAME,
                null,
                VIDEO_ID + "=? and " + USER_ID + "=?",
                new String[]{videoId, new AppManager(context).getUserId()},
                null, null,
                null, null);
        PDFModel model = null;
        if (cursor != null && cursor.moveToFirst()) {
            model = new PDFModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            model.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            model.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            model.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            model.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return model;
    }

    /**
     * PDF lookup by downloadId for the current user; null when no row matches.
     */
    public PDFModel getPdfDetailByDownloadId(String downloadId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(PDF_TABLE_NAME,
                null,
                DOWNLOAD_ID + "=? and " + USER_ID + "=?",
                new String[]{downloadId, new AppManager(context).getUserId()},
                null, null,
                null, null);
        PDFModel model = null;
        if (cursor != null && cursor.moveToFirst()) {
            model = new PDFModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            model.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            model.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            model.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            model.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return model;
    }

    /**
     * Marks every PDF row with this downloadId as state 1, across all users; returns the
     * changed-row count.
     */
    public int updatePdfDownloadingState(String downloadId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DOWNLOADING_STATE, "1");
        return db.update(PDF_TABLE_NAME, contentValues, "downloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Removes PDF rows with this videoId for every user and returns how many were deleted.
     */
    public int removePdf(String videoId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(PDF_TABLE_NAME,
                "videoId = ?",
                new String[]{String.valueOf(videoId)});
    }

    /**
     * Empties the PDF table for all users, then closes the database.
     */
    public void clearPdfData(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PDF_TABLE_NAME,null,null);
        db.close();
    }
}
