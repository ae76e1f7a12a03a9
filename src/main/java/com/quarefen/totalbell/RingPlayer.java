package com.quarefen.totalbell;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The one player that the screens share. It plays a URL or a file path; the work and every
 * callback run on the main thread, so a worker thread may ask for playback and the listeners may
 * touch views.
 */
public class RingPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	public static final int IDLE_STATE = 0;
	public static final int PREPARING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	public static final int PAUSED_STATE = 3;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onStartOnlinePlay();

		public void onOnlinePlayStop();

		public void onError(int error);
	}

	private static RingPlayer sRingPlayer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private OnStateChangedListener mListener;
	private int mState = IDLE_STATE;
	private int mStartMsec;

	public static synchronized RingPlayer getShareRingPlayer() {
		if (sRingPlayer == null) {
			sRingPlayer = new RingPlayer();
		}
		return sRingPlayer;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Stops what plays and starts url (an address or a path) from start seconds. Preparing does
	 * not block the caller; onStartOnlinePlay tells when the sound starts.
	 */
	public void onlinePaly(final String url, final float start) {
		mHandler.post(new Runnable() {
			public void run() {
				release();
				mStartMsec = (int) (start * 1000);
				mPlayer = new MediaPlayer();
				mPlayer.setOnPreparedListener(RingPlayer.this);
				mPlayer.setOnCompletionListener(RingPlayer.this);
				mPlayer.setOnErrorListener(RingPlayer.this);
				try {
					mPlayer.setDataSource(url);
					mPlayer.prepareAsync();
					setState(PREPARING_STATE);
				} catch (Exception e) {
					Log.e("RingPlayer", "can't play " + url, e);
					release();
					setState(IDLE_STATE);
					if (mListener != null) {
						mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
					}
				}
			}
		});
	}

	public void pausePlayback() {
		if (mPlayer != null && mState == PLAYING_STATE) {
			mPlayer.pause();
			setState(PAUSED_STATE);
		}
	}

	/**
	 * Ends the playback and tells the listener so.
	 */
	public void stopPlayback() {
		if (mPlayer != null) {
			release();
			setState(IDLE_STATE);
			if (mListener != null) {
				mListener.onOnlinePlayStop();
			}
		}
	}

	/**
	 * Ends the playback quietly and forgets the listener.
	 */
	public void clear() {
		mListener = null;
		release();
		setState(IDLE_STATE);
	}

	public void onPrepared(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		if (mStartMsec > 0) {
			mp.seekTo(mStartMsec);
		}
		mp.start();
		setState(PLAYING_STATE);
		if (mListener != null) {
			mListener.onStartOnlinePlay();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		setState(IDLE_STATE);
		if (mListener != null) {
			mListener.onError(what);
		}
		return true;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(int state) {
		if (state != mState) {
			mState = state;
			if (mListener != null) {
				mListener.onStateChanged(state);
			}
		}
	}
}
