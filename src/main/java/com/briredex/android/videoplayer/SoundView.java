/*
 * Draws the music-stream volume as a green bar rising from the bottom of a dark view and turns
 * each touch into a volume index. The view never sets the volume itself. It only hands the index
 * to the listener, and onDraw reads the current volume back from AudioManager on every redraw.
 */
package com.briredex.android.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/** Vertical volume bar: a touch sets the music volume index from its height. */
public class SoundView extends View {

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	private OnVolumeChangedListener listener;
	private AudioManager audioManager;
	private Paint paint = new Paint();

	public SoundView(Context context) {
		super(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		setBackgroundColor(Color.DKGRAY);
		paint.setColor(Color.GREEN);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The share is measured from the bottom, and Math.max(1, …) avoids dividing by zero before
		// layout. Example: height 200, touch y 50 and max 15 give share 0.75 and index
		// round(11.25) = 11.
		float share = 1f - event.getY() / Math.max(1, getHeight());
		// Clamping keeps touches above or below the view inside 0..max.
		int index = Math.round(Math.max(0f, Math.min(1f, share)) * max);
		if (listener != null) {
			listener.setYourVolume(index);
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: height 200 and volume 5 of 15 give top = 200 - 1000/15 = 200 - 66 = 134 in
		// integer division.
		int top = getHeight() - getHeight() * current / Math.max(1, max);
		canvas.drawRect(0, top, getWidth(), getHeight(), paint);
	}
}
