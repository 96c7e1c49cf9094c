/*
 * Wraps one MediaPlayer for background music and one SoundPool for short effects, both looked up
 * by raw resource name through the app config. Music follows the sequence playMusic (create), then
 * startMusic (play), then pause, resume or stop. A non-looping track releases its player when it
 * finishes. Effects must go through loadSe before playSe finds them. Each effect play's stream ID
 * is kept so stopAllSe can stop them all at once. release frees both players.
 */
package com.solrodex.sgp.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solrodex.sgp.SgpAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//---------------------------------------------------------------
//	Sound再生用ラッパークラス
//---------------------------------------------------------------
/**
 * Sound再生用ラッパークラス<br>
 *
 */
public class SgpSoundManager implements MediaPlayer.OnCompletionListener
{
/** Activityのコンテキスト */
	private Context context = null;

/** アプリ共通データ */
	private SgpAppBean appBean = null;

/** 音楽再生用プレイヤー */
	private MediaPlayer musicPlayer = null;

/** 効果音再生用プレイヤー */
	private SoundPool soundPool = null;

/** サウンドIDを格納するMap */
	private Map<String, Integer> soundIds = null;

/** The stream IDs that playSe's plays returned, which stopAllSe stops */
	private List<Integer> streamIds = new ArrayList<Integer>();



//---------------------------------------------------------------
//	コンストラクタ
//---------------------------------------------------------------
	/**
	 * コンストラクタ
	 * @param context Activityクラス (例 : WebViewActivity)
	 */
	public SgpSoundManager(Context context)
	{
		this.context = context;
		appBean = SgpAppBean.getBean(this.context);

		// At most 16 effect streams play at once, on the music stream so the volume keys control
		// them. The third argument is SoundPool's sample-rate-converter quality, here 0.
		soundPool = new SoundPool(16,
									AudioManager.STREAM_MUSIC,
									0);
		// Maps resource name to SoundPool sound ID. Loading the same name again overwrites the
		// entry with the newer ID.
		soundIds = new HashMap<String, Integer>();
	}



	//---------------------------------------------------------------
	//	音楽再生プレイヤー開放
	//---------------------------------------------------------------
	private void releaseMusicPlayer()
	{
		// This is safe to call with no player. Stop, listener removal and release each have their
		// own try, so a failure in one still lets the rest run and the field always ends up null.
		if (musicPlayer == null)
		{
			return;
		}

		if (musicPlayer.isPlaying())
		{
			try
			{
				musicPlayer.stop();
			} catch (Exception e) {}
		}

		try
		{
			musicPlayer.setOnCompletionListener(null);
		} catch (Exception e) {}

		try
		{
			musicPlayer.release();
		} catch (Exception e) {}

		musicPlayer = null;
	}



	//---------------------------------------------------------------
	//	効果音再生クラス開放
	//---------------------------------------------------------------
	private void releaseSoundPool()
	{
		// Only the pool is released; the soundPool field and the soundIds map are left as they
		// are.
		if (soundPool == null)
		{
			return;
		}

		try
		{
			soundPool.release();
		} catch (Exception e) {}
	}



	//---------------------------------------------------------------
	//	サウンドマネージャー開放
	//---------------------------------------------------------------
	public void release()
	{
		// The music player is released first, then the effect pool.
		releaseMusicPlayer();
		releaseSoundPool();
	}



//---------------------------------------------------------------
//	リソース名を指定して音楽を再生
//---------------------------------------------------------------
	/**
	 * リソース名を指定して音楽を再生<br>
	 * @param resourceName 音楽のリソース名
	 */
	public void playMusic(String resourceName)
	{
		// A resource ID of 0 is treated as "no such raw resource", and then the current player is
		// kept unchanged.
		int resId = appBean.getConfig().getResourceId(resourceName, "raw");

		if (resId != 0)
		{
			// The old player is freed before a new one is created, so at most one music player
			// exists at a time.
			releaseMusicPlayer();

			//MusicPlayerを作成
			musicPlayer = MediaPlayer.create(context, resId);
			//音量ボタンで音量調節するための設定
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			//ストリームが終了した時に呼び出されるリスナーを設定
			musicPlayer.setOnCompletionListener(this);
		}
	}



	//---------------------------------------------------------------
	//	メディアプレイヤーのストリームが終了した際に呼ばれるイベント
	//---------------------------------------------------------------
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// This runs only for non-looping playback, because a looping player never completes.
		// Afterwards musicPlayer is null, so startMusic and resumeMusic do nothing until playMusic
		// runs again.
		releaseMusicPlayer();
	}



	//---------------------------------------------------------------
	//	音楽再生スタート
	//---------------------------------------------------------------
	/**
	 * 音楽再生スタート <br>
	 * @param isLoop true:繰り返し再生 false:1回のみ再生
	 */
	public void startMusic(boolean isLoop)
	{
		// Volume is reset to full and the loop flag is applied on every call, so a restart can
		// switch between looping and one-shot.
		if (musicPlayer != null)
		{
			try
			{
				//音量を設定
				musicPlayer.setVolume(1.0f, 1.0f);
				//ループ再生の有無を設定
				musicPlayer.setLooping(isLoop);

				musicPlayer.start();
			}
			catch (Exception e) {}
		}
	}



	//---------------------------------------------------------------
	//	音楽停止
	//---------------------------------------------------------------
	/**
	 * 音楽停止(リソースの解放はしない)<br>
	 */
	public void stopMusic()
	{
		// On a MediaPlayer, stop() leaves the player needing prepare before it can start again. A
		// later startMusic or resumeMusic throws inside its try, and the music stays silent until
		// playMusic makes a new player.
		if (musicPlayer != null && musicPlayer.isPlaying())
		{
			try
			{
				musicPlayer.stop();
			}
			catch (Exception e) {}
		}
	}



	//---------------------------------------------------------------
	//	サウンドを予めロードしておく
	//---------------------------------------------------------------
	/**
	 * サウンドを予めロード<br>
	 */
	public void loadSe(String resourceName)
	{
		int resId = appBean.getConfig().getResourceId(resourceName, "raw");

		if (resId != 0)
		{
			// Priority 1. SoundPool loads asynchronously, so a playSe call right after this may
			// come before the sample is ready.
			int soundId = soundPool.load(context,
											 resId,
											 1);
			soundIds.put(resourceName, soundId);
		}
	}



	//---------------------------------------------------------------
	//	音楽を一時停止(リソースの解放はしない)
	//---------------------------------------------------------------
	/**
	 * 音楽を一時停止(リソースの解放はしない)<br>
	 * startMusicまたはresumeMusicにより再開することができる
	 */
	public void pauseMusic()
	{
		if (musicPlayer != null && musicPlayer.isPlaying())
		{
			try
			{
				musicPlayer.pause();
			}
			catch (Exception e) {}
		}
	}



	//---------------------------------------------------------------
	//	loadSeで割り当てられたidのsoundをplay
	//---------------------------------------------------------------
	/**
	 * loadSeで割り当てられたidのsoundをplay<br>
	 * @param name リソース名
	 */
	public void playSe(String name)
	{
		// Names never loaded, or whose resource was not found, are ignored.
		if (soundIds.containsKey(name))
		{
			int soundId = soundIds.get(name);
			try
			{
				// Full left and right volume, priority 0, loop 0 (play once) and rate 1.0. The
				// returned stream ID is kept until stopAllSe clears the list.
				streamIds.add(soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0F));
			}
			catch (Exception e) {}
		}
	}



	//---------------------------------------------------------------
	//	pauseMusicで一時停止した音楽を再生
	//---------------------------------------------------------------
	/**
	 * pauseMusicで一時停止した音楽を再生<br>
	 */
	public void resumeMusic()
	{
		// This starts any existing player that is not playing. That covers one paused by
		// pauseMusic, and also one created by playMusic but never started.
		if (musicPlayer != null && !musicPlayer.isPlaying())
		{
			try
			{
				musicPlayer.start();
			}
			catch (Exception e) {}
		}
	}



	//---------------------------------------------------------------
	//	playSeで再生したsoundをすべて停止
	//---------------------------------------------------------------
	/**
	 * playSeで再生したsoundをすべて停止<br>
	 */
	public void stopAllSe()
	{
		// Every recorded stream is stopped, including ones that already finished. Afterwards the
		// list is emptied so it does not keep growing.
		Iterator<Integer> it = streamIds.iterator();

		while (it.hasNext())
		{
			int streamId = it.next();
			try
			{
				soundPool.stop(streamId);
			}
			catch (Exception e) {}
		}
		streamIds.clear();
	}
}
