/*
 * Records whether the user accepted the privacy policy, and shows the dialog that asks.
 * isPrivacyAgreed reads a boolean from the encrypted "GeneralInfo" store. showPrivacyDialog builds
 * the policy text, with tappable names for the documents, and writes that same key as true when
 * the user agrees. The dialog never reads the flag itself, so each call asks again.
 */
package com.arcsoft.privarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.arcsoft.closeli.utils.WebIntentFactory;
import com.arcsoft.closeli.widget.ClickableLinkSpan;
import com.v2.clsdk.core.util.LocaleUtils;

import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * The privacy policy the user has to agree to before using the app. The answer is kept as
 * "SHOW_PRIVACY_POLICY" in the "GeneralInfo" preferences, the flag the device list reads too.
 */
public class PrivacyUtils {

    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to false, so a fresh install or a cleared store counts as not agreed.
        return EncryptedPreference.open(context, "GeneralInfo").getBoolean("SHOW_PRIVACY_POLICY", false);
    }

    /**
     * The policy name in the text opens the policy page (and, in Chinese, the user agreement name
     * opens the agreement). Agreeing stores the flag; declining ends the process.
     */
    public static void showPrivacyDialog(final Activity activity) {
        String policyName = activity.getString(R.string.login_privacy_policy);
        // The policy name goes into the localized template as the format argument, so its position
        // in the result is found by searching below rather than assumed.
        String content = String.format(Locale.getDefault(), activity.getString(R.string.privacy_policy_content), policyName);
        SpannableString spannableString = new SpannableString(content);
        // indexOf finds only the first occurrence. When a template lacks the name, startPos is -1
        // and the text is shown with no policy link.
        int startPos = content.indexOf(policyName);
        if (startPos != -1) {
            // For example, a 14-character name found at index 20 covers [20, 34).
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            int endPos = startPos + policyName.length();
            spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(WebIntentFactory.createPrivacyPolicyIntent(activity));
                }
            }), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same range also gets the theme button colour, so the tappable name stands out
            // from the rest of the message.
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.theme_btn)),
                    startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only locale strings containing "zh" get the user agreement link. Elsewhere any agreement
        // name in the text stays plain.
        if (LocaleUtils.getLocale().contains("zh")) {
            String eulaName = activity.getString(R.string.common_eula);
            // Searched in the formatted content, not the template, so the positions match those of
            // the spannable string.
            int eulaPos = content.indexOf(eulaName);
            if (eulaPos != -1) {
                int endPos = eulaPos + eulaName.length();
                spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(WebIntentFactory.createEulaIntent(activity));
                    }
                }), eulaPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.theme_btn)),
                        eulaPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Agreeing dismisses the dialog and then commits the flag. Declining calls System.exit(0),
        // which ends the whole process without writing anything, so isPrivacyAgreed still answers
        // false on the next start.
        MessageUtils.builder(activity).setTitle3(R.string.storage_permission_deny_title).setMessage(spannableString)
                .setPositiveButton(R.string.privacy_policy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Written under the same store name and key that isPrivacyAgreed reads;
                        // without commitChanges the answer would not be persisted.
                        EncryptedPreference.open(activity, "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commitChanges();
                    }
                }).setNegativeButton(R.string.privacy_policy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).create().show();
    }
}
