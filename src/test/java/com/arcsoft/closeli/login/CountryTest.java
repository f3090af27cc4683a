/*
 * Drives the sign-in activity under Robolectric. It opens the country list, taps the row whose
 * national code reads +44 and checks the code label. It then builds a second sign-in activity to
 * see that the pick carried over and is used by a phone sign-in, which must start NewMainActivity.
 * The choice lives in the CountryManager singleton, so the @After method puts back the default
 * locale's country. Both sign-in screens also depend on the .currentType value written before each
 * one is built.
 */
package com.arcsoft.closeli.login;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.account.AccountUtils;
import com.arcsoft.closeli.login.session.CountryManager;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The country picked from the built-in list is kept, shown on the sign-in screen and used by a phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CountryTest extends CloudTest {

    @After
    public void deviceCountryAgain() {
        // the pick lives on in the manager, as in a running app; other tests start from the locale's
        CountryManager.getInstance().setSelectedCountry(CountryManager.getInstance().findCountryByLocale(Locale.getDefault().toString()));
    }

    /**
     * Writes .currentType 0 to the GeneralInfo preference and commits before building, because the
     * activity reads it during setup(), which runs create, start and resume.
     */
    private static DHLoginActivity phoneSignInScreen() {
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo").putInt(".currentType", 0).commitChanges();
        return Robolectric.buildActivity(DHLoginActivity.class).setup().get();
    }

    @Test
    public void pickedCountryIsShownKeptAndSignsInAPhoneNumber() throws Exception {
        AccountUtils.clearUserData();
        DHLoginActivity activity = phoneSignInScreen();
        activity.findViewById(R.id.cl_country_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_country_list);
        // Measuring and laying out with a height of 100000 pixels makes the RecyclerView bind
        // enough rows for the loop to reach the +44 entry, since getChildCount only counts rows
        // that have been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        boolean picked = false;
        // Stops at the first match; if no row shows +44, nothing is clicked and the label
        // assertion below fails.
        for (int i = 0; i < list.getChildCount() && !picked; i++) {
            if ("+44".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_national_code)).getText().toString())) {
                list.getChildAt(i).performClick();
                picked = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+44", ((TextView) activity.findViewById(R.id.tv_country_code)).getText().toString());

        // A fresh activity shows that the code comes from stored state and not from the first
        // screen's views.
        DHLoginActivity again = phoneSignInScreen();
        assertEquals("+44", ((TextView) again.findViewById(R.id.tv_country_code)).getText().toString());
        ((EditText) again.findViewById(R.id.et_input_account)).setText("7700900123");
        ((EditText) again.findViewById(R.id.et_input_password)).setText("Passw0rd1");
        again.findViewById(R.id.btn_login).performClick();
        // Polls up to 50 times with 100 ms sleeps, about five seconds, because the sign-in does
        // not finish within a single idle of the main looper.
        for (int i = 0; i < 50 && shadowOf(again).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(again).peekNextStartedActivity());
        assertEquals(NewMainActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
    }
}
