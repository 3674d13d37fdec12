package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.market.android.client.util.TrackSelectionUtils;

public class PlayerActivityTest extends MarketTestBase {

    private ActivityController<PlayerActivity> controller;

    // The player keeps retrying media it can't decode here; closing the screen releases it.
    @After
    public void closeThePlayer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PlayerActivity open() {
        controller = Robolectric.buildActivity(PlayerActivity.class, playerIntent()).setup();
        return controller.get();
    }

    // What VideoDetailsFragment.launchPlayer sends for a free video: the server's HLS address
    private Intent playerIntent() {
        Intent intent = new Intent(context(), PlayerActivity.class);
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

        controller.pause().stop();
        assertEquals(null, player.player);
        assertFalse(player.fullscreenDialog.isShowing());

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
    public void theQualityListOffersTheStreamsVariantsOnce() {
        PlayerActivity player = open();
        idleUntil(() -> TrackSelectionUtils.hasSelectableTracks(player.trackSelector), 20000);

        player.settingsButton.performClick();
        idleFor(200);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(Arrays.asList(
                player.getString(R.string.track_selection_title), "۴۲۶ × ۲۴۰،‏ ۰٫۴۰ مگابیت در ثانیه", "۶۴۰ × ۳۶۰،‏ ۰٫۸۰ مگابیت در ثانیه")));
        // a second tap while the list is open opens no second one
        player.settingsButton.performClick();
        assertEquals(player.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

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
