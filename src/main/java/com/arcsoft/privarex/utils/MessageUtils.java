/*
 * Static helpers for user messages: a factory for CustomDialog.Builder, a one-button alert, a
 * toast with a custom layout that reuses one shared Toast, a reflective switch for a dialog's
 * showing flag, and a WebView SSL error handler that cancels the load.
 */
package com.arcsoft.privarex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import tosee.tocoding.com.en.R;

public class MessageUtils {

	/**
	 * Created on the first showToast call with the application context and reused afterwards;
	 * later calls only replace its view and duration.
	 */
	private static Toast toast;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static CustomDialog.Builder builder(Context context) {
		return new CustomDialog.Builder(context);
	}

	/**
	 * The OK listener dismisses the dialog, and ButtonClickListener dismisses it again after the
	 * listener returns.
	 */
	public static void showAlert(Activity activity, String message) {
		builder(activity).setTitle2(R.string.common_uh_oh)
				.setMessage(message).setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

    public static void showToast(Context context, String message, int duration) {
	    // A fresh view is inflated on each call and set on the shared toast, so the newest text
	    // replaces the old.
	    View view = LayoutInflater.from(context).inflate(R.layout.layout_toast,null);
		TextView content = view.findViewById(R.id.tv_toast);

		content.setText(message);
        if(toast == null) {
            toast = new Toast(context.getApplicationContext());
            // 17 is the value of Gravity.CENTER, so the toast is centered with no offset.
            toast.setGravity(17,0,0);
            toast.setDuration(duration);
            toast.setView(view);
            toast.show();
        } else {
            toast.setDuration(duration);
            toast.setView(view);
            toast.show();
        }
    }

	/**
	 * Looks up mShowing only on the direct superclass of the concrete dialog class, so it has an
	 * effect only when that class declares the field; any lookup or access failure is printed and
	 * otherwise ignored.
	 */
	public static void setDialogShowing(DialogInterface dialogInterface, boolean isShow) {
		try {
			Field declaredField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			declaredField.setAccessible(true);
			declaredField.set(dialogInterface, isShow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onReceivedSslError(Context context, WebView view, final SslErrorHandler handler, SslError error) {
		// Never load a page whose certificate failed validation
		handler.cancel();
	}
}
