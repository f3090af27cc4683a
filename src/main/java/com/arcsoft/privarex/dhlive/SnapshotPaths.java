/*
 * Builds file paths under external storage for snapshots and videos, returning an empty string
 * when storage is missing or has no more than 1 MB free.
 */
package com.arcsoft.privarex.dhlive;

import android.content.Context;
import android.os.Environment;

import com.arcsoft.privarex.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SnapshotPaths {

	public static String getSnapshotFilePath(Context context)
	{
		String filePath = "";
		File sdCard = Environment.getExternalStorageDirectory();
		// require more than 1 MB of free space
		if (!sdCard.exists() || sdCard.getFreeSpace() <= 1048576L) {
			return filePath;
		}

		String storage = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String filePrefix_ex = storage + StoragePaths.getSnapshotPath(context);
		File file = new File(filePrefix_ex);
		if (!file.exists())
		{
			if (!file.mkdirs())
			{
				// A failed mkdirs gives null rather than the empty string, so callers must handle
				// both.
				return null;
			}
		}
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
		String currentDateandTime = dateTimeFormat.format(new Date());
		filePath = filePrefix_ex;
		// The name is the local time to the millisecond plus .jpg, appended directly to the
		// prefix.
		filePath += currentDateandTime + ".jpg";
		return filePath;
	}

	public static String getSnapshotDir(Context context)
	{
		String path = "";
		File sdCard = Environment.getExternalStorageDirectory();
		if (!sdCard.exists() || sdCard.getFreeSpace() <= 1048576L) {
			return path;
		}

		String storage = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Builds the directory from StoragePaths.getVideoPath.
		String prefix = storage + StoragePaths.getVideoPath(context);
		File file = new File(prefix);
		if (!file.exists())
		{
			// A failed mkdirs is ignored and the prefix is still returned.
			file.mkdirs();
		}
		return prefix;
	}

}
