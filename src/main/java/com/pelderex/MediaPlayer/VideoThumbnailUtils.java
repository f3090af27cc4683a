/*
 * Wraps a native frame grabber that opens a video from a path, file descriptor or player and
 * captures frames as Android Bitmaps. Each setDataSource overload opens the source natively and
 * then caches its clip, video and audio info into three holder objects, which the size, duration
 * and metadata getters read from. Output format and target size must be chosen before prepare();
 * after prepare() sets m_bStarted they are ignored until release() clears it. captureFrame sizes a
 * byte buffer from those target settings, has native code fill it, and copies it into a new
 * Bitmap. The two static helpers run the whole open, prepare, capture and release sequence.
 */
package com.pelderex.MediaPlayer;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoThumbnailUtils {
    
    @SuppressWarnings("unused")
    private long mNativeContext;
    private boolean m_bStarted = false;
    private VideoInfo mVideoInfo = new VideoInfo();
    private AudioInfo mAudioInfo = new AudioInfo();
    private ClipInfo  mClipInfo  = new ClipInfo();
    /**
     * Bitmap config used by captureFrame; only setOutputFormat changes it, and release() restores
     * RGB_565.
     */
    Bitmap.Config m_targetConfig = Bitmap.Config.RGB_565;
    /**
     * Target frame width and height; both stay 0 until setTargetSize, and captureFrame uses them
     * for the Bitmap and buffer sizes.
     */
    int m_targetWidth = 0;
    int m_targetHeight = 0;
    private static final String TAG = "VideoThumbnailUtils";

    /**
     * Equals the number of native methods declared in this class.
     */
    private static final int mNativeMethodCount = 19;
    
    public static final int ROTATE_0   = 0;
    public static final int ROTATE_90  = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    
    public static final int FILL   = 0;
    public static final int FIT_IN  = 1;
    public static final int FIT_OUT = 2;
    
    public static final int DECODE_MODE_DEFAULT = 0;
    public static final int DECODE_MODE_PREFER_HW = 1;

    public static final int SEEKMODE_KEYFRAME_ONLY = 0;
    public static final int SEEKMODE_CONTINUOUS = 1;
    public static final int SEEKMODE_CYCLEPLAY = 2;
    public static final int CAPTURE_NEXT_FRAME = -1;
 
    public  static final int METADATA_KEY_FILE_TYPE     = 1000;
    public  static final int METADATA_KEY_FILE_BITRATE  = 1001; 
    public  static final int METADATA_KEY_FILE_SIZE     = 1002; 
    public  static final int METADATA_KEY_AUDIO_TYPE        = 2000;
    public  static final int METADATA_KEY_AUDIO_BITRATE     = 2001; 
    public  static final int METADATA_KEY_AUDIO_SAMPLERATE  = 2002; 
    public  static final int METADATA_KEY_AUDIO_BITSPERSAMPLE  = 2003; 
    public  static final int METADATA_KEY_AUDIO_CHANNEL  	= 2004; 
    public  static final int METADATA_KEY_DURATION          = 9; 
    public  static final int METADATA_KEY_VIDEO_TYPE        = 3000; 
    public  static final int METADATA_KEY_VIDEO_BITRATE     = 3001; 
    public  static final int METADATA_KEY_VIDEO_WIDTH       = 3002; 
    public  static final int METADATA_KEY_VIDEO_HEIGHT      = 3003; 
    public  static final int METADATA_KEY_FRAME_RATE        = 17; 
    
    /**
     * Returns the frame at position 0, scaled to width by height, or null if any step throws.
     * Blank output is enabled before prepare(). The native object is released in every case, and
     * failures during that release are ignored.
     */
    public static Bitmap createVideoThumbnail(String filename, int width, int height)
    {
        VideoThumbnailUtils thumbnails = new VideoThumbnailUtils();
        VideoThumbnailUtils retriever = thumbnails;
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filename);
            retriever.setAllowBlankOutput(true);
            retriever.setTargetSize(width, height);
            retriever.prepare();
            bitmap = retriever.captureFrame(0);
        } catch (RuntimeException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }
    
    /**
     * Captures the frame at position at the video's own size, or returns null on failure.
     * setDataSource must run first, because it fills mVideoInfo, which the width and height
     * getters read.
     */
    public static Bitmap captureVideoFrame(String filename, int position)
    {
        VideoThumbnailUtils thumbnails = new VideoThumbnailUtils();
        VideoThumbnailUtils retriever = thumbnails;
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filename);
            retriever.setTargetSize(retriever.getVideoWidth(), retriever.getVideoHeight());
            retriever.prepare();
            bitmap = retriever.captureFrame(position);
        } catch (RuntimeException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }
    
    public VideoThumbnailUtils()
    {
        Log.v(TAG, "VideoThumbnailUtils");
    }
    
    public void setDataSource(String path) throws IOException
    {
        setDataSource(path, 0);
    }
    
    /**
     * The native open comes first because the three _get*Info calls read from the opened source
     * into the cached holders.
     */
    public void setDataSource(String path, int type) throws IOException
    {
        _setDataSource(path, type);
        _getClipInfo(mClipInfo);
        _getVideoInfo(mVideoInfo);
        _getAudioInfo(mAudioInfo);
    }
    
    public void setDataSource(FileDescriptor fd) throws IOException
    {
        // Opens the descriptor from offset 0, passes this fixed length and type 0, then caches the
        // info as the other overloads do.
        setDataSource(fd, 0, 576460752303423487L, 0);
    }
    
    public void setDataSource(FileDescriptor fd, long offset, long length, int type) throws IOException
    {
        _setDataSource(fd, offset, length, type);
        _getClipInfo(mClipInfo);
        _getVideoInfo(mVideoInfo);
        _getAudioInfo(mAudioInfo);
    }
    
    public void setDataSource(CMMFMediaPlayer mplayer) throws IOException
    {
        _setDataSource(mplayer);
        _getClipInfo(mClipInfo);
        _getVideoInfo(mVideoInfo);
        _getAudioInfo(mAudioInfo);
        
    }

    /**
     * Ignored after prepare(). Only RGBA_8888 (stored as ARGB_8888) and RGB_565 reach native code.
     * Any other format is logged and leaves m_targetConfig unchanged.
     */
    public void setOutputFormat(int fmt)
    {
        if(m_bStarted)
            return;
        
        switch (fmt)
        {

        case PixelFormat.RGBA_8888:
        {
            m_targetConfig = Bitmap.Config.ARGB_8888;
            _setOutputFormat(fmt);
            break;
        }
        case PixelFormat.RGBX_8888:
        {
            Log.e(TAG, "Unsupported pixel format");
            break;
        }
        case PixelFormat.RGB_888:
        {
            Log.e(TAG, "Unsupported pixel format");
            break;
        }
        case PixelFormat.RGB_565:
        {
            m_targetConfig = Bitmap.Config.RGB_565;
            _setOutputFormat(fmt);
           break;
        }
        default:
            Log.e(TAG, "Unsupported pixel format");
            break;
        }
   }
    
    /**
     * Ignored after prepare(). Stores the size for captureFrame and passes it to native code, so
     * both sides agree on the frame dimensions.
     */
    public void setTargetSize(int w, int h)
    {
        
        if(m_bStarted)
            return;
        m_targetWidth  = w;
        m_targetHeight = h;
        _setTargetSize(w, h);
    }
    
    public void setRotation(int rotate)
    {
        _setRotation(rotate);
    }
    
    public void setFillStyle(int style)
    {
        _setFillStyle(style);
    }
    
    public void setAllowBlankOutput(boolean enable)
    {
        _setAllowBlankOutput(enable);
    }
    
    public void setSeekMode(int type)
    {
        _setSeekMode(type);
    }
    
    /**
     * The flag is set before the native call, so format and size stay locked even if _prepare
     * throws.
     */
    public void prepare() 
    {
        m_bStarted = true;
        _prepare();
    }
    
    /**
     * Returns the values cached at setDataSource time; before any source is set these are the
     * holders' initial zeros.
     */
    public int getVideoHeight()
    {
        return mVideoInfo.height;
    }
    
    public int getVideoWidth()
    {
        return mVideoInfo.width;
    }
        
    public int getDuration()
    {
        return mClipInfo.duration;
    }
    
    /**
     * Returns cached info as text for the keys listed below; any other key, including
     * METADATA_KEY_FILE_SIZE, goes to native _extractMetadata. Type keys become four-character
     * strings, and numeric keys become decimal strings.
     */
    public String extractMetadata(int key) 
    {
        String value = null;
        
        switch(key)
        {
        case METADATA_KEY_FILE_TYPE:
            value = convertFourCC(mClipInfo.type);
            break;
        case METADATA_KEY_FILE_BITRATE:
            value = String.format("%d", mClipInfo.bitRate);
            break;
        case METADATA_KEY_AUDIO_TYPE:
            value = convertFourCC(mAudioInfo.type);
            break;
        case METADATA_KEY_AUDIO_BITRATE:
            value = String.format("%d", mAudioInfo.bitRate);
            break;
        case METADATA_KEY_AUDIO_SAMPLERATE:
            value = String.format("%d", mAudioInfo.sampleRate);
            break;
        case METADATA_KEY_AUDIO_BITSPERSAMPLE:
            value = String.format("%d", mAudioInfo.bitsPerSample);
            break;
        case METADATA_KEY_AUDIO_CHANNEL:
            value = String.format("%d", mAudioInfo.channel);
            break;
        case METADATA_KEY_DURATION:
            value = String.format("%d", mClipInfo.duration);
            break;
        case METADATA_KEY_VIDEO_TYPE:
            value = convertFourCC(mVideoInfo.type);
            break;
        case METADATA_KEY_VIDEO_BITRATE:
            value = String.format("%d", mVideoInfo.bitRate);
            break;
        case METADATA_KEY_VIDEO_WIDTH:
            value = String.format("%d", mVideoInfo.width);
            break;
        case METADATA_KEY_VIDEO_HEIGHT:
            value = String.format("%d", mVideoInfo.height);
            break;
            
        case METADATA_KEY_FRAME_RATE:
            // Locale.US keeps the decimal point a '.'; a frame rate of 29.97f gives "29.97".
            value = String.format(java.util.Locale.US, "%.2f", mVideoInfo.frameRate);
            break;
        default:
            value = _extractMetadata(key);
            break;
        }
        return value;
    }
    
    /**
     * Splits the int into four bytes, most significant first, and makes each byte one char;
     * 0x41424344 yields "ABCD".
     */
    private String convertFourCC(int type)
    {
        char[] chr = new char[4];
        chr[0] = (char)((type >> 24) & 0xFF);
        chr[1] = (char)((type >> 16) & 0xFF);
        chr[2] = (char)((type >> 8) & 0xFF);
        chr[3] = (char)(type & 0xFF);
        String fourCC = String.format("%c%c%c%c", chr[0], chr[1], chr[2], chr[3]); 
        return fourCC;
    }
    
    /**
     * Needs a positive target size from setTargetSize first, because Bitmap.createBitmap rejects
     * zero width or height.
     */
    public Bitmap captureFrame(int position) throws IOException
    {
        Bitmap bitmap = null;
        
        bitmap = Bitmap.createBitmap(m_targetWidth, m_targetHeight, m_targetConfig);
        // Width is rounded up to a multiple of 4 pixels, then multiplied by height and by the
        // bytes per pixel. For example, 101x50 in RGB_565 gives 104*50*2 = 10400 bytes.
        int size = (m_targetWidth + 3) / 4 * 4;
        size *= m_targetHeight;
        if(m_targetConfig == Bitmap.Config.RGB_565)
        {
            size *= 2;
        }
        else if(m_targetConfig == Bitmap.Config.ARGB_8888)
        {
            size *= 4;
        }
        byte []buffer = new byte[size];
        
        // The native code writes the frame for position into buffer, and its pixels are then
        // copied into the Bitmap.
        _captureFrame(position, buffer);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
        return bitmap;
    }
    
    public int getCaptureFrameTime()
    {
        return _getCaptureFrameTime();
    }
        
    /**
     * Resets the target settings before the native release, and clears m_bStarted afterwards so
     * that a new source can be configured.
     */
    public void release() 
    {
        m_targetWidth  = 0;
        m_targetHeight = 0;
        m_targetConfig = Bitmap.Config.RGB_565;
        _release();
        m_bStarted = false;
    }
    
    public void setConfigFile(String path)
    {
        // The second native argument is always false here.
        _setConfigFile(path, false);
    }
    
    public boolean isSeekable()
    {
        return _isSeekable();
    }
    
    private native final void _setDataSource(String path, int type) throws IOException;
    private native final void _setDataSource(FileDescriptor fd, long offset, long length, int type) throws IOException;
    private native final void _setDataSource(Object mplayer) throws IOException;
    private native final void _setSeekMode(int type);
    private native final void _setOutputFormat(int fmt);
    private native final void _setTargetSize(int w, int h);
    private native final void _setRotation(int deg);
    private native final void _setFillStyle(int style);
    private native final void _setAllowBlankOutput(boolean enable);
    private native final void _prepare();
    private native final int  _getVideoInfo(Object mediainfo);
    private native final int  _getAudioInfo(Object mediainfo);
    private native final int _getClipInfo(Object fileinfo);
    private native final String _extractMetadata(int key);
    private native final void _captureFrame(int position, byte[] arr);
    private native final int _getCaptureFrameTime();
    private native final void _release();
    private native final void _setConfigFile(String path, boolean sharedmem);
    
    private native final boolean _isSeekable();
    

    /**
     * Filled in place by _getVideoInfo. The constructor zeroes every field, so getters return 0
     * until a source is set.
     */
    private class VideoInfo
    {
        public int type;
        public int bitRate;
        public float frameRate;
        public int width;
        public int height;
        public int duration;
        public VideoInfo() 
        {
            width = 0;
            height = 0;
            frameRate = 0;
            bitRate = 0;
            duration = 0;
            type = 0;
        }
    }
    
    /**
     * Filled in place by _getAudioInfo; all fields start at 0.
     */
    private class AudioInfo
    {
        public int  type;
        public int bitRate;
        public int sampleRate;
        public int bitsPerSample;
        public int channel;
        public int duration;
        public AudioInfo() 
        {
           bitRate = 0;
           sampleRate = 0;
           type = 0;
           bitsPerSample = 0;
           channel = 0;
           duration = 0;
        }
    }
    
    /**
     * Filled in place by _getClipInfo; type, duration and bitRate feed the getters and
     * extractMetadata.
     */
    private class ClipInfo
    {
        public int  type;
        public int duration;
        public int bitRate;
        public long fileSize;
        public ClipInfo()
        {
            type = 0;
            duration = 0;
            bitRate = 0;
            fileSize = 0;
        }
    }
}
