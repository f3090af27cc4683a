/*
 * Lets the user rename a device, starting from the name passed in the launching intent. The field
 * can be typed in, cleared, or filled from one of six preset name labels, and tapping the title
 * commits the change and closes. A changed, non-blank name is written through AppDeviceStore and
 * returned to the caller under the same extra key it arrived with; otherwise the screen just
 * finishes.
 */
package com.arcsoft.privarex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.aplink.AppDeviceStore;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.SystemUtils;

import tosee.tocoding.com.en.R;

public class CameraSettingDeviceNameEditActivity extends BaseActivity
{
    private EditText nameEdit;
    private String deviceName, deviceId;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_device_name_edit);
        deviceId = getIntent().getStringExtra(".src");
        deviceName = getIntent().getStringExtra(".devicename");
        // A missing name becomes empty, so the equals check in the title handler cannot hit null
        // and the field opens blank.
        if (deviceName == null) {
            deviceName = "";
        }

        AppLog.info("", "setup--rename device: deviceName=" + deviceName + ", mSrcid=" + deviceId);
        initViews();
    }

    @Override
    public void onPause()
    {
        // Hides the keyboard before the activity leaves the foreground.
        SystemUtils.hideKeyboard(this, nameEdit);
        super.onPause();
    }

    private void initViews()
    {
        nameEdit = (EditText) findViewById(R.id.device_name_edit_etwbl_new_name);
        findViewById(R.id.text_name0).setOnClickListener(nameTagClickListener);
        findViewById(R.id.text_name1).setOnClickListener(nameTagClickListener);
        findViewById(R.id.text_name2).setOnClickListener(nameTagClickListener);
        findViewById(R.id.text_name3).setOnClickListener(nameTagClickListener);
        findViewById(R.id.text_name4).setOnClickListener(nameTagClickListener);
        findViewById(R.id.text_name5).setOnClickListener(nameTagClickListener);
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nameEdit.setText("");
            }
        });

        View titleView = findViewById(R.id.device_name_edit_tv_title);
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This local variable hides the field of the same name, so the field is reached
                // through the outer-class qualifier.
                String deviceName = nameEdit.getText().toString().trim();
                // The name is trimmed before comparing. For example, "Kitchen " with a current
                // name of "Kitchen" counts as unchanged: nothing is renamed and no result is set.
                if (!TextUtils.isEmpty(deviceName) && !CameraSettingDeviceNameEditActivity.this.deviceName.equals(deviceName)) {
                    CameraSettingDeviceNameEditActivity.this.deviceName = deviceName;
                    AppDeviceStore.getInstance().renameDevice(CameraSettingDeviceNameEditActivity.this.deviceId, CameraSettingDeviceNameEditActivity.this.deviceName);
                    Intent data = new Intent();
                    data.putExtra(".devicename", CameraSettingDeviceNameEditActivity.this.deviceName);
                    setResult(RESULT_OK, data);
                }
                // Finishes in every case. When no result was set, the caller gets Android's
                // default canceled result with no data.
                finish();
            }
        });

        nameEdit.setText(deviceName);
    }

    View.OnClickListener nameTagClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only text views carry a preset name; any other view passed to this listener is
            // ignored.
            if (v instanceof TextView) {
                String name = ((TextView) v).getText().toString();
                nameEdit.setText(name);
                // Moves the cursor to the end of the inserted preset so the user can keep typing
                // after it.
                nameEdit.setSelection(name.length());
            }
        }
    };
}
