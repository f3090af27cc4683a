/*
 * Shows the app's cache size and clears the cache after the user confirms. The size is read again
 * on every resume. Clearing shows progress, waits 1000 ms, and then runs a BackgroundTask:
 * doInBackground clears the cache, and onPostExecute hides the progress, reads the size again and
 * shows a custom toast in the center of the screen.
 */
package com.arcsoft.closeli.aplink;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.privarex.database.db.CacheUtil;
import com.arcsoft.privarex.utils.BaseActivity;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.task.BackgroundTask;

import tosee.tocoding.com.en.R;

public class ToolsActivity extends BaseActivity {
    private TextView cacheSizeView; //缓存大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        cacheSizeView = findViewById(R.id.tv_cache_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String cacheSize = CacheUtil.getCacheSize(this);
        cacheSizeView.setText(cacheSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches by view id: back finishes the activity, clean cache opens the confirmation, and
     * any other id is ignored.
     */
    public void onClick(View view) {
        if(R.id.iv_back == view.getId()){
            finish();
        }else if(R.id.tv_clean_cache == view.getId()){
            showCleanCacheDialog();
        }
    }

    private void showCleanCacheDialog() {
        MessageUtils.builder(this).setMessage(R.string.confirm_clean_cache_content).setPositiveButton(R.string.common_btn_ok, ((dialog, which) -> {
            // Confirming starts the clearing; cancel only closes the dialog.
            cleanCache();
            dialog.dismiss();
        })).setNegativeButton(R.string.common_cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    //清除缓存
    private void cleanCache() {
        SystemUtils.showProgress(this,getString(R.string.cleaning_cache));
        // The Handler is bound to the looper of the thread that calls this method, which is the
        // dialog's click thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        CacheUtil.clearCache(ToolsActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        SystemUtils.hideProgress();
                        // The size is read again after clearing, so the label shows what remains.
                        cacheSizeView.setText(CacheUtil.getCacheSize(ToolsActivity.this));
                        Toast toast = new Toast(ToolsActivity.this);
                        // The decor view is passed only for layout parameters; with false, the
                        // toast view is not attached to it.
                        View view = LayoutInflater.from(ToolsActivity.this).inflate(R.layout.cache_toast_layout, (ViewGroup) getWindow().getDecorView(), false);
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }.execute();
            }
        }, 1000);

    }
}
