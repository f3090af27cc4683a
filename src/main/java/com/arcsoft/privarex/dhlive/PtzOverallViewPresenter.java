/*
 * Runs the panoramic overview panel for one device. show() first tries a cached file named after
 * the MD5 of the device id; if that fails, it sends a settings request that asks the device for
 * image slices. The slices come back through a relay callback, registered in the constructor, as
 * type-22 frames. Each frame has a JSON header with deviceid, sum and seq, and its bitmap is
 * stored at slot seq-1. The frame where seq equals sum starts finishStitch, which clears the array
 * on a worker thread and re-enables the refresh button through the handler. close() sends the same
 * request with value 0, and release() must be called to unregister the relay callback.
 */
package com.arcsoft.privarex.dhlive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.request2.XmppSettingsRequest;
import com.arcsoft.privarex.ui.ScrollingImageView;
import com.pelderex.imageStitch.CMMFImageHorizontalStitch;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.RequestTask;
import com.stream.session.RelayManager;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.XmppResult;
import com.v2.clsdk.core.util.Md5Utils;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class PtzOverallViewPresenter
{
	private final static String TAG = "PtzOverallViewPresenter";

	private int sizeLimit = 2000000;

	/**
	 * Shared by the left and right buttons: btnLeft scrolls Left and any other view id scrolls
	 * Right. Returning true consumes ACTION_DOWN, which is what lets the matching ACTION_UP arrive
	 * and stop the scroll.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				overallView.startScroll(v.getId() == R.id.btnLeft ? ScrollingImageView.ScrollDirection.Left : ScrollingImageView.ScrollDirection.Right);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				overallView.stopScroll();
			}
			return true;
		}
	};

	/**
	 * Bound to the Looper of the constructing thread, so posts from the stitch thread run on the
	 * thread that owns the views.
	 */
	private Handler handler = new Handler();

	private RelayManager.RelayCallback relayCallback = new RelayManager.RelayCallback()
	{
		// Frames of any other type are ignored before any parsing.
		private int expectedType = 22;

		@Override
		public void onData(int type, int code, String targetId, byte[] data)
		{
			// targetId carries the JSON header text (deviceid, sum, seq), not a bare id, and the
			// image bytes arrive in data.
			if (expectedType != type || TextUtils.isEmpty(targetId))
			{
				return;
			}
			String tmp = String.format("FullRelayProxyCallback, type=[%s], code=[%s], data=[%s]", type, code,
					targetId);
			Log.i(TAG, tmp);
			try
			{
				JSONObject json = new JSONObject(targetId);
				String _deviceId = json.optString("deviceid");
				int sum = json.optInt("sum", 0);
				int seq = json.optInt("seq");
				// Frames that belong to another device are dropped, because the relay singleton
				// delivers to every registered callback.
				if (!deviceId.equals(_deviceId))
				{
					return;
				}
				// A frame with null data stores nothing, but it can still end the sequence below
				// when its seq equals sum.
				if (data != null)
				{
					// Slice numbers are 1-based. With sum=4, seq 0 or 5 is dropped, and the return
					// also skips the end check.
					if (sum <= 0 || seq < 1 || seq > sum)
					{
						return;
					}
					// The array is sized by the first valid slice after requestOverview cleared
					// it. If a later frame says sum=5 while the array holds 3, its seq=4 is
					// dropped by the next check.
					if (bitmaps == null)
					{
						bitmaps = new Bitmap[sum];
					}
					if (seq > bitmaps.length)
					{
						return;
					}
					// decodeByteArray returns null for bytes it cannot decode, so that slot holds
					// null.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					bitmaps[seq - 1] = bitmap;
				}
				// The final seq ends the sequence whether or not the earlier slots were filled.
				if (seq == sum)
				{
					Log.i(TAG, "-----------end ");
					finishStitch();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onMessage(String data)
		{
		}

		@Override
		public void onStatus(String type, int code)
		{
		}
	};
	/**
	 * Byte size of the decimal length field at the end of the cache file, as read by readCache.
	 */
	private int trailerLength = 8;
	private String cachedText;

	/**
	 * Called after the close button has hidden the panel and sent the close request.
	 */
	public interface CloseListener
	{
		void onClose();
	}

	private View rootView;
	private String deviceId;
	private CMMFImageHorizontalStitch stitcher;
	private ScrollingImageView overallView;
	private Bitmap[] bitmaps;
	private ImageView refreshButton;

	private CloseListener closeListener;

	public PtzOverallViewPresenter(View rootView, String deviceId)
	{
		this.rootView = rootView;
		this.deviceId = deviceId;
		stitcher = new CMMFImageHorizontalStitch();
		overallView = (ScrollingImageView) rootView.findViewById(R.id.simg_ptz_overall_view);
		refreshButton = (ImageView) rootView.findViewById(R.id.iv_ptz_quick_overall_view_refresh);

		// The callback stays registered with the singleton until release() removes it.
		RelayManager.getInstance().addCallback(relayCallback);

		rootView.findViewById(R.id.btnLeft).setOnTouchListener(touchListener);
		rootView.findViewById(R.id.btnRight).setOnTouchListener(touchListener);

		// Order: hide the panel, send value 0 to the device, then notify the listener.
		rootView.findViewById(R.id.iv_ptz_quick_overall_view_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg)
			{
				rootView.setVisibility(View.GONE);
				close();
				if (closeListener != null)
				{
					closeListener.onClose();
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
		// A tap only logs its x position; the view sends nothing to the device.
		overallView.setOnImageClick(new ScrollingImageView.OnImageClickListener()
		{
			@Override
			public void onImageClick(int x, int y)
			{
				Log.i(TAG, "-----------get angle x:" + x);
			}
		});
	}

	public boolean isVisible()
	{
		return this.rootView.getVisibility() == View.VISIBLE;
	}

	public void setCloseListener(CloseListener listener)
	{
		this.closeListener = listener;
	}

	/**
	 * The refresh button is re-enabled here because a request may have left it disabled. Any
	 * exception from readCache is swallowed and treated as no cache, which falls through to a
	 * fresh request.
	 */
	public void show()
	{
		this.rootView.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setEnabled(true);
		String path = StoragePaths.getExternalPicturesDir() + Md5Utils.getMd5(deviceId) + ".jpg";
		boolean readFromFile = false;
		try
		{
			readFromFile = readCache(path);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (readFromFile)
		{
			this.overallView.setBitmap(path);
		} else
		{
			// The view height is set up before slices arrive, because there is no cached bitmap to
			// size it from.
			this.overallView.initViewHeight();
			refresh();
		}
	}

	public void refresh()
	{
		requestOverview(deviceId, 1);
	}

	public void close()
	{
		requestOverview(deviceId, 0);
	}

	private void requestOverview(String deviceId2, int value)
	{
		// The button is re-enabled only when a stitch finishes or the view is shown again. If no
		// final slice ever arrives, it stays disabled.
		CameraDevice device = DeviceManager.getInstance().findDeviceBySrcId(null, deviceId2);
		if (device == null)
		{
			return;
		}
		refreshButton.setEnabled(false);

		bitmaps = null;
		// 153 and 30 are passed through to the request as they stand, and value is 1 from
		// refresh() or 0 from close().
		XmppSettingsRequest request = new XmppSettingsRequest(153, value, 30);
		Log.i(TAG, "request:" + request.getStreamName());
		// The result is only logged; the slice data arrives separately through relayCallback.
		RequestTask task = new RequestTask(device, request, new RequestTask.ResultCallback()
		{
			@Override
			public void onResult(String id, StreamInfo info, XmppResult result)
			{
				Log.i(TAG, "result:" + (result == null ? null : result.getResponse()));
			}
		});
		task.execute(new Void[0]);
	}

	private void finishStitch()
	{
		// The worker thread only clears the slice array and then hands the button update to the
		// handler, since views must be touched on the handler's thread.
		Thread stitchThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Log.i(TAG, "-----------getStitchBitmapWithBitmaps start");

				bitmaps = null;
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						refreshButton.setEnabled(true);
					}
				});
			}
		});
		stitchThread.start();
	}

	/**
	 * Pairs with the registration in the constructor; after this call, relay frames no longer
	 * reach this presenter.
	 */
	public void release()
	{
		RelayManager.getInstance().removeCallback(relayCallback);
	}

	// The file ends with an 8-byte length field, preceded by a text block of that length
	private boolean readCache(String path) throws Exception
	{
		// Example: for a 1000-byte file, the 8 bytes at offset 992 hold "00000100", so imgLength
		// is 100. The read then seeks to 892, reads 108 bytes, and keeps only the first 100. Text
		// that does not parse as an integer throws NumberFormatException, which show() catches.
		if (!(new File(path)).exists())
		{
			return false;
		}
		StringBuilder resultBuilder = new StringBuilder();
		RandomAccessFile accessFile = new RandomAccessFile(new File(path), "r");
		byte[] infoBytes = new byte[1024];
		int count = 0;
		long length = accessFile.length();
		accessFile.seek(length - trailerLength);
		int read = accessFile.read(infoBytes);
		String lengthString = new String(infoBytes, 0, read);
		int imgLength = Integer.valueOf(lengthString);
		accessFile.seek(length - imgLength - trailerLength);
		while ((read = accessFile.read(infoBytes)) > 0)
		{
			count += read;
			// Once count passes imgLength, only the imgLength - (count - read) bytes that still
			// belong to the text block are appended, so the trailer is left out.
			if (count >= imgLength)
			{
				resultBuilder.append(new String(infoBytes, 0, imgLength - (count - read)));
				break;
			} else
			{
				resultBuilder.append(new String(infoBytes, 0, read));
			}
		}
		accessFile.close();
		cachedText = resultBuilder.toString();
		// The cache counts as usable only if the text block is non-empty; show() then loads the
		// image from the same path.
		return !TextUtils.isEmpty(cachedText);
	}
}
