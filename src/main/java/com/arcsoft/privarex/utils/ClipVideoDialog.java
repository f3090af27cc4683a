/*
 * Builds the dialog used to name a clip. It shows a name field, a thumbnail and cancel and save
 * buttons, and hands the result to a Listener. Call setup before create, because create reads
 * defaultName once to fill the field. The buttons read the listener field when clicked, so a later
 * setup changes which listener gets called. Cancel hides the keyboard, calls onCancel and
 * dismisses the dialog. Save hides the keyboard and passes the trimmed name but leaves the dialog
 * open, so the caller closes it through getDialog(). getDialog and getThumbnail return null until
 * create has run.
 */
package com.arcsoft.privarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import tosee.tocoding.com.en.R;

public class ClipVideoDialog extends Dialog {

    public ClipVideoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private Listener listener;
        private Button cancelButton;
        private Button saveButton;
        private EditText nameEditText;
        private ImageView thumbnailView;
        private ClipVideoDialog dialog;
        private String defaultName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setup(String defaultName, Listener listener) {
            this.listener = listener;
            this.defaultName = defaultName;
            return this;
        }

        public ClipVideoDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ClipVideoDialog(context,R.style.ActionSheetDialogStyle);
            // Touching outside does not close the dialog, so it closes only through the cancel
            // button or the caller.
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(R.layout.new_clip_vedio_dialog, null);
            this.thumbnailView = (ImageView) layout.findViewById(R.id.clip_item_iv_thumbail);
            this.nameEditText = (EditText) layout.findViewById(R.id.clip_item_name);
            this.cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
            this.saveButton = (Button) layout.findViewById(R.id.btn_save);


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.hideKeyboard(context,nameEditText);
                    if (listener != null) {
                        listener.onCancel();
                    }
                    // Dismisses after onCancel, so the listener runs while the dialog is still
                    // showing.
                    dialog.dismiss();
                }
            });

            // A null or empty default leaves the field blank.
            if (!TextUtils.isEmpty(defaultName)) {
                this.nameEditText.setText("" + defaultName);
                // Puts the cursor at the end of the prefilled name.
                this.nameEditText.setSelection(defaultName.length());
            }

            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.hideKeyboard(context,nameEditText);
                    if (listener != null) {
                        // For example, " clip 1 " is passed as "clip 1". The name may be empty,
                        // and the dialog stays open.
                        listener.onSave(nameEditText.getText().toString().trim());
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        public ClipVideoDialog getDialog() {
            return dialog;
        }

        public ImageView getThumbnail() {
            return thumbnailView;
        }

        public interface Listener {
            void onSave(String newName);

            void onCancel();
        }
    }
}
