/*
 * Shows the screen that follows a password-reset e-mail request and offers two ways out. The
 * finish button pops the back stack down to the entry tagged "TAG_LOGIN"; flags of 0 keep that
 * entry on the stack. The back icon pops only the top entry. Both handlers cast the inherited
 * activity to FragmentActivity, so the host must be one.
 */
package com.arcsoft.privarex.login.email;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.arcsoft.closeli.account.BaseFragment;

import tosee.tocoding.com.en.R;

/**
 * The type Check email fragment.
 */
public class CheckEmailFragment extends BaseFragment {
	private ImageView backView;

	/**
	 * New instance check email fragment.
	 *
	 * @param bundle the bundle
	 * @return the check email fragment
	 */
	public static CheckEmailFragment newInstance(Bundle bundle) {
		// The bundle is attached unchanged; ForgetPasswordFragment passes its own arguments here.
		CheckEmailFragment fragment = new CheckEmailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_password_check_email, container, false);
		Button btnFinish = view.findViewById(R.id.btn_finish_forget_password);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentActivity) activity).getSupportFragmentManager().popBackStack("TAG_LOGIN", 0);
			}
		});
		backView = view.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
