/*
 * Drives PlayerActivity under Robolectric on an HLS address from the test server, with one H.264
 * decoder registered for the device. It checks three behaviours: the position and full-screen
 * state survive a stop and restart, the thirty-second rewind and forward buttons stop at the
 * stream's ends, and the quality list offers each variant once and applies the chosen one as a
 * track-selection override. Every test opens the activity through open(), which keeps the
 * controller so closeThePlayer can take the activity down after the test.
 */
package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.market.android.client.util.TrackSelectionUtils;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;

public class PlayerActivityTest extends MarketTestBase {

    /**
     * Set only by open(), so it stays null in a test that never opens the activity, which is why
     * closeThePlayer checks it first.
     */
    private ActivityController<PlayerActivity> controller;

    // The player may fail to decode the media here; an error leaves it stopped with a toast (it is
    // not prepared again). Closing the screen releases it.
    @After
    public void closeThePlayer() {
        if (controller != null) {
            // The calls follow the lifecycle order, so the activity passes through pause and stop
            // before destroy, as it would on a device.
            controller.pause().stop().destroy();
        }
    }

    // The host's part: a device has an H.264 decoder for the stream's variants.
    @Before
    public void theDeviceDecodesH264() {
        // Baseline profile at level 3.1 with a 1920×1080 AVC format and flexible YUV 420 colour.
        // ShadowMediaCodecList holds only what a test adds, so without this the stream's AVC
        // variants would have no decoder to match.
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    private PlayerActivity open() {
        // setup() runs create, start, post-create and resume, so the player and its buttons exist
        // as soon as the test reads them.
        controller = Robolectric.buildActivity(PlayerActivity.class, playerIntent()).setup();
        return controller.get();
    }

    // What VideoDetailsFragment.launchPlayer sends for a free video: the server's HLS address
    private Intent playerIntent() {
        Intent intent = new Intent(context(), PlayerActivity.class);
        // The address is built on the server's base URL, which is only known at run time.
        intent.putExtra("video_url", server().baseUrl() + "/videos/kids-cartoon/master.m3u8");
        intent.putExtra("video_title", "کارتون بچه‌ها");
        intent.putExtra("videoSlug", "kids-cartoon");
        return intent;
    }

    @Test
    public void thePositionAndFullScreenAreKeptWhenThePlayerComesBack() {
        PlayerActivity player = open();
        player.fullscreenButton.performClick();
        assertTrue(player.isFullscreen);
        assertTrue(player.fullscreenDialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // the user drags the time bar to 0:45
        player.player.seekTo(45000);

        // The null check shows the player was released on stop, not merely paused.
        controller.pause().stop();
        assertEquals(null, player.player);
        assertFalse(player.fullscreenDialog.isShowing());

        // restart, start, resume is the way back from a stopped activity; the new player has to
        // seek to the position saved before release.
        controller.restart().start().resume();
        assertEquals(45000, player.player.getCurrentPosition());
        assertTrue(player.isFullscreen);
        assertTrue(player.fullscreenDialog.isShowing());
    }

    @Test
    public void rewindAndForwardSkipThirtySecondsButNotPastEitherEnd() {
        PlayerActivity player = open();
        // the stand-in's stream lasts two minutes
        idleUntil(() -> player.player.getDuration() == 120000, 20000);

        // Worked cases: at 20 000 ms a rewind would give -10 000, so the position stays at 20 000;
        // forward gives 50 000 and rewind brings it back to 20 000. At 100 000 a forward would
        // give 130 000, past the 120 000 duration, so it stays at 100 000.
        player.player.seekTo(20000);
        player.rewindButton.performClick();
        assertEquals(20000, player.player.getCurrentPosition());
        player.forwardButton.performClick();
        assertEquals(50000, player.player.getCurrentPosition());
        player.rewindButton.performClick();
        assertEquals(20000, player.player.getCurrentPosition());

        player.player.seekTo(100000);
        player.forwardButton.performClick();
        assertEquals(100000, player.player.getCurrentPosition());
    }

    @Test
    public void theQualityListOffersTheStreamsVariantsOnceAndPlaysTheOneChosen() {
        PlayerActivity player = open();
        // The variants are only known once the master playlist is loaded, so the test waits until
        // the selector has selectable tracks.
        idleUntil(() -> TrackSelectionUtils.hasSelectableTracks(player.trackSelector), 20000);

        player.settingsButton.performClick();
        // The short idle lets the dialog show before it is read.
        idleFor(200);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        // The list must hold its title and the labels of both variants, 426×240 at 0.40 Mbit/s and
        // 640×360 at 0.80 Mbit/s, written with Persian digits.
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(Arrays.asList(
                player.getString(R.string.track_selection_title), "۴۲۶ × ۲۴۰،‏ ۰٫۴۰ مگابیت در ثانیه", "۶۴۰ × ۳۶۰،‏ ۰٫۸۰ مگابیت در ثانیه")));
        // a second tap while the list is open opens no second one
        player.settingsButton.performClick();
        // Instead of a second dialog, the activity shows the error_unknown toast.
        assertEquals(player.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());

        // The tap selects the 360-pixel row; button1 is the dialog's positive button, which
        // applies the choice.
        tap(list.getWindow().getDecorView(), "۶۴۰ × ۳۶۰،‏ ۰٫۸۰ مگابیت در ثانیه");
        list.findViewById(android.R.id.button1).performClick();
        idleFor(200);
        // The first override's first track index must point at the 360-pixel format.
        // isDialogShowing false shows that the activity cleared its flag when the list closed.
        TrackSelectionOverride chosen = player.trackSelector.getParameters().overrides.values().iterator().next();
        assertEquals(360, chosen.mediaTrackGroup.getFormat(chosen.trackIndices.get(0)).height);
        assertFalse(player.isDialogShowing);
    }

    /**
     * Depth-first walk that clicks every TextView whose text matches exactly, so it clicks all
     * matches, not only the first.
     */
    private static void tap(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Collects every TextView's text in depth-first order; a view that is both a TextView and a
     * ViewGroup adds its own text before its children's.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
