package com.velrotix.panoram;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the viewer's one player. Playback starts as soon as preparing ends; pause and resume act
 * only on a prepared player, so the activity may call them at any point of its life.
 */
public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {
    private IMediaPlayer mPlayer;
    private boolean mPrepared = false;

    public void init() {
        mPrepared = false;
        mPlayer = new AndroidMediaPlayer();
        mPlayer.setOnPreparedListener(this);
    }

    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    public void openRemoteFile(String url) {
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        mPlayer.prepareAsync();
    }

    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mPrepared = true;
        mp.start();
    }

    public void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void destroy() {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
