/*
 * Plays a video named by the element's src attribute inside a box, creating the player in a
 * runnable posted to the handler. Playback starts at once when src is non-empty, and reaching the
 * end triggers the element's onChange. pause, play and setSrc control the same player after it
 * exists.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * video播放
 *
 */
public class Video extends Box{

	private TinyVideo videoView;
	private String src = null;
	/**
	 * Until the posted runnable runs, videoView is null; pause and play check for that, setSrc
	 * does not.
	 */
	public Video(final Context context, final TmlElement element) {
		super(context, element);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				videoView = new TinyVideo(getContext());
				addView(videoView);
				src = Video.this.element.getAttribute("src");
				if(!TextUtils.isEmpty(src)){
					videoView.setVideoPath(src);
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Finishing the video is reported as a change event on the element.
							Video.this.element.onChange();
						}
					});
					videoView.start();
				}
			}
		});
	}

	@Override
	public void pause(){
		// Pausing only when playing means calling it on a stopped or unstarted player has no
		// effect.
		if(videoView!=null && videoView.isPlaying()){
			videoView.pause();
		}
	}
	
	@Override
	public void play(){
		if(videoView!=null){
			videoView.start();
		}
	}
	
	/**
	 * Switching the source starts the new video immediately, without reattaching a completion
	 * listener.
	 */
	public void setSrc(String src){
		videoView.setVideoPath(src);
		videoView.start();
	}
	
}
