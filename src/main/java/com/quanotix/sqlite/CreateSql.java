/*
 * Manages a local SQLite database holding a usuario table of user id, email and password values.
 * The helper creates the table on first use and drops and recreates it on a version change, losing
 * its rows. Inserts, reads and counts open the database on each call, while DeleteData uses the
 * handle kept by abrir, so abrir must be called first.
 */
package com.quanotix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanotix.clases.User;

public class CreateSql extends SQLiteOpenHelper {

	private SQLiteDatabase bdThis;

	public CreateSql(Context ctx) {

		// Database version 1; raising it triggers onUpgrade.
		super(ctx, "MiBase", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "create table usuario"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_user text, email text,p text);";

		db.execSQL(query);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS usuario");
		onCreate(db);

	}

	/**
	 * Deletes every row of the named table; bdThis is null until abrir has run.
	 */
	public void DeleteData(String table) {
		bdThis.delete(table, null, null);
	}

	public void insertarReg(String id_user, String email, String pass) {
		ContentValues valores = new ContentValues();
		valores.put("email", email);
		valores.put("p", pass);
		valores.put("id_user", id_user);

		SQLiteDatabase db = getWritableDatabase();
		db.insert("usuario", null, valores);
	}

	/**
	 * Returns the first row only; the table must hold at least one row, which countRegistre can
	 * check, since the cursor is read without checking moveToFirst.
	 */
	public User leer() {

		String[] columnas = new String[] { "id_user", "email", "p" };
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("usuario", columnas, null, null, null, null, null,
				null);
		c.moveToFirst();
		int col_id_user = c.getColumnIndex("id_user");
		int col_email = c.getColumnIndex("email");
		int col_pass = c.getColumnIndex("p");
		User user = new User(c.getString(col_id_user), c.getString(col_email),
				c.getString(col_pass));
		c.close();
		return user;

	}

	/**
	 * Counts rows by fetching every email into a cursor.
	 */
	public int countRegistre() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT email FROM usuario", null);
		int total = c.getCount();
		c.close();
		return total;
	}

	public void abrir() {

		bdThis = getWritableDatabase();
	}

	public void cerrar() {
		close();

	}

}
