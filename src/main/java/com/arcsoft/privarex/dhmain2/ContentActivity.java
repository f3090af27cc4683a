/*
 * Hosts one fragment, chosen by the integer extra ".fragmentType", under a title bar with back and
 * add-device buttons. onCreate maps the type to a fragment, a title and the add-device button's
 * visibility, and passes the intent extras to most fragments as arguments. Type 5 hides the title
 * bar and builds its own bundle for the event list. A missing type finishes the activity at once.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.account.AboutFragment;
import com.arcsoft.privarex.account.AccountFragment;
import com.arcsoft.closeli.account.DeviceManageFragment;
import com.arcsoft.closeli.account.PersonMoreContentFragment;
import com.arcsoft.closeli.aplink.ApCameraSettingFragment;
import com.arcsoft.closeli.aplink.ApPirSettingFragment;
import com.arcsoft.closeli.aplink.ApRecordTimeSettingFragment;
import com.arcsoft.closeli.aplink.ApSettingDetailFragment;
import com.arcsoft.privarex.aplink.ModifyPasswordFragment;
import com.arcsoft.closeli.dhmain2.message.event.EventListFragment;
import com.arcsoft.privarex.utils.BaseActivity2;
import com.arcsoft.closeli.utils.WebIntentFactory;

import tosee.tocoding.com.en.R;

public class ContentActivity extends BaseActivity2
{
    /**
     * Set only in case 5, so isPlayerFragment is true only for the event list screen.
     */
    private int fragmentType = -1;
    private BaseFragment fragment;
    TextView titleView;
    
    public boolean isPlayerFragment()
    {
        return 5 == fragmentType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Asks for dark status bar icons to suit a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_content);

        // -1 is both the default and the "no type" marker, so an intent without the extra closes
        // the activity.
        int type = getIntent().getIntExtra(".fragmentType", -1);
        if(type == -1)
        {
            finish();
            return;
        }
        
        ImageView btnBack = (ImageView)findViewById(R.id.iv_back);
        final ImageView addDeviceBtn = (ImageView)findViewById(R.id.iv_add_device);
        // The add-device intent comes from WebIntentFactory; the button is shown only for device
        // management.
        addDeviceBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = WebIntentFactory.createAddDeviceIntent(ContentActivity.this);
                startActivity(intent);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        titleView = (TextView)findViewById(R.id.tv_fragment_name);

        // Types with no case, such as 2 or 6, leave fragment null and the title unset.
        switch (type)
        {
        case 1:
            fragment = new DeviceManageFragment();
            titleView.setText(R.string.person_settings_smart_device);
            addDeviceBtn.setVisibility(View.VISIBLE);
            break;
        case 3:
            fragment = new AboutFragment();
            titleView.setText(R.string.left_drawer_about);
            addDeviceBtn.setVisibility(View.GONE);
            break;
        case 4:
            fragment = new AccountFragment();
            titleView.setText(R.string.person_account_settings);
            addDeviceBtn.setVisibility(View.GONE);
            break;
        case 7:
            fragment = new ApCameraSettingFragment();
            // Cases 7 through 12 hand the whole extras bundle to the fragment; cases 1, 3 and 4
            // pass no arguments.
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            titleView.setText(R.string.ios_setup);
            break;
        // The event list runs without the title bar and divider and gets only three copied extras;
        // ".fromplayer" defaults to -1 when it is absent.
        case 5:
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt(".fromplayer", getIntent().getIntExtra(".fromplayer", -1));
            bundle.putString(".src",
                    getIntent().getStringExtra(".src"));
            bundle.putString(".CHANNEL_ID",
                    getIntent().getStringExtra(".CHANNEL_ID"));
            fragment = EventListFragment.newInstance(bundle);
            fragmentType = 5;
            break;
        case 8:
            fragment = new ModifyPasswordFragment();
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            titleView.setText(R.string.ap_change_password);
            break;
        case 9:
            fragment = new ApSettingDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            titleView.setText(R.string.setting_camera_details);
            break;
        case 10:
            fragment = new ApPirSettingFragment();
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            titleView.setText(R.string.ap_sensitivity);
            break;
        case 11:
            fragment = new ApRecordTimeSettingFragment();
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            titleView.setText(R.string.ap_set_auto_record_duration);
            break;
        case 12:
            fragment = new PersonMoreContentFragment();
            // The title comes from the ".Title" extra rather than a string resource.
            titleView.setText(getIntent().getStringExtra(".Title"));
            fragment.setArguments(getIntent().getExtras());
            addDeviceBtn.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        FragmentManager manager = getSupportFragmentManager();
        // Adds the chosen fragment into the container and commits; a recreated activity keeps the
        // fragment restored with it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // BACK is consumed by onBackPressed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Sending BACK to onBackPressed gives the key and the system back action the same
            // path.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
