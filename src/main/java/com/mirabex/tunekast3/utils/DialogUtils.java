package com.mirabex.tunekast3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils
{
	public static void showMessageBox(Context context, String message, Runnable onOk)
	{
		showMessageBox(context, null, message, onOk);
	}
	
	/**
	 * A box with one OK button, which runs onOk. It can't be canceled, so the flow waiting on onOk
	 * always goes on.
	 */
	public static void showMessageBox(Context context, String title, String message, final Runnable onOk)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onOk.run();
			}
		}).show();
	}
}
