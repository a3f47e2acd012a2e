/*
 * Keeps the app's notifications and orders in a local SQLite database with two tables, each
 * holding an autoincrement _id and one text column. Notifications are stored as plain strings.
 * Orders are stored as Gson JSON of Order and turned back into objects when read. Every method
 * opens the database, does its work and closes it again, so no connection is held between calls.
 * Both list reads return rows newest first, and updateOrder finds a stored order by its order
 * number and rewrites its JSON.
 */
package com.zalvelor.zalvelor.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvelor.zalvelor.Model.Order;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{
	public static final String TABLE_NOTIFICATIONS = "notifications";
	public static final String COLUMN_NOTIFICATION_ID = "_id";
	public static final String COLUMN_NOTIFICATION = "notification";

	/**
	 * Each row stores one whole Order serialized to JSON, so queries cannot filter on order fields
	 * and must parse every row instead.
	 */
	public static final String TABLE_ORDERS = "orderList";
	public static final String COLUMN_ORDER_ID = "_id";
	public static final String COLUMN_ORDER = "singleOrder";

	public static final String DATABASE_NAME = "zalvelor.db";

	/**
	 * Because _id is an autoincrement key, ids only grow, so ordering by _id DESC returns the most
	 * recently inserted rows first.
	 */
	private static final String NOTIFICATION_TABLE_CREATE = "create table " + TABLE_NOTIFICATIONS + "(" + COLUMN_NOTIFICATION_ID + " integer primary key autoincrement, " + COLUMN_NOTIFICATION + " text not null);";
	private static final String ORDER_TABLE_CREATE = "create table " + TABLE_ORDERS + "(" + COLUMN_ORDER_ID + " integer primary key autoincrement, " + COLUMN_ORDER + " text not null);";

	public DBHelper(Context context)
	{
		// Schema version 1: raising this number makes SQLiteOpenHelper call onUpgrade on existing
		// installs.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(NOTIFICATION_TABLE_CREATE);
		db.execSQL(ORDER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade drops both tables and recreates them empty, so every stored notification and
		// order is lost.
		db.execSQL("DROP TABLE IF EXISTS notifications");
		db.execSQL("DROP TABLE IF EXISTS orderList");
		onCreate(db);
	}

	public void insertNotification(String notification)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("notification", notification);
		db.insert("notifications", null, contentValues);
		db.close();
	}

	/**
	 * Matches on the full text, so every row with that exact text is deleted; duplicate
	 * notifications disappear together.
	 */
	public void deleteNotification(String notification)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NOTIFICATIONS, "notification" + "=?", new String[] {notification});
		Log.i("DBHElper", "deleteNotification ");
		db.close();
	}

	public void insertOrder(Order value)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		Gson gson = new Gson();
		// getAllOrders and updateOrder parse this same JSON back with Gson, so the stored format
		// follows Order's field layout.
		String json = gson.toJson(value);
		contentValues.put("singleOrder", json);
		db.insert("orderList", null, contentValues);
		db.close();
	}

	public ArrayList<String> getAllNotifications()
	{
		ArrayList<String> array_list = new ArrayList<>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor res = db.rawQuery("select * from notifications order by " + "_id" + " DESC", null);
		res.moveToFirst();
		while (!res.isAfterLast())
		{
			// The column is looked up by name, so this does not depend on the column order that
			// select * returns.
			array_list.add(res.getString(res.getColumnIndex("notification")));
			res.moveToNext();
		}
		res.close();
		db.close();
		return array_list;
	}

	public ArrayList<Order> getAllOrders()
	{
		ArrayList<Order> array_list = new ArrayList<>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor res = db.rawQuery("select * from orderList order by _id DESC", null);
		res.moveToFirst();
		while (!res.isAfterLast())
		{
			array_list.add(new Gson().fromJson(res.getString(res.getColumnIndex("singleOrder")), Order.class));
			res.moveToNext();
		}
		res.close();
		db.close();
		return array_list;
	}

	/**
	 * Does a linear scan: every row is parsed until the first one whose order number equals
	 * orderNum. The status of that match is then replaced.
	 */
	public void updateOrder(String orderNum, String status)
	{
		SQLiteDatabase db = getWritableDatabase();
		String[] id = new String[1];
		Order order = null;
		Cursor res = db.rawQuery("select * from orderList", null);
		res.moveToFirst();
		while (!res.isAfterLast())
		{
			order = new Gson().fromJson(res.getString(res.getColumnIndex("singleOrder")), Order.class);
			// A stored order with a null order number would throw here, so every stored Order
			// needs a number.
			if (order.getOrderNumber().equals(orderNum))
			{
				id[0] = res.getString(res.getColumnIndex("_id"));
				break;
			}
			res.moveToNext();
		}
		res.close();
		// No stored order has this number
		if (id[0] == null)
		{
			db.close();
			return;
		}
		// order still holds the matching row here, because the loop breaks right after parsing it.
		order.setStatus(status);
		ContentValues contentValues = new ContentValues();
		contentValues.put("singleOrder", new Gson().toJson(order));
		System.out.println("id:" + id[0] + orderNum + status);
		// The update is keyed on the _id captured in the scan, so only that one row changes even
		// if other rows share the order number.
		db.update("orderList", contentValues, "_id=?", id);
		db.close();
	}
}
