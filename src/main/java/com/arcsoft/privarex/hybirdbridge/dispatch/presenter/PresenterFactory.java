/*
 * Reports an add-start event, with wired negated, then picks a presenter by device type: 1000 gets
 * CheckGatewayPresenter, 99, 1001 and 1002 get CameraCheckPresenter, and anything else gets
 * CheckIOTPresenter.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch.presenter;

import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.CheckGatewayPresenter;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.CheckIOTPresenter;
import com.arcsoft.privarex.adddevice.stats.SetupEventReporter;

public class PresenterFactory {
	public static BasePresenter create(int deviceType, boolean wired, int addWay) {
		SetupEventReporter.getInstance().reportAddStart(addWay, deviceType, !wired);
		switch (deviceType) {
		case 1000:
			return new CheckGatewayPresenter();
		case 99:
		case 1001:
		case 1002:
			return new CameraCheckPresenter();
		default:
			return new CheckIOTPresenter();
		}
	}
}
