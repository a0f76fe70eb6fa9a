/*
 * Wraps one MediaPlayer on this SurfaceView. setVideoURI releases any previous player, creates a
 * new one, attaches the surface if it is ready and prepares asynchronously. The prepared flag
 * gates every playback call until onPrepared fires, and stopPlayback clears it. Playback can
 * instead go to an external player app chosen by package name through a view intent, and
 * sendHttpRequest sends commands to a local service on port 9906.
 */
package com.briredex.android.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a stream with the system MediaPlayer on its surface, hands it to MX Player, and
 * sends the P2P client on 127.0.0.1:9906 its commands.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	/** MX Player's decoder choices: hardware, software, and hardware+. */
	private static final byte MX_HW = 1, MX_SW = 2, MX_MW = 4;

	private MediaPlayer mediaPlayer;
	/**
	 * False from creation until onPrepared and again after stopPlayback; calls made meanwhile are
	 * ignored or return defaults, so start belongs in the prepared listener.
	 */
	private boolean prepared = false;
	/**
	 * Kept in fields so they outlive each MediaPlayer that setVideoURI replaces.
	 */
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		// Releasing first keeps at most one MediaPlayer alive per view.
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		// the host's holder may have no Surface at all
		Surface surface = getHolder().getSurface();
		// When the surface is not ready yet, surfaceCreated attaches it later.
		if (surface != null && surface.isValid()) {
			mediaPlayer.setDisplay(getHolder());
		}
		try {
			mediaPlayer.setDataSource(getContext(), uri);
			// prepareAsync returns at once; the onPrepared callback above then sets prepared.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoUrl(String url) {
		setVideoURI(Uri.parse(url));
	}

	public void setVideoMXHW(String url) {
		startMXPlayer(url, MX_HW);
	}

	public void setVideoMXSW(String url) {
		startMXPlayer(url, MX_SW);
	}

	public void setVideoMXMW(String url) {
		startMXPlayer(url, MX_MW);
	}

	/** Opens url in the installed MX Player with the given decoder. */
	private void startMXPlayer(String url, byte decoder) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// The first installed package in this order is targeted; when neither is installed the
		// intent keeps no package and the system chooses among matching video apps, throwing
		// ActivityNotFoundException if none exists.
		for (String pkg : new String[] { "com.mxtech.videoplayer.pro",
				"com.mxtech.videoplayer.ad" }) {
			try {
				getContext().getPackageManager().getPackageInfo(pkg, 0);
				intent.setPackage(pkg);
				break;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Stored as a byte extra: 1, 2 or 4 from the constants above.
		intent.putExtra("decode_mode", decoder);
		getContext().startActivity(intent);
	}

	/** Sends cmd (switch_chan, stop_chan) for a channel to the P2P client; true when it took it. */
	public boolean sendHttpRequest(String channelId, String serverInfo, String cmd) {
		try {
			// The arguments are joined without URL encoding, so they must already be query-safe.
			// Example: cmd switch_chan, id 12 and server s give
			// cmd.xml?cmd=switch_chan&id=12&server=s; getResponseCode is what sends the request.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"http://127.0.0.1:9906/cmd.xml?cmd=" + cmd + "&id=" + channelId
							+ "&server=" + serverInfo).openConnection();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Only status 200 counts as accepted; other statuses and connection errors give false.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setVideoScale(int width, int height) {
		// getLayoutParams is null until the view has a parent, so this needs an attached view.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public int getVideoWidth() {
		// Gives 0 until prepared; after that, the player's value, which is also 0 while the size
		// is unknown.
		return prepared ? mediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return prepared ? mediaPlayer.getVideoHeight() : 0;
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		// Calls pause only on a prepared player that is playing.
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getDuration() {
		// Gives -1 when no player is prepared, unlike the 0 that getCurrentPosition gives.
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			// Stops, then releases; clearing the field and the flag keeps later calls away from
			// the released player.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
		// Applies the listener to the current player at once; setVideoURI copies it onto later
		// players.
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(l);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches a surface that became ready after setVideoURI ran.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
