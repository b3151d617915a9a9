package com.galvonex.audio.engine.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.galvonex.audio.util.FileUtils2;

import java.io.File;

/**
 * Singleton audio player that plays a file through {@link MediaPlayerEngine} or {@link AudioTrackPlayer}<p>
 * Example: {@code
 * <pre>
 * AudioPlayer.getInstance().setContext(this).setPath(path).setOnCompletionListener(this).playWithMediaPlayer();
 * </pre>
 * }<p>
 * Release: {@code
 * <pre>
 * AudioPlayer.getInstance().release();
 * </pre>
 * }
 */
public class AudioPlayer implements MediaPlayerEngine.ErrorCallback, AudioTrackPlayer.AudioTrackCallback
{

	/**
	 * Selects which engine isPlaying, stop and release act on; set by the last playWith call, so
	 * stop and release only reach the engine used most recently.
	 */
	private int playerType = 1; // 1默认 mediaPlayer ; 2: audioTrack

	private static volatile AudioPlayer instance = null;

	private Context mContext = null;

	/**
	 * Double-checked locking; the volatile field keeps another thread from seeing a partly built
	 * instance.
	 */
	public static AudioPlayer getInstance()
	{
		if (instance == null) {
			synchronized (AudioPlayer.class) {
				if (instance == null) {
					instance = new AudioPlayer();
				}
			}
		}
		return instance;
	}

	private AudioPlayer()
	{
		mediaPlayerEngine = new MediaPlayerEngine();
		audioTrackEngine = new AudioTrackPlayer();
	}

	/** 默認 STREAM_MUSIC，听筒模式为 STREAM_VOICE_CALL **/
	private int streamType = AudioManager.STREAM_MUSIC;
	private File file = null;
	private String path = "";

	private MediaPlayer.OnCompletionListener completionListener = null;
	/** 媒体播放引擎 **/
	private MediaPlayerEngine mediaPlayerEngine = null;
	/** AudioTrack引擎 **/
	private AudioTrackPlayer audioTrackEngine = null;
	/** 播放异常回调 **/
	private PlayErrorListener errorListener = null;

	/**
	 * Called when playback completes, with either engine
	 */
	public AudioPlayer setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener)
	{
		this.completionListener = completionListener;
		// Setters return the singleton so calls can be chained; every caller shares the same
		// listeners and settings.
		return getInstance();
	}


	public AudioPlayer setErrorListener(PlayErrorListener errorListener)
	{
		this.errorListener = errorListener;

		return getInstance();
	}

	public boolean isPlaying()
	{

		if (playerType == 1) {
			return mediaPlayerEngine.isPlaying();
		}
		else if (playerType == 2) {
			return audioTrackEngine.isPlaying();
		}
		return false;
	}

	public AudioPlayer setPath(String path)
	{
		this.path = path;

		return getInstance();
	}

	/**
	 * Sets the audio stream type, e.g. {@link AudioManager#STREAM_MUSIC} or
	 * {@link AudioManager#STREAM_VOICE_CALL} for the earpiece
	 */
	public AudioPlayer setStreamType(int streamType)
	{
		this.streamType = streamType;

		return getInstance();
	}

	public AudioPlayer setContext(Context context)
	{
		this.mContext = context;

		return getInstance();
	}

	/**
	 * Plays the path with {@link AudioTrackPlayer}
	 */
	public void playWithAudioTrack()
	{
		playerType = 2;

		// AudioTrack playback takes the raw path string; the path is not resolved to a file here,
		// unlike playWithMediaPlayer.
		audioTrackEngine.setSource(path, streamType, completionListener, this);

		audioTrackEngine.play();

	}

	/**
	 * Plays the file at the path with {@link MediaPlayerEngine}
	 */
	public void playWithMediaPlayer()
	{

		playerType = 1;

		// The file is resolved again from the path on each call unless a file is already set and
		// the path is empty, in which case the previous file is replayed.
		if (file == null)
		{
			file = FileUtils2.getExistingFile(path);
		}
		else if (!TextUtils.isEmpty(path))
		{
			file = FileUtils2.getExistingFile(path);
		}

		// This object is passed as the error callback so failures release the engine before the
		// listener is told.
		mediaPlayerEngine.setSource(file, streamType, completionListener, this, mContext);
		mediaPlayerEngine.play();
	}

	/**
	 * Stops the current engine
	 */
	public void stop()
	{
		if (playerType == 1)
		{
			mediaPlayerEngine.stop();
		}
		else if (playerType == 2)
		{
			audioTrackEngine.stop();
		}
	}

	/**
	 * Releases the current engine
	 */
	public void release()
	{
		if (playerType == 1)
		{
			mediaPlayerEngine.release();
		}
		else if (playerType == 2)
		{
			audioTrackEngine.release();
		}
	}

	@Override
	public boolean onError2(int what)
	{
		// The engine is released before the listener runs, so a listener that plays again starts
		// with a fresh MediaPlayer.
		mediaPlayerEngine.release();
		if (errorListener != null)
		{
			errorListener.onPlayError(what);
		}
		// The return value of the listener is ignored; false is always returned.
		return false;
	}

	/** 播放异常 **/
	public static interface PlayErrorListener
	{
		/**
		 * Called with the error code when playback fails
		 */
		boolean onPlayError(int what);
	}

}
