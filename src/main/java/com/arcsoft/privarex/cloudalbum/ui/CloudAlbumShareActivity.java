/*
 * Lets the user pick how many days a share link lasts and whether it needs a password, then
 * requests the link and opens the system share chooser. onCreate reads the file name, thumbnail,
 * id and region from intent extras, and showFile binds the views and listeners. The four day
 * choices are split across two radio groups that clear each other, and selectedDays keeps the last
 * pick. onClickShare sets a request id on the shared login API before running
 * TimelineShareFileTask and clears it in the callback.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.arcsoft.privarex.fulllink.model.CLGPCloudAlbumMessage;
import com.arcsoft.privarex.network.NetworkUtil;
import com.arcsoft.privarex.request.TimelineShareFileTask;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.SystemUtils;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class CloudAlbumShareActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Values are sent as strings. Index order matches txtDate1 to txtDate4, which are split two
     * per radio group.
     */
    private String[] dayOptions = new String[]{"3", "7", "15", "30"};
    /**
     * Three days is used if the user never touches the day choices.
     */
    private String selectedDays = dayOptions[0];
    private String fileId;
    private String region;

    private RadioGroup dateGroup1;
    private RadioGroup dateGroup2;
    private View pwdLayout;
    private RadioGroup pwdGroup;
    private TextView pwdText;
    private ScrollView scrollView;
    /**
     * Created with the activity, so posted work runs on the main thread after pending layout.
     */
    private Handler handler = new Handler();
    private RadioButton pwdYesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album_share);

        String fileName = getIntent().getStringExtra(".FILE_NAME");
        String fileThumbnail = getIntent().getStringExtra(".FILE_THUMBNAIL");
        fileId = getIntent().getStringExtra(".FILE_ID");
        region = getIntent().getStringExtra(".FILE_REGION");
        showFile(fileName, fileThumbnail);
    }

    private void showFile(String fileName, String fileThumbnail) {
        dateGroup1 = findViewById(R.id.radioDate1);
        dateGroup2 = findViewById(R.id.radioDate2);
        pwdGroup = findViewById(R.id.radioPwd);
        pwdLayout = findViewById(R.id.layPwd);
        pwdText = findViewById(R.id.txtPwd);
        pwdYesButton = findViewById(R.id.txtPwdYes);
        scrollView = findViewById(R.id.scrollView);

        dateGroup1.setOnCheckedChangeListener(this);
        dateGroup2.setOnCheckedChangeListener(this);
        pwdGroup.setOnCheckedChangeListener(this);

        List<TextView> dateRadios = new ArrayList<>();
        dateRadios.add((TextView) findViewById(R.id.txtDate1));
        dateRadios.add((TextView) findViewById(R.id.txtDate2));
        dateRadios.add((TextView) findViewById(R.id.txtDate3));
        dateRadios.add((TextView) findViewById(R.id.txtDate4));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setDayLabels(dateRadios);

        TextView fileNameTextView = findViewById(R.id.txt_name);
        ImageView thumbnailImageView = findViewById(R.id.siv_thumbnail);
        // The thumbnail is the screen width minus 80dp, at 16:9. For example, a 1080px screen at
        // density 3 gives 1080 - 240 = 840 wide and 840 * 9 / 16 = 472 high (integer division).
        int screenWidth = SystemUtils.getScreenWidth(this) - dpToPx(this, 80);
        int thumbnailHeight = screenWidth * 9 / 16;

        fileNameTextView.setText(fileName);
        // RGB_565 uses two bytes per pixel instead of four. The same default image shows while
        // loading and on error.
        Picasso.get().load(fileThumbnail).config(Bitmap.Config.RGB_565).resize(screenWidth, thumbnailHeight).centerInside().placeholder(R.drawable.news_defaultimg_n).error(R.drawable.news_defaultimg_n).into(thumbnailImageView);
    }

    private int dpToPx(Context c, float dpValue) {
        float density = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 80dp at density 2.625 gives 210.5,
        // which becomes 210.
        return (int) (dpValue * density + 0.5f);
    }

    private void setDayLabels(List<TextView> dateRadios) {
        // Loops over every day option, so the list must hold at least four labels. Each label is
        // the number followed by the localized days unit, such as "3" plus the unit.
        int count = dayOptions.length;
        for (int i = 0; i < count; i++) {
            TextView rb = dateRadios.get(i);
            String dateFmt = String.format("%s%s", dayOptions[i], getResources().getString(R.string.live_packages_unit_days));
            rb.setText(dateFmt);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Calling clearCheck on the other group fires this listener with -1, and the guard ignores
        // that call.
        if (group != null && checkedId > 0) {
            if (group.getId() == R.id.radioDate1) {
                dateGroup2.clearCheck();
                // In the first group, txtDate1 maps to index 0 and anything else to 1. In the
                // second group, txtDate3 maps to 2 and anything else to 3.
                int index = R.id.txtDate1 == checkedId ? 0 : 1;
                selectedDays = getDayValue(index);

            } else if (group.getId() == R.id.radioDate2) {
                dateGroup1.clearCheck();
                int index = R.id.txtDate3 == checkedId ? 2 : 3;
                selectedDays = getDayValue(index);

            } else if (group.getId() == R.id.radioPwd) {
                setPasswordVisible(checkedId == R.id.txtPwdYes);
            }
            group.check(checkedId);
        }
    }

    private String getDayValue(int position) {
        return dayOptions[position];
    }

    private void setPasswordVisible(boolean visible) {
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A password is created only while the field is empty, so hiding and showing it again
        // keeps the same value.
        if (visible && TextUtils.isEmpty(pwdText.getText())) {
            // four-digit share password in the range 1000..9999
            int p = new SecureRandom().nextInt(9000) + 1000;
            String password = String.valueOf(p);
            pwdText.setText(password);
        }
        if (visible) {
            // Scrolling is posted so it runs after the newly shown password block has been laid
            // out and the view can reach the new bottom.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        // When the password block is hidden, the group gets bottom padding in its place.
        pwdGroup.setPadding(0, 0, 0, visible ? 0 : (int) getResources().getDimension(R.dimen.setting_padding_land));
    }

    public void onClickShare(View v) {
        // fileURL carries the password text when "yes" is checked, and is null otherwise.
        String fileURL = pwdYesButton.isChecked() ? pwdText.getText().toString() : null;
        SystemUtils.showConnectingProgress(this);
        // The request id is set only for this call. The callback resets it to empty on both the
        // success and the failure path.
        ServiceProxyHandler.loginRegisterApi.setRequestId(CLGPCloudAlbumMessage.requestId);
        new TimelineShareFileTask(fileId, region, fileURL, selectedDays, new TimelineShareFileTask.ShareCallback() {
            @Override
            public void onShareComplete(TimelineShareFileTask task, String shareUrl) {
                ServiceProxyHandler.loginRegisterApi.setRequestId("");
                SystemUtils.hideProgress();
                // An empty or null link counts as failure. The toast adds a network hint only when
                // the device is offline.
                if (!TextUtils.isEmpty(shareUrl)) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    CloudAlbumShareActivity.this.startActivity(Intent.createChooser(share, "share the video to"));
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(CloudAlbumShareActivity.this.getString(R.string.common_share_failed_et));
                    if (!NetworkUtil.isNetworkConnected()) {
                        builder.append(" ").append(CloudAlbumShareActivity.this.getString(R.string.account_check_network_connect_et));
                    }
                    SystemUtils.showShortToast((Context) CloudAlbumShareActivity.this, builder.toString());
                }
            }
        }).shareFile();
    }


}
