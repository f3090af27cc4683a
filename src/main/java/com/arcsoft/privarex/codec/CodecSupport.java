/*
 * Reports whether the device has a non-Google, non-encoder AVC decoder that lists at least one
 * non-negative profile/level pair. It walks every codec from MediaCodecList and, within each one,
 * the leading run of "video/" types. Each codec's name and video types are logged along the way. A
 * decoder whose name contains "OMX.TI" ends the search with false even if later codecs would
 * qualify.
 */
package com.arcsoft.privarex.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.arcsoft.privarex.Logger;

public class CodecSupport {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAvcHwDecodeSupported() {
		// Any API level below 21 is reported as unsupported before any codec is inspected.
		if (Build.VERSION.SDK_INT < 21) {
			Logger.info("PlayerUtils", "Not support HW decode because of SDK_INT is " + Build.VERSION.SDK_INT);
			return false;
		}
		int mediaCodecCount = MediaCodecList.getCodecCount();
		for (int codecIndex = 0; codecIndex < mediaCodecCount; codecIndex++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);
			// Names containing "OMX.google." are skipped along with all encoders, so only the
			// remaining decoders are examined.
			if (codecInfo.getName().contains("OMX.google.") || codecInfo.isEncoder())
				continue;
			Logger.info("PlayerUtils", "isSupportAVCHWCodeccodecInfo:Name = " + codecInfo.getName() + ",isEncoder:" + codecInfo.isEncoder());

			String[] supportedTypes = codecInfo.getSupportedTypes();
			for (int supportedTypeIndex = 0; supportedTypeIndex < supportedTypes.length; ++supportedTypeIndex) {
				if (supportedTypes[supportedTypeIndex].startsWith("video/")) {
					Logger.info("PlayerUtils", "isSupportAVCHWCodec, CodecType" + supportedTypeIndex + ": " + supportedTypes[supportedTypeIndex]);
					if (supportedTypes[supportedTypeIndex].compareTo("video/avc") == 0) {
						
						if (supportedTypes[supportedTypeIndex].contentEquals(MediaFormat.MIMETYPE_VIDEO_AVC) || 
								supportedTypes[supportedTypeIndex].contentEquals(MediaFormat.MIMETYPE_VIDEO_H263) ||
								supportedTypes[supportedTypeIndex].contentEquals("video/sorenson") ||
								supportedTypes[supportedTypeIndex].contentEquals(MediaFormat.MIMETYPE_VIDEO_MPEG4) ||
								supportedTypes[supportedTypeIndex].contentEquals(MediaFormat.MIMETYPE_VIDEO_MPEG2)) {
							
				        	// An exception thrown while reading capabilities is printed and the
				        	// scan moves on to the next type or codec instead of failing the whole
				        	// check.
				        	try {
								MediaCodecInfo.CodecCapabilities codecCap = codecInfo.getCapabilitiesForType(supportedTypes[supportedTypeIndex]);
					            if (codecCap == null) {
									Logger.info("PlayerUtils","isSupportAVCHWCodec codecCap is null");
					            } else {
					            	MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCap.profileLevels;
					            	if(profileLevels == null) {
					            		Logger.info("PlayerUtils","isSupportAVCHWCodec profileLevels is null");
					            	} else {
										for (int k = 0; k < profileLevels.length; k++) {
											Logger.info("PlayerUtils","isSupportAVCHWCodec, ProfileLevel-"+k+":," + "profile:" + profileLevels[k].profile + ",level:" + profileLevels[k].level);
									
											// Entries with a negative profile or level are
											// ignored, so a codec qualifies only through a pair
											// with both values at least zero.
											if(profileLevels[k].profile < 0 || profileLevels[k].level < 0) {
												continue;
											}
											// This returns false for the entire method, not just
											// for this codec, so any later codec is never checked.
											if (codecInfo.getName().contains("OMX.TI")
												&& supportedTypes[supportedTypeIndex].contentEquals(MediaFormat.MIMETYPE_VIDEO_AVC))
												return false;
											Logger.info("PlayerUtils", "support HW decode 2");
											// The first acceptable profile/level pair is enough to
											// report support.
											return true;
										}
					            	}
					            }
				            }
				            catch (Exception e) {
				    			e.printStackTrace();
				            }
						}
						else{
							Logger.info("PlayerUtils", "support HW decode 1");
							return true;
						}
					}					
				} else {
					// stop at the first non-video type
					break;
				}
			}
		}
		// Reached when no codec produced a decision inside the loops.
		Logger.info("PlayerUtils", "isSupportAVCHWCodec Out, not support HW decode");
		return false;
	}
	
}
