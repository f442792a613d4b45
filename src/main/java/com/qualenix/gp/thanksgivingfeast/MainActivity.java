/*
 * A tap-to-eat turkey game with banner and interstitial ads. onCreate shows a loading layout until
 * the first interstitial is closed or fails to load, then the main screen starts its button
 * animation and looping music. Tapping the main button switches to the play layout.
 * GameInitProcess then starts a one-second timer that blinks READY, shows GO and counts seconds,
 * while taps on the hand or turkey move iState from EAT1 to OVER. The next tick after OVER calls
 * GameOverProcess, which shows the game-over layout 0.8 s later. Each java.util.Timer runs on its
 * own thread and only posts a Runnable to the UI thread, so the game fields are read and written
 * on the UI thread.
 */
package com.qualenix.gp.thanksgivingfeast;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    //Ad
    private InterstitialAd mInterstitialAd;
    /**
     * Set true only in onAdClosed, so the listener leaves the loading screen once and auto-shows
     * an ad only on the first load.
     */
    private boolean bFirstInterstialAd=false;
    private AdView mAdView1;
    private AdView mAdView2;
    private AdView mAdView3;
    private AdView mAdView4;

    //STATE
    private static final int STATE_READY = 0;
    /**
     * READY and GO are advanced by the time tick, EAT1 to EAT3 by taps, and OVER is set by the
     * 33rd tap and acted on at the next tick.
     */
    private static final int STATE_GO = 1;
    private static final int STATE_EAT1 = 2;
    private static final int STATE_EAT2 = 3;
    private static final int STATE_EAT3 = 4;
    private static final int STATE_EAT4 = 5;
    private static final int STATE_EAT5 = 6;
    private static final int STATE_OVER = 7;

    //SOUND
    private static final int SOUND_ID_CLAP = 0;
    private static final int SOUND_ID_CLICK_TURKEY = 1;
    private static final int SOUND_ID_DRAG = 2;
    private static final int SOUND_ID_RING = 3;
    private static final int SOUND_ID_TICK = 4;

    /**
     * Indexed by the SOUND_ID_ constants, so its order must match their values 0 to 4.
     */
    private static final Integer[] MiscSoundArray = {
            R.raw.clap,
            R.raw.clickturkey,
            R.raw.drag,
            R.raw.ring,
            R.raw.tick
    };
    /**
     * Created in PlayMusicSound and set to null by StopMusicSound, so it is null during a game.
     */
    MediaPlayer MusicPlayer;
    MediaPlayer MiscPlayer1;
    MediaPlayer MiscPlayer2;
    MediaPlayer MiscPlayer3;
    /**
     * Cycles 0, 1, 2 to pick which of the three players takes the next effect, so up to three
     * effects can overlap; reusing a slot releases the sound it held.
     */
    int iMiscPlayer;
    /**
     * Checked only by PlayMiscSound, so muting silences effects but not the music; GameInitProcess
     * sets it back to false.
     */
    private boolean bMute;

    /**
     * Counts READY ticks from 0 to 5 before GO is shown.
     */
    private int iReadyCount;
    private int iState;

    /**
     * Cycled onto imageButtonMainButton every 300 ms; MainBgImageArray is cycled onto
     * imageViewMainBg on the same tick.
     */
    private static final Integer[] MainButtonImageArray = {
            R.drawable.wavewater1,
            R.drawable.wavewater2,
            R.drawable.wavewater3
    };
    private static final Integer[] MainBgImageArray = {
            R.drawable.startbuton1,
            R.drawable.startbutton2
    };
    /**
     * Indexed by iTurkeyImage, which goes 0 at start, 1 on the first tap, then 2, 3 and 4 at 5, 14
     * and 33 taps, so index 4 is the last one used.
     */
    private static final Integer[] TurkeyImageArray = {
            R.drawable.turkey1,
            R.drawable.turkey2,
            R.drawable.turkey3,
            R.drawable.turkey4,
            R.drawable.turkey5
    };
    /**
     * Indexed by iEatCount. There are 34 entries, so the 33rd tap uses index 33, the last; after
     * that no tap branch increments the count.
     */
    private static final Integer[] HandImageArray = {
            R.drawable.hand_1_1,
            R.drawable.hand_1_2,
            R.drawable.hand_1_3,
            R.drawable.hand_1_4,
            R.drawable.hand_1_5,
            R.drawable.hand_2_2,
            R.drawable.hand_2_3,
            R.drawable.hand_2_4,
            R.drawable.hand_2_5,
            R.drawable.hand_3_2,
            R.drawable.hand_3_3,
            R.drawable.hand_3_4,
            R.drawable.hand_3_5,
            R.drawable.hand_4_5,
            R.drawable.handbody1_1,
            R.drawable.handbody1_2,
            R.drawable.handbody1_3,
            R.drawable.handbody1_4,
            R.drawable.handbody2_1,
            R.drawable.handbody2_2,
            R.drawable.handbody2_3,
            R.drawable.handbody2_4,
            R.drawable.handbody3_1,
            R.drawable.handbody3_2,
            R.drawable.handbody3_3,
            R.drawable.handbody3_4,
            R.drawable.handbody4_1,
            R.drawable.handbody4_2,
            R.drawable.handbody4_3,
            R.drawable.handbody4_4,
            R.drawable.handbody5_1,
            R.drawable.handbody5_2,
            R.drawable.handbody5_3,
            R.drawable.handbody5_4,
    };
    /**
     * One entry is chosen at random every 500 ms while eating.
     */
    private static final Integer[] FaceImageArray = {
            R.drawable.faceeater3,
            R.drawable.faceeater4,
            R.drawable.faceeater5,
            R.drawable.faceeater6,
            R.drawable.faceeater7,
            R.drawable.faceeater8,
            R.drawable.faceeater9,
            R.drawable.faceeater12
    };


    /**
     * Guards the animation tick, because a tick already queued on the UI thread can still run
     * after the timer is cancelled and the layout is replaced.
     */
    private boolean bInMainScreen;
    private Timer TimerMainButton;
    private int iMainButtonImage;
    private int iMainBgImage;


    private boolean bGameOver;


    /**
     * Cumulative tap count; the thresholds 5, 14 and 33 are totals, not per-state counts.
     */
    private int iEatCount;
    private int iTurkeyImage;
    /**
     * Zero means no record yet; the lowest finished time is kept in memory only and reset to 0 in
     * onCreate.
     */
    private int iBestTime;
    /**
     * Whole seconds counted from the tick after EAT1 begins, including the time before the first
     * tap.
     */
    private int iTime;

    private Timer TimerTime;
    private Timer TimerOver;

    private Timer TimerFace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iBestTime=0;



        // initialize admob app id
        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));

        //Show Loading
        setContentView(R.layout.layout_loading);
        // The banner view is looked up in the loading layout, so this must follow setContentView.
        AddBannerAdView1();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the first ad over the loading screen; later reloads are not shown here
                // because the flag is already true.
                if(bFirstInterstialAd==false)
                    mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // only leave the loading screen; a failed reload later must not reset the current screen
                if(bFirstInterstialAd==false)
                {
                    // The second banner lives in activity_main, so it is loaded after the layout
                    // switch.
                    setContentView(R.layout.activity_main);
                    InitMainScreen();
                    AddBannerAdView2();
                }
            }
            @Override
            public void onAdClosed() {
                if(bFirstInterstialAd==false)
                {
                    setContentView(R.layout.activity_main);
                    InitMainScreen();
                    AddBannerAdView2();
                    bFirstInterstialAd=true;
                }
                // Reloads after every close so onClickFunctionButton can find a loaded ad when a
                // game ends.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the looping music must not go on while the app is in the background
        if(MusicPlayer!=null)
            MusicPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MusicPlayer is null during a game, so resuming there does not restart the menu music.
        if(MusicPlayer!=null)
            MusicPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // The timers run on their own threads and would keep posting to this activity.
        if(TimerMainButton!=null)
            TimerMainButton.cancel();
        if(TimerTime!=null)
            TimerTime.cancel();
        if(TimerFace!=null)
            TimerFace.cancel();
        if(TimerOver!=null)
            TimerOver.cancel();
        // Releases the music player; the three effect players are released next.
        StopMusicSound();
        if(MiscPlayer1!=null)
            MiscPlayer1.release();
        if(MiscPlayer2!=null)
            MiscPlayer2.release();
        if(MiscPlayer3!=null)
            MiscPlayer3.release();
        super.onDestroy();
    }

    /**
     * Used only on the first move from the loading screen; later returns to the menu repeat these
     * steps in onClickFunctionButton.
     */
    private void InitMainScreen()
    {
        bInMainScreen=true;
        // start main button animation
        StartMainButtonTimer();
        PlayMusicSound();
    }

    /**
     * Both game-over buttons go back to the main layout and may show an interstitial; the main
     * button starts a game; the sound button toggles muting.
     */
    public void onClickFunctionButton(View v) {
        switch (v.getId()) {
            case R.id.buttonOverMainMenu:
            case R.id.buttonOverPlayAgain:
                setContentView(R.layout.activity_main);
                bInMainScreen=true;
                // start main button animation
                StartMainButtonTimer();
                PlayMusicSound();

                AddBannerAdView2();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }


                break;
            case R.id.imageButtonMainButton:
                StopMusicSound();
                // Cleared before cancelling so that any tick already queued returns without
                // touching play-layout views.
                bInMainScreen=false;
                //stop main button animation
                if(TimerMainButton!=null)
                {
                    TimerMainButton.cancel();
                    TimerMainButton=null;
                }
                setContentView(R.layout.layout_play);
                // Must follow setContentView because it looks up views in the play layout.
                GameInitProcess();

                AddBannerAdView3();

                break;
            case R.id.imageButtonSound:
                if(bMute==true)
                    bMute=false;
                else
                    bMute=true;
                ChangeSoundImage();
                break;
        }
    }


    /**
     * Taps count only in EAT1 to EAT3, so taps during READY, GO or OVER do nothing. Example: the
     * first tap sets turkey image 1 and starts the face timer; tap 5 gives image 2 and EAT2; tap
     * 14 gives image 3 and EAT3; tap 33 gives image 4 and OVER.
     */
    public void onClickEatButton(View v) {

        switch (v.getId()) {
            case R.id.imageButtonHand:
            case R.id.imageButtonTurkey:
                if(iState==STATE_EAT1)
                {
                    if(iEatCount==0)
                    {
                        iTurkeyImage++;
                        ChangeTurkeyImage();
                        PlayMiscSound(SOUND_ID_DRAG);
                        // Started only when iEatCount is 0, so one face timer runs per game;
                        // GameOverProcess cancels it.
                        StartFaceTimer();
                    }
                    iEatCount++;
                    ChangeHandImage();
                    PlayMiscSound(SOUND_ID_CLICK_TURKEY);

                    if(iEatCount>=5)
                    {
                        iTurkeyImage++;
                        ChangeTurkeyImage();
                        iState=STATE_EAT2;
                        PlayMiscSound(SOUND_ID_DRAG);
                    }
                }
                else if(iState==STATE_EAT2)
                {
                    iEatCount++;
                    ChangeHandImage();
                    PlayMiscSound(SOUND_ID_CLICK_TURKEY);

                    if(iEatCount>=14)
                    {
                        iTurkeyImage++;
                        ChangeTurkeyImage();
                        iState=STATE_EAT3;
                        PlayMiscSound(SOUND_ID_DRAG);
                    }
                }
                else if(iState==STATE_EAT3)
                {
                    iEatCount++;
                    ChangeHandImage();
                    PlayMiscSound(SOUND_ID_CLICK_TURKEY);

                    if(iEatCount>=33)
                    {
                        iTurkeyImage++;
                        ChangeTurkeyImage();
                        PlayMiscSound(SOUND_ID_DRAG);
                        iState=STATE_OVER;
                    }
                }
                break;
        }
    }//onClickEatButton()

    /**
     * Runs on the fresh play layout and resets every per-game field, then starts the time timer in
     * READY.
     */
    private void GameInitProcess()
    {
        bGameOver=false;
        iTime=0;
        ChangeTimeText();
        iTurkeyImage=0;
        ChangeTurkeyImage();
        iEatCount=0;
        ChangeHandImage();
        bMute=false;
        ChangeSoundImage();
        iReadyCount=0;
        // Restores the READY image, since the last game left the GO image on this view.
        findViewById(R.id.imageViewReadyGo).setBackgroundResource(R.drawable.readyready1);
        iState=STATE_READY;
        //Timer Start
        StartTimeTimer();

    }

    /**
     * Returns at once if already over, so a second call cannot start a second TimerOver.
     */
    private void GameOverProcess()
    {
        if(bGameOver==true)
            return;

        bGameOver=true;
        PlayMiscSound(SOUND_ID_TICK);

        if(TimerTime!=null)
        {
            TimerTime.cancel();
            TimerTime=null;
        }

        if(TimerFace!=null)
        {
            TimerFace.cancel();
            TimerFace=null;
        }



        // Keeps the lowest time. For example, a best of 0 and a time of 12 give 12; a later time
        // of 9 gives 9, and a time of 15 leaves it at 9.
        if(iBestTime==0)
            iBestTime = iTime;
        if(iBestTime>iTime)
            iBestTime=iTime;

        // show the game over screen after 0.8 s
        TimerOver = new Timer();
        TimerOver.schedule(new TimerTask() { public void run() {TimerOverMethod();}}, 800 );
    }

    private void TimerOverMethod()
    {
        this.runOnUiThread(TimerOver_Tick);
    }

    /**
     * Runs once on the UI thread and replaces the play layout with the game-over layout, whose
     * banner is loaded after the switch.
     */
    private Runnable TimerOver_Tick = new Runnable() {
        @Override
        public void run() {
            setContentView(R.layout.layout_gameover);
            ChangeOverTimeText();
            PlayMiscSound(SOUND_ID_CLAP);

            AddBannerAdView4();
        }
    };



    private void StartTimeTimer()
    {
        TimerTime = new Timer();
        // The first tick is immediate. Ticks 0 to 4 raise iReadyCount to 5 and toggle visibility.
        // Tick 5 (at 5 s) shows GO and rings. Tick 6 hides it and enters EAT1, and from tick 7
        // each tick adds a second.
        TimerTime.schedule(new TimerTask() { public void run() {TimerTimeMethod();}}, 0, 1000 );
    }

    private void TimerTimeMethod()
    {
        this.runOnUiThread(TimerTime_Tick);
    }

    private Runnable TimerTime_Tick = new Runnable() {
        public void run() {
            if(bGameOver==true)
                return;
            ImageView imgReadyGo;
            if(iState==STATE_READY)
            {
                imgReadyGo = findViewById(R.id.imageViewReadyGo);
                if(iReadyCount<5)
                {
                    iReadyCount++;
                    if(iReadyCount%2!=0)
                    {
                        imgReadyGo.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        imgReadyGo.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    imgReadyGo.setBackgroundResource(R.drawable.readyreadygo2);
                    imgReadyGo.setVisibility(View.VISIBLE);
                    iState = STATE_GO;
                    PlayMiscSound(SOUND_ID_RING);
                }
            }
            else if(iState==STATE_GO)
            {
                imgReadyGo = findViewById(R.id.imageViewReadyGo);
                imgReadyGo.setVisibility(View.INVISIBLE);
                iState=STATE_EAT1;
            }
            else
            {
                // Increments before the OVER check, so the tick that ends the game is counted in
                // the final time.
                iTime++;
                ChangeTimeText();
                if(iState==STATE_OVER)
                {
                    GameOverProcess();
                }
            }
        }
    };



    private void StartMainButtonTimer()
    {
        TimerMainButton = new Timer();
        // Every 300 ms, both images on the main screen advance one frame.
        TimerMainButton.schedule(new TimerTask() { public void run() {TimerMainButtonMethod();}}, 0, 300 );
    }

    private void TimerMainButtonMethod()
    {
        this.runOnUiThread(TimerMainButton_Tick);
    }


    private Runnable TimerMainButton_Tick = new Runnable() {
        public void run() {
            if(bInMainScreen==false)
                return;
            // Wraps to 0 after the last index, looping the animation.
            if(iMainButtonImage<MainButtonImageArray.length-1)
                iMainButtonImage++;
            else
                iMainButtonImage=0;
            findViewById(R.id.imageButtonMainButton).setBackgroundResource(MainButtonImageArray[iMainButtonImage]);

            if(iMainBgImage<MainBgImageArray.length-1)
                iMainBgImage++;
            else
                iMainBgImage=0;
            findViewById(R.id.imageViewMainBg).setBackgroundResource(MainBgImageArray[iMainBgImage]);
        }
    };


    private void StartFaceTimer()
    {
        TimerFace = new Timer();
        // Every 500 ms the eater's face is replaced.
        TimerFace.schedule(new TimerTask() { public void run() {TimerFaceMethod();}}, 0, 500 );
    }

    private void TimerFaceMethod()
    {
        this.runOnUiThread(TimerFace_Tick);
    }


    private Runnable TimerFace_Tick = new Runnable() {
        public void run() {
            if(bGameOver==true)
                return;
            // Picks an index from 0 to 7 each tick, so the same face can repeat.
            int iRandomFace=new Random().nextInt(FaceImageArray.length);
            findViewById(R.id.imageViewFace).setBackgroundResource(FaceImageArray[iRandomFace]);
        }
    };


    /**
     * Formats seconds as hours, minutes and seconds, for example 3725 becomes 01:02:05.
     */
    private void ChangeTimeText()
    {
        ((TextView) findViewById(R.id.textViewTime)).setText(String.format(
                "%02d:%02d:%02d", iTime / 3600, iTime / 60 % 60, iTime % 60));
    }
    /**
     * Uses the same format for the final time and the best time on the game-over layout.
     */
    private void ChangeOverTimeText()
    {
        ((TextView) findViewById(R.id.textViewOverTime)).setText(String.format(
                "%02d:%02d:%02d", iTime / 3600, iTime / 60 % 60, iTime % 60));
        ((TextView) findViewById(R.id.textViewOverBestTime)).setText(String.format(
                "%02d:%02d:%02d", iBestTime / 3600, iBestTime / 60 % 60, iBestTime % 60));
    }

    private void ChangeTurkeyImage()
    {
        // Valid for iTurkeyImage 0 to 4, which is the range onClickEatButton produces.
        findViewById(R.id.imageButtonTurkey).setBackgroundResource(TurkeyImageArray[iTurkeyImage]);
    }
    private void ChangeHandImage()
    {
        // Valid for iEatCount 0 to 33, which is the range onClickEatButton produces.
        findViewById(R.id.imageButtonHand).setBackgroundResource(HandImageArray[iEatCount]);
    }
    private void ChangeSoundImage()
    {
        ImageButton imgBtton = findViewById(R.id.imageButtonSound);
        if(bMute==true)
            imgBtton.setBackgroundResource(R.drawable.musicoff);
        else
            imgBtton.setBackgroundResource(R.drawable.musicon);

    }

    /**
     * Releases any previous player first, so returning to the menu several times does not stack
     * looping tracks.
     */
    private void PlayMusicSound()
    {
        if(MusicPlayer!=null)
        {
            MusicPlayer.release();
            MusicPlayer=null;
        }
        MusicPlayer = MediaPlayer.create(this, R.raw.bg_playing_l);
        MusicPlayer.start();
        MusicPlayer.setLooping(true);
    }

    private void StopMusicSound()
    {
        if(MusicPlayer!=null)
        {
            MusicPlayer.stop();
            MusicPlayer.release();
            MusicPlayer=null;
        }
    }

    /**
     * Does nothing when muted; otherwise creates a fresh player for the sound in the current slot
     * and starts it.
     */
    private void PlayMiscSound(int iSoundId)
    {
        if(bMute == true)
            return;
        if(iMiscPlayer==0)
        {
            if(MiscPlayer1!=null)
            {
                MiscPlayer1.release();
                MiscPlayer1=null;
            }
            MiscPlayer1 = MediaPlayer.create(this, MiscSoundArray[iSoundId]);
            MiscPlayer1.start();
            iMiscPlayer++;
        }
        else if(iMiscPlayer==1)
        {
            if(MiscPlayer2!=null)
            {
                MiscPlayer2.release();
                MiscPlayer2=null;
            }
            MiscPlayer2 = MediaPlayer.create(this, MiscSoundArray[iSoundId]);
            MiscPlayer2.start();
            iMiscPlayer++;
        }
        else
        {
            if(MiscPlayer3!=null)
            {
                MiscPlayer3.release();
                MiscPlayer3=null;
            }
            MiscPlayer3 = MediaPlayer.create(this, MiscSoundArray[iSoundId]);
            MiscPlayer3.start();
            // After the third slot the index wraps to 0, so the slots are used in a fixed
            // round-robin order.
            iMiscPlayer = 0;
        }
    }

    /**
     * Each AddBannerAdView method looks up its banner id in the current layout, so it must be
     * called after the setContentView of the layout that holds that banner.
     */
    public void AddBannerAdView1()
    {
        mAdView1 = findViewById(R.id.adViewBanner1);
        mAdView1.loadAd(new AdRequest.Builder().build());
    }
    public void AddBannerAdView2()
    {
        mAdView2 = findViewById(R.id.adViewBanner2);
        mAdView2.loadAd(new AdRequest.Builder().build());
    }
    public void AddBannerAdView3()
    {
        mAdView3 = findViewById(R.id.adViewBanner3);
        mAdView3.loadAd(new AdRequest.Builder().build());
    }
    public void AddBannerAdView4()
    {
        mAdView4 = findViewById(R.id.adViewBanner4);
        mAdView4.loadAd(new AdRequest.Builder().build());
    }
}
