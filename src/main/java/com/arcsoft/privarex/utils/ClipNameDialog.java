/*
 * Shows a dialog where the user names a clip next to its thumbnail, and reports the result through
 * OnNameInputListener. The content view is built in onCreate, so setThumbnail works only after the
 * dialog has been created, and clearInput does nothing before then. Both buttons hide the soft
 * keyboard and then call the listener. Neither button dismisses the dialog, so the listener has to
 * do that.
 */
package com.arcsoft.privarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import tosee.tocoding.com.en.R;

public class ClipNameDialog extends Dialog {
    /**
     * Null is allowed, but then both buttons do nothing, and the keyboard stays open.
     */
    private OnNameInputListener listener;
    /**
     * The same context given to the Dialog; it is used for the inflater, the resources and the
     * input method service.
     */
    private Context context;
    private EditText nameEditText;    //名称编辑框
    private Button saveButton;        //保存按钮
    private Button cancelButton;

    private ImageView thumbnailView;

    public ClipNameDialog(Context context, int theme,
                          OnNameInputListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_clip_vedio_dialog, null);

        thumbnailView = (ImageView) view.findViewById(R.id.clip_item_iv_thumbail);

        nameEditText = (EditText) view.findViewById(R.id.clip_item_name);
        nameEditText.setHint( context.getResources().getString(R.string.refactor_ptz_dialog_input_name_hint));

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    hideKeyboard();
                    listener.onCancel();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    hideKeyboard();
                    // The text is trimmed, so "  clip 1 " arrives as "clip 1" and blank input
                    // arrives as "". Nothing here rejects an empty name.
                    listener.onSave(nameEditText.getText().toString().trim());    //返回编辑框里的文字
                }
            }
        });
        setContentView(view);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so the keyboard opened for the name field is the one
        // that closes.
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * A null bitmap is ignored and the current image stays. Calling this before onCreate has set
     * thumbnailView throws NullPointerException.
     */
    public void setThumbnail( Bitmap bitmap ){
        if( bitmap == null) {
            return;
        }

        thumbnailView.setImageBitmap(bitmap);
    }

    public void clearInput(){
        // Covers the time before onCreate, when the edit text does not exist yet.
        if (nameEditText != null ){
            nameEditText.setText("");
        }
    }

    //回调接口，返回输入的名称
    public interface OnNameInputListener {
        void onSave(String name);    //保存按钮事件
        void onCancel();    //取消按钮事件
    }

}
