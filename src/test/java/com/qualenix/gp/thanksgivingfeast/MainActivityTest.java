/*
 * Robolectric tests drive MainActivity through a whole game: launch, main screen, the ready and go
 * countdown, eating the turkey, the clock, game over and the way back to the menu. The app's
 * timers run on their own threads and post to the paused main looper, so every timed check goes
 * through waitFor, which sleeps and idles that looper in turns. Images are compared by the
 * drawable resource id that each view's background was created from. Most tests call startApp
 * first, and startEating only works from the main screen.
 */
package com.qualenix.gp.thanksgivingfeast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Every media source reports a 500 ms length and no preparation delay, so the app's
        // players built from raw resources can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The timers run on their own threads and post to the paused main looper: let both run. */
    private void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is checked before any sleep, so one that is already true returns at once;
        // the timeout assert only fails after a full sleep-and-idle pass has missed the deadline.
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            // Idling after each sleep delivers whatever the timer threads posted in the meantime.
            ShadowLooper.idleMainLooper();
        }
    }

    private void startApp() {
        // setup() runs create, start, resume and visible, and idling then runs whatever those
        // steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private int background(int id) {
        View view = activity.findViewById(id);
        // A view with no background gives 0, so helpers can treat 0 as nothing shown yet.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void bite(int times) {
        for (int i = 0; i < times; i++)
            click(R.id.imageButtonTurkey);
    }

    /** The effects that the three effect players hold now. */
    private Set<Integer> sounds() {
        Set<Integer> ids = new HashSet<>();
        // Players that are null or not really playing are skipped, and the set merges duplicate
        // effects.
        for (MediaPlayer player : new MediaPlayer[] {activity.MiscPlayer1, activity.MiscPlayer2, activity.MiscPlayer3})
            if (player != null && shadowOf(player).isReallyPlaying())
                ids.add(shadowOf(player).getSourceResId());
        return ids;
    }

    private boolean readyGoIs(int drawable, int visibility) {
        return background(R.id.imageViewReadyGo) == drawable
                && activity.findViewById(R.id.imageViewReadyGo).getVisibility() == visibility;
    }

    private void waitForEating() throws InterruptedException {
        // Eating has opened once the go image is set and the view is hidden again; only a ready
        // image or a visible go image means the countdown is still running.
        waitFor(() -> readyGoIs(R.drawable.readyreadygo2, View.INVISIBLE), 9000);
    }

    /** Taps the main button and waits until eating opens. */
    private void startEating() throws InterruptedException {
        click(R.id.imageButtonMainButton);
        waitForEating();
    }

    private void waitForGameOver() throws InterruptedException {
        // Game over is detected when the layout holding textViewOverTime has been inflated.
        waitFor(() -> activity.findViewById(R.id.textViewOverTime) != null, 3000);
    }

    /** Closes the app and checks that nothing on the screen moves afterwards. */
    private void closeAndAssertStill(int... ids) throws InterruptedException {
        // The activity is torn down before the snapshot, so the comparison after the wait tests
        // the state after destroy.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        List<Object> before = new ArrayList<>();
        for (int id : ids)
            before.add(id == R.id.textViewTime ? text(id) : background(id));
        // 1200 ms is longer than one clock tick, so a timer still running after destroy would
        // change the text or a background.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < ids.length; i++)
            assertEquals(before.get(i), ids[i] == R.id.textViewTime ? text(ids[i]) : background(ids[i]));
    }

    private void assertMainScreen() throws InterruptedException {
        assertNotNull(activity.findViewById(R.id.adViewBanner2));
        // Both views must first get a background, and then both must change, which shows the main
        // screen animation is running.
        waitFor(() -> background(R.id.imageButtonMainButton) != 0 && background(R.id.imageViewMainBg) != 0, 2000);
        int button = background(R.id.imageButtonMainButton);
        int bg = background(R.id.imageViewMainBg);
        waitFor(() -> background(R.id.imageButtonMainButton) != button && background(R.id.imageViewMainBg) != bg, 1000);
    }

    @Test
    public void launchShowsLoadingThenMainScreenWithMusic() throws Exception {
        // Only create is run, so the loading screen can be checked before start: banner 1 is there
        // and the main button is not yet.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
        assertNull(activity.findViewById(R.id.imageButtonMainButton));
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertMainScreen();
        assertTrue(shadowOf(activity.MusicPlayer).isReallyPlaying());
        assertTrue(activity.MusicPlayer.isLooping());
        assertEquals(R.raw.bg_playing_l, shadowOf(activity.MusicPlayer).getSourceResId());

        // Leaving the app pauses the music and coming back plays it again; closing it releases the
        // player and stops the animation.
        MediaPlayer music = activity.MusicPlayer;
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(shadowOf(music).isReallyPlaying());
        closeAndAssertStill(R.id.imageButtonMainButton, R.id.imageViewMainBg);
        // END means the music player was released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void mainButtonStartsGameAfterReadyAndGo() throws Exception {
        startApp();
        MediaPlayer music = activity.MusicPlayer;
        click(R.id.imageButtonMainButton);
        // The main button releases the menu music and clears the field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertNull(activity.MusicPlayer);
        assertNotNull(activity.findViewById(R.id.adViewBanner3));
        assertEquals("00:00:00", text(R.id.textViewTime));
        assertEquals(R.drawable.turkey1, background(R.id.imageButtonTurkey));
        assertEquals(R.drawable.hand_1_1, background(R.id.imageButtonHand));
        assertEquals(R.drawable.musicon, background(R.id.imageButtonSound));

        // Taps before "go" count nothing: neither while ready blinks nor while go shows.
        waitFor(() -> readyGoIs(R.drawable.readyready1, View.INVISIBLE), 2000);
        bite(2);
        click(R.id.imageButtonHand);
        waitFor(() -> readyGoIs(R.drawable.readyready1, View.VISIBLE), 2000);
        // The go image can take up to 6 s to appear after ready, and at that moment only the ring
        // effect plays.
        waitFor(() -> readyGoIs(R.drawable.readyreadygo2, View.VISIBLE), 6000);
        assertEquals(Set.of(R.raw.ring), sounds());
        bite(1);
        assertEquals(R.drawable.turkey1, background(R.id.imageButtonTurkey));
        assertEquals(R.drawable.hand_1_1, background(R.id.imageButtonHand));
        assertEquals("00:00:00", text(R.id.textViewTime));

        // After eating opens, a single hand tap counts, moving the hand from hand_1_1 to hand_1_2.
        waitForEating();
        click(R.id.imageButtonHand);
        assertEquals(R.drawable.hand_1_2, background(R.id.imageButtonHand));
    }

    @Test
    public void bitesMoveHandEveryTimeAndTurkeyAtOneFiveFourteenAndThirtyThree() throws Exception {
        startApp();
        startEating();
        assertEquals(0, background(R.id.imageViewFace));
        List<Integer> hands = new ArrayList<>();
        for (int count = 1; count <= 33; count++) {
            bite(1);
            // The turkey image tracks the bite count: bites 1 to 4 show turkey2, 5 to 13 turkey3,
            // 14 to 32 turkey4 and 33 turkey5, so bite 14 is the first to show turkey4.
            int turkey = count >= 33 ? R.drawable.turkey5 : count >= 14 ? R.drawable.turkey4
                    : count >= 5 ? R.drawable.turkey3 : R.drawable.turkey2;
            assertEquals("turkey at " + count, turkey, background(R.id.imageButtonTurkey));
            // Every bite must show a hand image not seen earlier in this game.
            assertTrue("hand at " + count, !hands.contains(background(R.id.imageButtonHand)));
            hands.add(background(R.id.imageButtonHand));
            if (count == 1) {
                assertTrue(sounds().containsAll(Set.of(R.raw.drag, R.raw.clickturkey)));
                // The face gets an image within a second of the first bite.
                waitFor(() -> background(R.id.imageViewFace) != 0, 1000);
            }
        }
        // The list index is one less than the bite count, so index 4 is bite 5, 13 is bite 14 and
        // 32 is bite 33.
        assertEquals(R.drawable.hand_2_2, (int) hands.get(4));
        assertEquals(R.drawable.handbody1_1, (int) hands.get(13));
        assertEquals(R.drawable.handbody5_4, (int) hands.get(32));
        // A 34th bite leaves the last hand image as it was.
        bite(1);
        assertEquals(R.drawable.handbody5_4, background(R.id.imageButtonHand));
    }

    @Test
    public void clockCountsWholeSecondsWhileEating() throws Exception {
        startApp();
        startEating();
        assertEquals("00:00:00", text(R.id.textViewTime));
        // The clock advances in whole seconds, each within 1.5 s of the one before.
        waitFor(() -> text(R.id.textViewTime).equals("00:00:01"), 1500);
        waitFor(() -> text(R.id.textViewTime).equals("00:00:02"), 1500);
        closeAndAssertStill(R.id.textViewTime);
    }

    @Test
    public void gameOverShowsTimeAndBestTime() throws Exception {
        startApp();
        startEating();
        bite(33);
        // The tick sound plays while the eating screen, with its clock, is still shown.
        waitFor(() -> sounds().contains(R.raw.tick), 1500);
        assertNotNull(activity.findViewById(R.id.textViewTime));
        waitForGameOver();
        // On a first game the shown time also becomes the best time.
        assertEquals("00:00:01", text(R.id.textViewOverTime));
        assertEquals("00:00:01", text(R.id.textViewOverBestTime));
        assertTrue(sounds().contains(R.raw.clap));
        assertNotNull(activity.findViewById(R.id.adViewBanner4));
    }

    @Test
    public void bothGameOverButtonsReturnToMenuAndBestTimeKeepsTheSmaller() throws Exception {
        startApp();
        startEating();
        bite(33);
        waitForGameOver();
        assertEquals("00:00:01", text(R.id.textViewOverBestTime));
        click(R.id.buttonOverMainMenu);
        assertMainScreen();

        startEating();
        // Waiting for one second of the clock before biting makes this game's time 00:00:02, while
        // the best time stays at the earlier 00:00:01.
        waitFor(() -> text(R.id.textViewTime).equals("00:00:01"), 1500);
        bite(33);
        waitForGameOver();
        assertEquals("00:00:02", text(R.id.textViewOverTime));
        assertEquals("00:00:01", text(R.id.textViewOverBestTime));
        click(R.id.buttonOverPlayAgain);
        assertMainScreen();
    }

    @Test
    public void soundButtonMutesEffectsAndNewGameStartsUnmuted() throws Exception {
        startApp();
        click(R.id.imageButtonMainButton);
        // Each tap toggles the sound icon, so three taps leave effects muted for the whole game.
        click(R.id.imageButtonSound);
        assertEquals(R.drawable.musicoff, background(R.id.imageButtonSound));
        click(R.id.imageButtonSound);
        assertEquals(R.drawable.musicon, background(R.id.imageButtonSound));
        click(R.id.imageButtonSound);
        waitForEating();
        bite(33);
        waitForGameOver();
        // A muted game ends with no effect playing.
        assertEquals(Set.of(), sounds());

        click(R.id.buttonOverMainMenu);
        click(R.id.imageButtonMainButton);
        // A new game starts with sound on again, and the ring plays at go.
        assertEquals(R.drawable.musicon, background(R.id.imageButtonSound));
        waitFor(() -> readyGoIs(R.drawable.readyreadygo2, View.VISIBLE), 8000);
        assertEquals(Set.of(R.raw.ring), sounds());
    }
}
