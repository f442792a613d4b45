package com.qualenix.gp.thanksgivingfeast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The timers run on their own threads and post to the paused main looper: let both run. */
    private void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchShowsLoadingThenMainScreenWithMusic() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.adViewBanner2));
        waitFor(() -> activity.findViewById(R.id.imageButtonMainButton).getBackground() != null, 2000);
        int first = background(R.id.imageButtonMainButton);
        waitFor(() -> background(R.id.imageButtonMainButton) != first, 1000);
        assertTrue(shadowOf(activity.MusicPlayer).isReallyPlaying());
        assertTrue(activity.MusicPlayer.isLooping());
        assertEquals(R.raw.bg_playing_l, shadowOf(activity.MusicPlayer).getSourceResId());
    }
}
