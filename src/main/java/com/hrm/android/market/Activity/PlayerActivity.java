package com.hrm.android.market.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import app.market.android.client.util.TrackSelectionUtils;

// The Player Activity plays videos with exoplayer
public class PlayerActivity extends AppCompatActivity {
    //Exo player view
    public PlayerView playerView;
    // Exo player
    public SimpleExoPlayer player;
    // Selects the player tracks
    public DefaultTrackSelector trackSelector;
    // Forward button controller
    public AppCompatImageView forwardButton;
    // Rewind button controller
    public AppCompatImageView rewindButton;
    // Track Selection button controller
    public AppCompatImageView settingsButton;
    // Fullscreen button controller
    public AppCompatImageView fullscreenButton;
    // Video title
    public AppCompatTextView titleText;
    // Whether the track selection dialog is showing
    public boolean isDialogShowing = false;
    // Saves the fullscreen state, used to detect if player is fullscreen or not
    public boolean isFullscreen = false;
    // Video title read from the intent extras
    public String videoTitle;
    // Video url read from the intent extras
    public String videoUrl;
    // Video slug read from the intent extras
    public String videoSlug;
    // Saves it's fullscreen dialog
    public Dialog fullscreenDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Set full screen flags
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read intent extras
        readIntentExtras(getIntent());
        // Init player views initial variables
        initViews();
        // Init player and connect to sources
        initPlayer();
        // Play Hls stream from server
        playHlsStream(videoUrl);
        // Set listener for buttons click
        setClickListeners();
    }
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
        // Up to API 23 the player is released in onPause; on later versions it waits until onStop,
        // so it keeps playing while paused in multi-window mode.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Check player if it's null, show it because when app goes inactive video has been stopped
        if (player == null) {
            initPlayer();
            playHlsStream(videoUrl);
            // Check the video slug with current video from saved local data
            if (AvvalMarket.appManager.getLastVideoSlug() != null && AvvalMarket.appManager.getLastVideoSlug().equals(videoSlug)) {
                // If player is fullscreen goes to previous state
                if (AvvalMarket.appManager.isFullscreen()) {
                    enterFullscreen();
                }
                // Check the saved playback position
                if (AvvalMarket.appManager.getLastPosition() > 0) {
                    // Seeks to the position saved in milliseconds by savePlaybackState.
                    player.seekTo(AvvalMarket.appManager.getLastPosition());
                }
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }
    // Releasing the player
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.clearVideoSurface();
            player.release();
            player = null;
            trackSelector = null;
            // Resetting this flag lets a later enterFullscreen run again after the player is
            // rebuilt.
            isFullscreen = false;
        }
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
        }
    }
    // Saving the play state fo fullscreen mode and saving the playback time in ms and saving last video slug
    public final void savePlaybackState() {
        // Assumes the player still exists; onPause runs this before any release in this class.
        long timeInMs = player.getCurrentPosition();
        AvvalMarket.appManager.setFullscreen(isFullscreen);
        AvvalMarket.appManager.setLastVideoSlug(videoSlug);
        AvvalMarket.appManager.setLastPosition(timeInMs);
    }
    // Setting onClick listeners for track selection, fullscreen controls and forward and back eo player
    public final void setClickListeners() {
        settingsButton.setOnClickListener(v -> openTrackSelection(PlayerActivity.this));
        fullscreenButton.setOnClickListener(v -> {
            if (isFullscreen) {
                exitFullscreenFromClick(PlayerActivity.this);
            } else {
                enterFullscreenFromClick(PlayerActivity.this);
            }
        });
        rewindButton.setOnClickListener(v -> {
            // Rewind skips 30 seconds (30000 ms) and does nothing if that would go before 0, e.g.
            // at 20 s it stays.
            if (player.getCurrentPosition() - 30000 >= 0) {
                player.seekTo(player.getCurrentPosition() - 30000);
            }
        });
        forwardButton.setOnClickListener(v -> {
            // Forward skips 30 seconds and does nothing if that would pass the duration.
            if (player.getCurrentPosition() + 30000 <= player.getDuration()) {
                player.seekTo(player.getCurrentPosition() + 30000);
            }
        });
    }
    private static void openTrackSelection(PlayerActivity playerActivity) {
        playerActivity.showTrackSelectionDialog();
    }
    private static void enterFullscreenFromClick(PlayerActivity playerActivity) {
        playerActivity.enterFullscreen();
    }
    private static void exitFullscreenFromClick(PlayerActivity playerActivity) {
        playerActivity.exitFullscreen();
    }
    // Remove fullscreen view and exit fullscreen mode
    @SuppressLint("SourceLockedOrientationActivity")
    public final void exitFullscreen() {
        if (isFullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            FrameLayout playerFrame = findViewById(R.id.player_view_root);
            playerFrame.addView(playerView);
            // Dismissing also triggers the dismiss listener, which moves the view back a second
            // time; that works only because the view is first removed from its parent again.
            fullscreenDialog.dismiss();
            isFullscreen = false;
        }
    }
    // Add fullscreen view and enter fullscreen mode
    @SuppressLint("SourceLockedOrientationActivity")
    public final void enterFullscreen() {
        if (!isFullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreenDialog.show();
            isFullscreen = true;
        }
    }
    public final void initViews() {
        playerView = findViewById(R.id.playerView);
        rewindButton = findViewById(R.id.retreat_button);
        forwardButton = findViewById(R.id.skip_button);
        settingsButton = findViewById(R.id.settings_button);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        titleText = findViewById(R.id.video_title);
        // Dialog that is opened after fullscreen button click
        fullscreenDialog = new Dialog(this, R.style.Full_Screen_Dialog);
        // Set on dismiss listener to go back from fullscreen mode
        fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Change window orientation to portrait
                PlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ((ViewGroup) playerView.getParent()).removeView(playerView);
                FrameLayout playerFrame = findViewById(R.id.player_view_root);
                playerFrame.addView(playerView);
                isFullscreen = false;
            }
        });
    }
    // Showing track dialog if it's not already shown and there are tracks to select
    public final void showTrackSelectionDialog() {
        if (!isDialogShowing && TrackSelectionUtils.hasSelectableTracks(trackSelector)) {
            isDialogShowing = true;
            // The dismiss callback clears the flag so the dialog can be opened again.
            TrackSelectionUtils.createDialog(trackSelector, (dialog) -> isDialogShowing = false).show(getSupportFragmentManager(), null);
        } else {
            // The same toast shows when the dialog is already open as when there are no tracks.
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
        }
    }
    // Creating exoplayer and initialize everything about it's state and error handling and track selection
    public final void initPlayer() {
        new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters.Builder parameters = trackSelector.buildUponParameters();
        parameters.clearVideoSizeConstraints();
        // Prefers Persian ("fa") tracks by default.
        parameters.setPreferredAudioLanguage("fa");
        parameters.setPreferredTextLanguage("fa");
        trackSelector.setParameters(parameters);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        player = builder.build();
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }
            @Override
            public void onPlayerError(PlaybackException error) {
                Log.d("exo_player", "onPlayerError: " + error.getMessage());
                // After an error the player stops and the user is informed.
                Toast.makeText(PlayerActivity.this, R.string.error_unknown, Toast.LENGTH_LONG).show();
            }
        });
        playerView.setPlayer(player);
        playerView.setShowBuffering(1);
        playerView.hideController();
        playerView.setKeepScreenOn(true);
        titleText.setText(videoTitle);
    }
    // We use hls streams and we play that with hls media player
    public final void playHlsStream(String url) {
        String userAgent = Util.getUserAgent(this,
                getPackageName());
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(null)
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(false);
        com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory(httpDataSourceFactory);
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        factory.setAllowChunklessPreparation(true);
        HlsMediaSource hlsMediaSource = factory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        // The two false flags keep the current position and state rather than resetting them.
        player.prepare(hlsMediaSource, false, false);
    }
    // Reads the video url, title and slug from the intent extras
    public final void readIntentExtras(Intent intent) {
        // Without extras all three fields stay null, and playHlsStream then gets a null URL.
        if (intent.getExtras() != null) {
            videoUrl = intent.getExtras().getString(("video_url"));
            videoTitle = intent.getExtras().getString("video_title");
            videoSlug = intent.getExtras().getString("videoSlug");
        }
    }
}
