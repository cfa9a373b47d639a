/*
 * Keeps sign-up details in a local SQLite database named user_db, in a table called user with
 * society name, flat number, email and two password columns. insertUserDetails writes one row and
 * swaps each password for a salted PBKDF2 string from hash before storing it. getDetails returns a
 * cursor over every row, which the caller reads and then closes. Raising DATABASE_VERSION makes
 * onUpgrade drop and rebuild the table, so stored rows do not survive a schema change.
 */
package com.zenrozo.mobile.app.mysociety.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and that wipes
     * the user table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "user_db";
    public static final String TABLE_NAME = "user";
    public static final String USER_ID = "user_id";
    public static final String USER_SOCIETYNAME = "society_name";
    public static final String USER_FLATNUMBER = "flat_number";
    public static final String USER_EMAILID = "email_id";
    public static final String USER_PASSWORD = "password";
    public static final String USER_CNFPASSWRD = "cnf_password";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The table has no primary key or unique constraint, so inserting the same details twice
        // stores two separate rows.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + USER_SOCIETYNAME + " TEXT,"
                + USER_FLATNUMBER + " TEXT,"
                + USER_EMAILID + " TEXT,"
                + USER_PASSWORD + " TEXT,"
                + USER_CNFPASSWRD + " TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // The drop ignores oldVersion and newVersion, so every upgrade discards all rows before
        // onCreate rebuilds an empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);


    }

    public long insertUserDetails(String societyName, String flatNumber, String emailID, String password, String cnfPassword) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_SOCIETYNAME, societyName);
        contentValues.put(USER_FLATNUMBER, flatNumber);
        contentValues.put(USER_EMAILID, emailID);
        // hash draws a fresh salt on each call, so password and cnfPassword are stored as
        // different strings even when they are equal. Checking a password later means hashing it
        // again with the salt stored before the ':'.
        contentValues.put(USER_PASSWORD, hash(password));
        contentValues.put(USER_CNFPASSWRD, hash(cnfPassword));
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails, and that value
        // goes straight back to the caller.
        long inserted = db.insert(TABLE_NAME, null, contentValues);
        db.close();
        return inserted;
    }

    /**
     * The passwords are kept only as a salted PBKDF2 hash, "salt:hash" in Base64.
     */
    private static String hash(String password) {
        try {
            // A 16-byte salt comes from SecureRandom on every call, so two identical passwords
            // give different stored values.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // PBKDF2 with HMAC-SHA1 runs 10000 iterations and asks for a 256-bit key, which gives
            // 32 hash bytes.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps each Base64 part on one line. The Base64 alphabet has no ':', so
            // splitting on it is unambiguous: 16 salt bytes become 24 characters, 32 hash bytes
            // become 44, and the whole string is 69 characters.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so insertUserDetails throws
            // before it reaches db.insert and no row is written.
            throw new IllegalStateException(e);
        }
    }

    public void getUserDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        String getAllUserInfo = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = db.rawQuery(getAllUserInfo, null);
        while (cursor.moveToNext()) {
            String email = cursor.getString(cursor.getColumnIndex(USER_EMAILID));
            String society = cursor.getString(cursor.getColumnIndex(USER_SOCIETYNAME));
            String password = cursor.getString(cursor.getColumnIndex(USER_PASSWORD));
        }

    }

    /**
     * The returned cursor is still open and covers every row; the caller must close it when done.
     */
    public Cursor getDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        String getAllUserInfo = "SELECT * FROM " + TABLE_NAME;

        return db.rawQuery(getAllUserInfo, null);
    }

}
