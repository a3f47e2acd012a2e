/*
 * Looks up the device owner's name and email by matching the device's Google account names against
 * email rows in the contacts provider. getOwner builds the query, and each getter reads the last
 * row it returns, or an empty string when nothing matches.
 */
package com.zalvelor.zalvelor.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class NameFetch
{
	public static String getName(Context mContext)
	{
		Cursor CR = getOwner(mContext);
		String Name = "";
		if (CR != null) {
			while (CR.moveToNext())
			{
				// Each row overwrites Name, so with several matching contacts the last row wins.
				Name = CR.getString(CR.getColumnIndex("display_name"));
			}
			CR.close();
		}
		return Name;
	}

	public static String getEmailId(Context mContext)
	{
		Cursor CR = getOwner(mContext);
		String email = "";
		if (CR != null) {
			while (CR.moveToNext())
			{
				CR.getString(CR.getColumnIndex("contact_id"));
				email = CR.getString(CR.getColumnIndex("data1"));
			}
			CR.close();
		}
		return email;
	}

	static Cursor getOwner(Context mContext)
	{
		Cursor CR = null;
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if ((accounts.length > 0) && (accounts[0].name != null))
		{
			String email = accounts[0].name;
			String where = "data1 = ?";
			ArrayList<String> what = new ArrayList<>();
			what.add(email);
			// Adds one OR placeholder per extra account. For example, two accounts give "data1 = ?
			// or data1 = ?" with both names as arguments.
			for (int i = 1; i < accounts.length; i++)
			{
				where = where + " or data1 = ?";
				what.add(accounts[i].name);
			}
			String[] whatarr = what.toArray(new String[what.size()]);
			ContentResolver cr = mContext.getContentResolver();
			CR = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, whatarr, null);
		}
		return CR;
	}
}
