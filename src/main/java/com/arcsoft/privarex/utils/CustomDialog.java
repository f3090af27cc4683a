/*
 * Builds and shows a centered dialog from a custom layout. Callers fill a Builder with a title, a
 * message or custom view, up to two buttons, an optional ad banner and flags. create() then makes
 * the CustomDialog, inflates the layout through a DialogViewHolder and pushes each stored value
 * into it. The dialog keeps its Builder and the Builder keeps the holder, so button, message and
 * banner setters called after create() update the live views. show() does nothing for a missing,
 * finishing or destroyed Activity, and otherwise sizes the window to three quarters of the screen.
 */
package com.arcsoft.privarex.utils;

import com.arcsoft.closeli.utils.AdvertJumpUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import tosee.tocoding.com.en.R;

public class CustomDialog extends Dialog {
	/**
	 * Set by Builder.create() through setBuilder; while it is null, the title, message and button
	 * setters below do nothing.
	 */
	private Builder builder;
	/**
	 * Set only when the context passed in is an Activity, so a dialog built from any other context
	 * is never shown by show().
	 */
	private Activity activity;
	
	/**
	 * Called from Builder.create(), which chooses the theme from its softInput flag.
	 */
	protected CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
        if (context instanceof Activity){
            this.activity = (Activity)context;
        }
	}

	@Override
	public void show() {
        // Showing a dialog over a finishing or destroyed Activity has no live window to attach to,
        // so the call returns early; isDestroyed() exists only from API 17, hence the version
        // check.
        if (this.activity == null || this.activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && this.activity.isDestroyed())){
            return;
        }
	    super.show();
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Landscape uses the height and portrait the width, so the dialog keeps its size on
		// rotation: a 1080x1920 portrait screen gives 1080*3/4 = 810 px, and the same device in
		// landscape (1920x1080) also gives 1080*3/4 = 810 px.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = getContext().getResources().getDisplayMetrics().heightPixels * 3 / 4;
		}
		else {
			lp.width = getContext().getResources().getDisplayMetrics().widthPixels * 3 / 4;
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	private void setBuilder(Builder builder) {
		this.builder = builder;
	}
	
	/**
	 * Forwards to the Builder, which resolves the resource id with its own context; with no
	 * Builder attached the call is ignored instead of reaching Dialog's own title.
	 */
	@Override
	public void setTitle(int titleId) {
		if (builder != null) {
			builder.setTitle2(titleId);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if (builder != null) {
			builder.setTitle4(title == null ? null : title.toString());
		}
	}
	
	/**
	 * Updates a created dialog through Builder.updateMessage, which also passes the stored custom
	 * view.
	 */
	public void setMessage(String message) {
		if (builder != null) {
			builder.updateMessage(message);
		}
	}
	
	/**
	 * Any value other than BUTTON_POSITIVE, including BUTTON_NEUTRAL, configures the negative
	 * button.
	 */
	public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener) {
		if (builder == null) {
			return;
		}
	    
		if (DialogInterface.BUTTON_POSITIVE == whichButton) {
	        builder.setPositiveButton(text, listener);
	    }
		else {
	        builder.setNegativeButton(text, listener);
	    }
	}
	
	/**
	 * Holds the inflated theme_custom_dialog layout and its child views, and applies the Builder's
	 * values to them; each setter returns the holder so calls can be chained.
	 */
	static class DialogViewHolder {
		private Dialog dialog;
		
		public View contentView;
		TextView titleView;
		LinearLayout contentLayout;
		TextView messageView;
		View bottomView;
		Button positiveButton;
		Button negativeButton;
		ImageView bannerView;

		public DialogViewHolder(Dialog dialog) {
			this.dialog = dialog;
			
			// Inflated with the application context and no parent; create() attaches the root with
			// setContentView.
			contentView = LayoutInflater.from(dialog.getContext().getApplicationContext()).inflate(R.layout.theme_custom_dialog, null);

			titleView = (TextView)contentView.findViewById(R.id.title);//标题
			contentLayout = (LinearLayout)contentView.findViewById(R.id.content);
			messageView = (TextView)contentView.findViewById(R.id.message);//文本内容
			bottomView = contentView.findViewById(R.id.bottom);//按键
			positiveButton = (Button)contentView.findViewById(R.id.positiveButton);
			negativeButton = (Button)contentView.findViewById(R.id.negativeButton);
			bannerView = (ImageView) contentView.findViewById(R.id.dialog_banner);
		}

		/**
		 * Acts only for an ad with a non-empty image URL; otherwise the banner keeps the
		 * visibility the layout gives it. Glide loads the image over a placeholder, a "Show" event
		 * tagged with the ad type is logged, and a tap opens the intent AdvertJumpUtil builds for
		 * the ad.
		 */
		public DialogViewHolder setBanner(GetBootStrapAdvertResult.AdsBean ad) {
			if (ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
				return this;
			}
			((RequestBuilder) Glide.with(dialog.getContext())
					.load(ad.getImageUrl())
					.apply(RequestOptions.placeholderOf(R.drawable.default_image_banner))).into(bannerView);
			// For example, an ad whose type is 3 logs the event name "Activity_3".
			MtaStatisticUtils.logEvent("Activity_" + ad.getType(), "Show");
			bannerView.setVisibility(View.VISIBLE);
			bannerView.setOnClickListener(v -> {
				Intent intent = AdvertJumpUtil.buildAdIntent(bannerView.getContext(), ad);
				if (intent != null) {
					// The banner was inflated with the application context, so its context is not
					// an Activity, and starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bannerView.getContext().startActivity(intent);
				}
			});
			return this;
		}

		public DialogViewHolder setTitle6(String title) {
			titleView.setText(title);
			// A null or empty title hides the title view entirely rather than leaving a blank
			// line.
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			return this;
		}
		
		/**
		 * A non-empty message wins: it goes into messageView and any custom view is ignored. With
		 * an empty message, the custom view replaces everything in contentLayout, messageView
		 * included. With both empty, nothing changes.
		 */
		public DialogViewHolder setMessage(View view, CharSequence message) {
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			}
			else if (view != null) {
				contentLayout.removeAllViews();
				contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Lets links inside a Spanned message respond to taps.
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			return this;
		}

		/**
		 * One handler serves both buttons. It reports BUTTON_POSITIVE when the clicked view is the
		 * positive button and BUTTON_NEGATIVE otherwise, then dismisses the dialog even when the
		 * listener is null.
		 */
		class ButtonClickListener implements View.OnClickListener {
			private Dialog dialog;
			private OnClickListener listener;
			
			public ButtonClickListener(Dialog dialog, OnClickListener listener) {
				this.listener = listener;
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, v.getId() == R.id.positiveButton ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
				}
				dialog.dismiss();
			}
		}
		
		public DialogViewHolder setButtons(String positiveButtonText, String negativeButtonText
			, OnClickListener positiveButtonClickListener, OnClickListener negativeButtonClickListener) {
			
			// The button bar is hidden only when both texts are empty. For example, ("OK", null)
			// shows the bar with only the positive button.
			bottomView.setVisibility(TextUtils.isEmpty(positiveButtonText) && TextUtils.isEmpty(negativeButtonText) ? View.GONE : View.VISIBLE);
			
			positiveButton.setVisibility(TextUtils.isEmpty(positiveButtonText) ? View.GONE : View.VISIBLE);
			positiveButton.setText(positiveButtonText);
			// Listeners are replaced on every call, so a later setButtons overrides both click
			// handlers.
			positiveButton.setOnClickListener(new ButtonClickListener(dialog, positiveButtonClickListener));
			
			negativeButton.setVisibility(TextUtils.isEmpty(negativeButtonText) ? View.GONE : View.VISIBLE);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new ButtonClickListener(dialog, negativeButtonClickListener));
			
			return this;
		}
	}
	
	/**
	 * Values set before create() are stored and applied there; setters that check holder also
	 * update the live dialog afterwards.
	 */
	public static class Builder {
		private Context context;
		private boolean cancelable;
		private String title;
		private CharSequence message;
		private View view;
		
		private String positiveText;
		private OnClickListener positiveListener;
		
		private String negativeText;
		private OnClickListener negativeListener;

		private GetBootStrapAdvertResult.AdsBean ad;
		private CustomDialog dialog;
		private boolean softInput;
		
		/**
		 * Null until create(); once set, setters such as setPositiveButton push changes straight
		 * to the views.
		 */
		private DialogViewHolder holder;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public Builder setTitle5(CharSequence title) {
			// title must be non-null, since toString() is called on it before any check.
			this.title = title.toString();
			if (holder != null) {
				holder.setTitle6(this.title);
			}
			return this;
		}

		public Builder setAd(GetBootStrapAdvertResult.AdsBean ad) {
			this.ad = ad;
			if (holder != null) {
				holder.setBanner(this.ad);
			}
			return this;
		}

		public Builder setTitle3(int titleId) {
			// Without a context the string resource cannot be read and a single space is used; a
			// space is not empty, so the title view stays visible.
			return setTitle5(context != null ? context.getResources().getString(titleId) : " ");
		}

		public Builder setTitle2(int titleId) {
			return setTitle4(context != null ? context.getResources().getString(titleId) : " ");
		}
		
		public Builder setTitle4(String title) {
			return this;
		}
		
		public Builder setMessage(int messageId) {
			// Falls back to a single space when there is no context; being non-empty, it still
			// takes priority over a custom view.
			return setMessage(context != null ? context.getResources().getString(messageId) : " ");
		}
		
		/**
		 * Stores the message only; a change after create() reaches the view through updateMessage.
		 */
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public Builder setView(View view) {
			this.view = view;
			return this;
		}
		
		/**
		 * Read by create() to pick the theme: dialogNoBgWithSoftInput when true, dialogNoBg
		 * otherwise.
		 */
		public Builder setSoftInput(boolean softInput) {
			this.softInput = softInput;
			return this;
		}
		
		public Builder setPositiveButton(String positiveText, OnClickListener listener) {
			this.positiveText = positiveText; 
			this.positiveListener = listener;
			if (this.holder != null) {
				// After create(), both buttons are reapplied together, keeping the other button's
				// current text and listener.
				this.holder.setButtons(this.positiveText, this.negativeText, this.positiveListener, this.negativeListener);
			}
			return this;
		}
		
		public Builder setPositiveButton(int titleId, OnClickListener listener) {
		    // Unlike the other resource-id setters, this one has no fallback for a null context.
		    return setPositiveButton(context.getResources().getString(titleId), listener);
		}
		
		public Builder setNegativeButton(String negativeText, OnClickListener listener) {
			this.negativeText = negativeText; 
			this.negativeListener = listener;
			if (this.holder != null) {
				this.holder.setButtons(this.positiveText, this.negativeText, this.positiveListener, this.negativeListener);
			}
			return this;
		}
		
		public Builder setNegativeButton(int titleId, OnClickListener listener) {
			return setNegativeButton(context != null ? context.getResources().getString(titleId) : " ", listener);
		}

		public Builder setNegativeButton2(int titleId, OnClickListener listener) {
			return setNegativeButton(context != null ? context.getResources().getString(titleId) : " ", listener);
		}
		
		/**
		 * Reached from CustomDialog.setMessage; because the stored custom view is passed too, an
		 * empty message makes the custom view fill the content area.
		 */
		private void updateMessage(CharSequence message) {
			this.message = message;
			if (holder != null) {
				holder.setMessage(view, this.message);
			}
		}
		
		/**
		 * Each call builds a new dialog and holder and points this Builder at them, so later
		 * setters affect only the most recent dialog.
		 */
		public CustomDialog create() {
			dialog = new CustomDialog(context, (softInput ? R.style.dialogNoBgWithSoftInput : R.style.dialogNoBg));
			dialog.setCancelable(cancelable);
			dialog.setBuilder(this);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Built after setBuilder so the dialog can reach this Builder. Values go in as title,
			// message, buttons, then banner, before setContentView attaches the inflated root.
			holder = new DialogViewHolder(dialog);
			holder.setTitle6(title);
			holder.setMessage(view, message);
			holder.setButtons(positiveText, negativeText, positiveListener, negativeListener);
			holder.setBanner(ad);
			dialog.setContentView(holder.contentView);
			return dialog;
		}
	}
}
