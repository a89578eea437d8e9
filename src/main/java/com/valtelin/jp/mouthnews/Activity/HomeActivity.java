/*
 * Hosts the news app's screens (home, news, tutorial and archive fragments) in one container and
 * drives the audio around them: a logo sound whose completion opens the tutorial or the news
 * screen, looping background music, and a queue of speech files played one after another. Before
 * news starts, checkApiStatus polls ContentsManager once a second behind a progress dialog until
 * both its main and recall requests succeed or one fails. It also relays the application's
 * Bluetooth and firmware callbacks to every registered OnDeviceListener and runs the firmware
 * download and update flow. Most state lives in fields shared between the media callbacks, the
 * fragment switches and the lifecycle methods.
 */
package com.valtelin.jp.mouthnews.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.Utils.AsyncFileLoader;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Maps;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.BrushChengeFragment;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.MouthCheckFragment;
import com.valtelin.jp.gum.common.fragment.MouthLogFragment;
import com.valtelin.jp.gum.common.fragment.NewsInfoFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthnews.Fragment.HomeFragment;
import com.valtelin.jp.mouthnews.Fragment.NewsArchieveFragment;
import com.valtelin.jp.mouthnews.Fragment.NewsFragment;
import com.valtelin.jp.mouthnews.Fragment.NewsTutorialFragment;
import com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragment;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.service.MenuService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single prepared and completion listener for both of its MediaPlayers, so those
 * callbacks tell the players apart by comparing the passed player with each field.
 */
public class HomeActivity extends Activity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        GumApplication.OnBluetoothListener,
        AsyncFileLoader.AsyncTaskCallback {

    /**
     * Set to the newest instance in onCreate and read by the static setIdleTimerDisable and by the
     * firmware dialogs, so those must run only after onCreate.
     */
    private static Activity mActivity = null;
    /**
     * Created in onStart or lazily in getApiStatus, and set back to null in onPause unless the
     * news or tutorial fragment is visible, so callers must allow for null.
     */
    public ContentsManager contentsManager;
    private MenuService mMenuService;
    private AsyncFileLoader afl;

    /**
     * Rebuilt in every onResume and released in every onPause, so playTapSound is valid only
     * between the two.
     */
    private SoundPool menuTapSoundPool;
    private int menuTapSoundId;
    /**
     * Set by startTutorial and cleared in onCompletion, where it sends the end of the logo sound
     * to the tutorial screen instead of the news screen.
     */
    private boolean isTutorialPlay = false;
    /**
     * Player for the logo and background music; NowPlayingSound keeps its raw resource id, or -1
     * after stopNewsSound, and onCompletion uses it to choose what follows.
     */
    private MediaPlayer SoundPlayer = null;
    private int NowPlayingSound = -1;
    /**
     * Speech player; each TTSArray entry names, under the "filename" key, a file in the app's
     * private files directory, and TTSPlayIndex is the entry now playing.
     */
    private MediaPlayer mTTSMediaPlayer = null;
    private ArrayList<HashMap<String,String>> TTSArray = null;
    private int TTSPlayIndex = 0;
    /**
     * Read on back press to decide whether contents are refreshed before returning home.
     */
    private boolean isChangedSettings = false;

    private NewsFragment nf = null;
    private HomeFragment hf = null;

    /**
     * Progress dialog and polling handler used by checkApiStatus; onPause dismisses and nulls
     * both, so the next check builds fresh ones.
     */
    private GumProgressFragment mApiProgress = null;
    private Handler apiProgressHandler = null;

    /**
     * While true, a finished speech file does not advance the queue; the next restartTTSSound call
     * advances it instead.
     */
    private boolean isPausingTTS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Must be assigned before startHomeFragment, which calls setIdleTimerDisable and reads
        // this static field.
        mActivity = this;

        RelativeLayout mainContent = (RelativeLayout)findViewById(R.id.main_content);
        LinearLayout menuArea = (LinearLayout)findViewById(R.id.menu_container);
        // The menu service is given main_container so it can swap fragments in the same container
        // these methods use; its view goes into the separate menu area.
        mMenuService = new MenuService(this, " /gumplay/news/v1.1.0", "gumnews", R.id.main_container, mainContent);
        menuArea.addView(mMenuService.createView(menuArea));

        startHomeFragment();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret;

        // Only the release of the back key is handled here; the press and every other key go to
        // the default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // From any of these screens, back returns home and returns true, so the default back
            // handling does not run.
            if(isShowing(NewsFragment.class.getName()) || isShowing(SettingsNewsCustomizeFragment.class.getName())
                    || isShowing(NewsArchieveFragment.class.getName()) || isShowing(MouthLogFragment.class.getName())
                    || isShowing(MouthCheckFragment.class.getName()) || isShowing(NewsInfoFragment.class.getName())
                    || isShowing(BrushChengeFragment.class.getName()) || isShowing(SettingsFragment.class.getName())) {
                // Leaving the news screen ends its log, drops the device connection and its
                // listener, and stops both audio streams.
                if(isShowing(NewsFragment.class.getName())) {
                    if(nf != null) {
                        nf.logFinish(false);
                        disconnect();
                        removeDeviceListener(nf);
                    }
                    stopNewsSound();
                    stopTTSSound();
                }
                if (isChangedSettings()) updateContentsManger();
                startHomeFragment();
                ret = true;
            } else if(isShowing(NewsTutorialFragment.class.getName())) {
                ret = true;
            } else {
                // On any other screen, including home, back falls through to the default handling.
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // One stream at most, on the music stream; the load is asynchronous, so a tap right after
        // resume may not sound yet.
        menuTapSoundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        menuTapSoundId = menuTapSoundPool.load(this, R.raw.mouth_tap, 0);

    }


    @Override
    public void onStart() {
        super.onStart();

        mMenuService.setCurrentUser();

        // The first start builds the manager; later starts refresh it, except while the news or
        // tutorial screen is showing, so content in use there stays unchanged.
        if(contentsManager == null) {
            contentsManager = new ContentsManager(this);
        } else if (!isShowing(NewsFragment.class.getName()) && !isShowing(NewsTutorialFragment.class.getName())) {
            contentsManager.updateContentsManager();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mMenuService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each pause drops the Bluetooth connection and unregisters this activity;
        // bluetoothConnect registers it again.
        GumApplication application = (GumApplication)getApplication();
        application.disconnect();
        application.removeBluetoothListener(this);
        BluetoothDialogs.getInstance().closeProgress(this);
        menuTapSoundPool.release();
        if(mApiProgress != null) {
            mApiProgress.dismiss();
            mApiProgress = null;
        }
        if(apiProgressHandler != null) {
            apiProgressHandler.removeCallbacksAndMessages(null);
            apiProgressHandler = null;
        }
        if(mMenuService != null) {
            mMenuService.stopApiDialogs();
        }
        // Pending requests are cancelled and the manager dropped only off the news and tutorial
        // screens; onStart then builds a new one.
        if( contentsManager != null) {
            if (!isShowing(NewsFragment.class.getName()) && !isShowing(NewsTutorialFragment.class.getName())) {
                contentsManager.chancelApis();
                contentsManager = null;
            }
        }
        // Lets the home screen's start action be tapped again after returning.
        if(hf != null) {
            hf.resetIsTappedStart();
        }
        if(nf != null) {
            nf.pauseAllAnimation();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopNewsSound();
        stopTTSSound();
    }

    /**
     * Tags are the fragment class names, matching the tags passed to every replace call in this
     * class.
     */
    private boolean isShowing(String fragmentTag) {

        Fragment f = getFragmentManager().findFragmentByTag(fragmentTag);
        return (f != null && f.isVisible());
    }

    // メニューSE
    public void playTapSound() {
        // Plays at 0.3 volume on both channels, priority 0, no loop, normal rate.
        menuTapSoundPool.play(menuTapSoundId, 0.3f, 0.3f, 0, 0, 1.0f);
    }

    // ニュースコンテンツ取得
    public ContentsManager getContentsManger() {

        return contentsManager;
    }

    public void updateContentsManger() {
        // Assumes the manager exists; it is not rebuilt here.
        contentsManager.updateContentsManager();
    }

    public void changeIsChangedSettings(boolean is_changed_settings) {
        isChangedSettings = is_changed_settings;
    }

    public boolean isChangedSettings() {
        return isChangedSettings;
    }

    /**
     * A missing manager is built on the spot and reported as still loading, so a polling caller
     * simply keeps waiting.
     */
    public int getApiStatus() {
        if (contentsManager != null) {
            return contentsManager.getApiStatus();
        } else {
            contentsManager = new ContentsManager(this);
            return ContentsManager.API_IS_GETTING;
        }
    }

    // ニュースSE
    public void startNewsSound(int resource) {

        String uriPath  = "android.resource://" + this.getPackageName() + "/" + resource;
        NowPlayingSound = resource;
        SoundPlayer = new MediaPlayer();
        Uri uri = Uri.parse(uriPath);
        try {
            SoundPlayer.setDataSource(this, uri);
            SoundPlayer.setVolume(0.15f, 0.15f);
            // Playback begins in onPrepared once asynchronous preparation ends.
            SoundPlayer.prepareAsync();
            SoundPlayer.setOnPreparedListener(this);
            SoundPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Passing null matches neither player field in onCompletion, so no next step is
            // chained from a failed start.
            onCompletion(null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onCompletion(null);
        } catch (IOException e) {
            e.printStackTrace();
            onCompletion(null);
        }
    }

    public void pauseNewsSound() {
        if(SoundPlayer != null) {
            if (SoundPlayer.isPlaying()) {
                SoundPlayer.pause();
            }
            L.d("SoundPlayer Pause");
        }
    }

    public void restartNewsSound() {
        if(SoundPlayer != null) {
            if (!SoundPlayer.isPlaying()) {
                SoundPlayer.start();
            }
            L.d("SoundPlayer Restart");
        }
    }

    public void stopNewsSound() {
        if(SoundPlayer != null) {
            if (SoundPlayer.isPlaying()) {
                SoundPlayer.stop();
            }
            // Reset and release free the native player; NowPlayingSound goes to -1 so no later
            // completion logic sees the old sound.
            SoundPlayer.reset();
            SoundPlayer.release();
            SoundPlayer = null;
            NowPlayingSound = -1;
            L.d("SoundPlayer Stop");
        }
    }

    // TTS
    public void startNewsTTS() {
        // Requires TTSArray to be set and TTSPlayIndex to be below its size; startNews and
        // startTutorial set both up.
        String file_name = TTSArray.get(TTSPlayIndex).get("filename");
        if(nf != null) {
            nf.startBeforePlayTTSAnimator(file_name);
        }
        mTTSMediaPlayer = new MediaPlayer();
        try {
            // Reads from the app's private files directory; the stream may be closed once
            // setDataSource has taken the descriptor.
            FileInputStream fis = openFileInput(file_name);
            try {
                mTTSMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mTTSMediaPlayer.setVolume(1.3f, 1.3f);
            mTTSMediaPlayer.setLooping(false);
            mTTSMediaPlayer.prepareAsync();
            mTTSMediaPlayer.setOnPreparedListener(this);
            mTTSMediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // A file that cannot be opened or prepared is skipped, so one bad entry does not stop
            // the queue.
            skipNewsTTS();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            skipNewsTTS();
        } catch (IOException e) {
            e.printStackTrace();
            skipNewsTTS();
        }
    }

    private void skipNewsTTS() {
        // With the player null and playback not paused, restartTTSSound advances the index; for
        // example, a failure at index 0 moves on to index 1.
        mTTSMediaPlayer.release();
        mTTSMediaPlayer = null;
        if(!isPausingTTS) {
            restartTTSSound();
        }
    }

    public void pauseTTSSound() {
        if(mTTSMediaPlayer != null) {
            if (mTTSMediaPlayer.isPlaying()) {
                mTTSMediaPlayer.pause();
            }
            L.d("mTTSMediaPlayer Pause");
        }
        // Set even when no player exists, so a file that finishes during the pause leaves the
        // index for restartTTSSound to advance.
        isPausingTTS = true;
    }

    public void restartTTSSound() {
        // Either resumes the paused player or, when the player was released during the pause or
        // skipped, moves to the next entry.
        if(mTTSMediaPlayer != null) {
            if (!mTTSMediaPlayer.isPlaying()) {
                mTTSMediaPlayer.start();
            }
            L.d("mTTSMediaPlayer Restart");
        } else {
            // Example with three entries: if index 2 finished while paused, the index becomes 3,
            // equals the size, and the queue is cleared.
            TTSPlayIndex++;
            if(TTSArray != null) {
                if (TTSPlayIndex != TTSArray.size()) {
                    // The previous entry (index minus one) goes to the after-animation, then
                    // startNewsTTS gives the new entry to the before-animation.
                    String file_name = TTSArray.get(TTSPlayIndex - 1).get("filename");
                    if (nf != null) {
                        nf.startAfterPlayTTSAnimator(file_name);
                    }
                    startNewsTTS();
                } else {
                    TTSPlayIndex = 0;
                    TTSArray = null;
                }
            }
        }
        isPausingTTS = false;
    }

    public void stopTTSSound() {
        // The queue is cleared only when a player exists; between entries the index and list are
        // left as they are.
        if(mTTSMediaPlayer != null) {
            if (mTTSMediaPlayer.isPlaying()) {
                mTTSMediaPlayer.stop();
            }
            mTTSMediaPlayer.reset();
            mTTSMediaPlayer.release();
            mTTSMediaPlayer = null;
            TTSPlayIndex = 0;
            TTSArray = null;
            isPausingTTS = false;
            L.d("mTTSMediaPlayer Stop");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        L.d("onPrepared");

        // Each player is started only when it is the one that finished preparing, so a prepared
        // callback never starts the other stream.
        if(mTTSMediaPlayer != null) {
            if (!mTTSMediaPlayer.isPlaying() && mp == mTTSMediaPlayer) {
                L.d("mTTSMediaPlayer Prepared");
                mTTSMediaPlayer.start();
                L.d("mTTSMediaPlayer Start");
            }
        }

        if(SoundPlayer != null) {
            if (!SoundPlayer.isPlaying() && mp == SoundPlayer) {
                L.d("SoundPlayer Prepared");
                SoundPlayer.start();
                L.d("SoundPlayer Start");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        L.d("onCompletion");

        // The finished speech player is released first, so a new one can take the field.
        if(mTTSMediaPlayer != null) {
            if (mp == mTTSMediaPlayer) {
                L.d("mTTSMediaPlayer Complete");
                mTTSMediaPlayer.stop();
                mTTSMediaPlayer.reset();
                mTTSMediaPlayer.release();
                mTTSMediaPlayer = null;
                // Example with two entries: index 0 finishes, becomes 1, not equal to 2, so entry
                // 1 starts; when it finishes the index becomes 2 and the queue resets.
                if(!isPausingTTS) {
                    TTSPlayIndex++;
                    if(TTSArray != null) {
                        if (TTSPlayIndex != TTSArray.size()) {
                            String file_name = TTSArray.get(TTSPlayIndex - 1).get("filename");
                            if (nf != null) {
                                nf.startAfterPlayTTSAnimator(file_name);
                            }
                            startNewsTTS();
                        } else {
                            TTSPlayIndex = 0;
                            TTSArray = null;
                        }
                    }
                }
            }
        }

        if(SoundPlayer != null) {
            if (mp == SoundPlayer) {
                L.d("SoundPlayer Complete");
                SoundPlayer.stop();
                SoundPlayer.reset();
                SoundPlayer.release();
                SoundPlayer = null;
                // The tutorial flag is checked before the sound id because the tutorial also
                // begins with the logo sound.
                if(isTutorialPlay) {
                    isTutorialPlay = false;
                    startNewsTutorialFragment();
                } else if(NowPlayingSound == R.raw.mouth_news_sound_logo) {
                    startNewsFragment();
                } else if(NowPlayingSound == R.raw.mouth_time_music_1) {
                    startNewsSound(R.raw.mouth_time_music_1);
                }
            }
        }
    }

    // ニュースやチュートリアルを再生
    public void startNews() {
        // Requires contentsManager to be set; the news screen appears only when the logo sound
        // completes.
        L.d("start News");
        mMenuService.closeMenu();
        isPausingTTS = false;
        TTSPlayIndex = 0;
        TTSArray = contentsManager.getTtsTextArray();
        startNewsSound(R.raw.mouth_news_sound_logo);
    }

    public void startTutorial() {
        L.d("start Tutorial");
        mMenuService.closeMenu();
        isPausingTTS = false;
        TTSPlayIndex = 0;
        TTSArray = contentsManager.getTtsTextArray();
        // Makes the logo's completion open the tutorial instead of the news screen.
        isTutorialPlay = true;
        startNewsSound(R.raw.mouth_news_sound_logo);
    }

    public void startNewsTutorialFragment() {
        // Keeps the screen on while the tutorial plays.
        setIdleTimerDisable(true);
        // The home fragment is told to reset its start flag and the reference is dropped, since it
        // is being replaced.
        if (hf != null) {
            hf.resetIsTappedStart();
            hf = null;
        }
        NewsTutorialFragment ntf = NewsTutorialFragment.newInstance(this);
        getFragmentManager().beginTransaction().replace(R.id.main_container, ntf, ntf.getClass().getName()).commit();

    }

    public void startNewsFragment() {
        // Music starts before the swap; nf is kept so back handling and the speech animations can
        // reach the news fragment.
        startNewsSound(R.raw.mouth_time_music_1);
        if (hf != null) {
            hf.resetIsTappedStart();
            hf = null;
        }
        nf = NewsFragment.newInstance(this, contentsManager);
        getFragmentManager().beginTransaction().replace(R.id.main_container, nf, nf.getClass().getName()).commit();
        setIdleTimerDisable(true);
    }

    public void startNewsArchiveFragment() {
        // Both audio streams stop and the screen may turn off again on the archive screen.
        stopNewsSound();
        stopTTSSound();
        setIdleTimerDisable(false);
        if (nf != null) {
            nf = null;
        }
        if (hf != null) {
            hf = null;
        }
        NewsArchieveFragment naf = NewsArchieveFragment.newInstance(false, this, contentsManager);
        getFragmentManager().beginTransaction().replace(R.id.main_container, naf, naf.getClass().getName()).commit();
    }

    public void startHomeFragment() {
        // Menu clicks on the new home fragment are handled by the menu service.
        setIdleTimerDisable(true);
        if(nf != null){
            nf = null;
        }
        hf = HomeFragment.newInstance(this);
        hf.setOnMenuClickListener(mMenuService);
        getFragmentManager().beginTransaction().replace(R.id.main_container, hf, hf.getClass().getName()).commit();
    }

    /**
     * Returns true only when both the main and recall requests have succeeded; otherwise it shows
     * progress or an alert and returns false.
     */
    public boolean checkApiStatus() {
        if(getApiStatus() == ContentsManager.API_IS_SUCCESS) {
            L.d("All api got success.");
            // Requested on every call that finds the main request done, including each poll while
            // the recall is still pending.
            contentsManager.getNewGreeting();
            if(contentsManager.getRecallApiStatus() == ContentsManager.API_IS_SUCCESS) {
                L.d("Recall api got success.");
                if(mApiProgress != null) {
                    mApiProgress.dismiss();
                    mApiProgress = null;
                }
                // The recall state is reset so the next start requests a new greeting.
                contentsManager.resetRecallApi();
                return true;
            } else if(contentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                L.d("Recall Api got failure. get once more.");
                if(hf != null) {
                    hf.resetIsTappedStart();
                }
                if(mApiProgress != null) {
                    mApiProgress.dismiss();
                    mApiProgress = null;
                }
                // Shows the alert with id "300"; its button requests the greeting again.
                Utils.makeAlert(HomeActivity.this, "300", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        contentsManager.getNewGreeting();
                    }
                }, null);
                return false;
            } else {
                L.d("Getting Recall Api");
                // The progress dialog is shown once and cannot be cancelled; while it shows, later
                // calls do not schedule a second poll.
                if(mApiProgress == null) {
                    mApiProgress = new GumProgressFragment();
                }
                if(!mApiProgress.isShowing()) {
                    mApiProgress.show(HomeActivity.this.getFragmentManager(), GumProgressFragment.class.getName());
                    mApiProgress.setTitle("ニュースを読み込み中");
                    mApiProgress.setCancelable(false);
                    if(apiProgressHandler == null) {
                        apiProgressHandler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Each poll calls checkApiStatus again; on success it clears the
                                // handler and lets the home screen wait for the device to start
                                // news.
                                if(checkApiStatus()) {
                                    apiProgressHandler.removeCallbacksAndMessages(null);
                                    apiProgressHandler = null;
                                    if(hf != null) {
                                        hf.addDeviceListenerForStartingNews();
                                    }
                                } else {
                                    // Polling stops when the recall fails (the nested call has
                                    // already shown the alert); otherwise it checks again in one
                                    // second.
                                    if(contentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                                        apiProgressHandler.removeCallbacksAndMessages(null);
                                        apiProgressHandler = null;
                                    } else {
                                        apiProgressHandler.postDelayed(this, 1000);
                                    }
                                }
                            }
                        };
                        apiProgressHandler.postDelayed(runnable, 1000);
                    }
                }
                return false;
            }
        } else if(getApiStatus() == ContentsManager.API_IS_FAILED) {
            L.d("Api got failure. get once more.");
            if(hf != null) {
                hf.resetIsTappedStart();
            }
            if(mApiProgress != null) {
                mApiProgress.dismiss();
                mApiProgress = null;
            }
            // The retry button refreshes all contents instead of only the recall request.
            Utils.makeAlert(HomeActivity.this, "300", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    contentsManager.updateContentsManager();
                }
            }, null);
            return false;
        } else {
            L.d("Getting Api");
            if(mApiProgress == null) {
                mApiProgress = new GumProgressFragment();
            }
            if(!mApiProgress.isShowing()) {
                mApiProgress.show(HomeActivity.this.getFragmentManager(), GumProgressFragment.class.getName());
                mApiProgress.setTitle("ニュースを読み込み中");
                mApiProgress.setCancelable(false);
                if(apiProgressHandler == null) {
                    apiProgressHandler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if(checkApiStatus()) {
                                apiProgressHandler.removeCallbacksAndMessages(null);
                                apiProgressHandler = null;
                                if(hf != null) {
                                    hf.addDeviceListenerForStartingNews();
                                }
                            } else {
                                // Unlike the recall branch, polling here stops when either request
                                // fails.
                                if(getApiStatus() == ContentsManager.API_IS_FAILED || contentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                                    apiProgressHandler.removeCallbacksAndMessages(null);
                                    apiProgressHandler = null;
                                } else {
                                    apiProgressHandler.postDelayed(this, 1000);
                                }
                            }
                        }
                    };
                    apiProgressHandler.postDelayed(runnable, 1000);
                }
            }
            return false;
        }
    }

    /**
     * Static so fragments can call it without a reference; the flag change is posted to the UI
     * thread, so any thread may call it once mActivity is set.
     */
    public static void setIdleTimerDisable(boolean isDisable) {

        L.d(isDisable ? "setIdleTimerDisable true" : "setIdleTimerDisable false");
        if (isDisable) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        } else {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        }

    }
/////////////////////////////////////////////////////////////////////////////////////////////////////
// Bluetooth function
/////////////////////////////////////////////////////////////////////////////////////////////////////

    protected final Map<Integer, OnDeviceListener> mDeviceListenerMap = Maps.newEmptyConcurrentHashMap();

    /**
     * Callbacks that the Bluetooth events below relay to every registered listener, most of them
     * on the UI thread.
     */
    public interface OnDeviceListener {
        void onConnect(GPAttachment attachment);
        void onConnectFail();
        void onConnectTimeout();
        void onDialogCancel();
        void onUpdateValue(GPAttachment attachment);
        void onReConnect();
    }

    @Override
    public void onDisableBluetooth() {
        // Closes any connect progress, warns that Bluetooth is off, and unregisters before telling
        // listeners the connection failed.
        BluetoothDialogs.getInstance().closeProgress(this);
        BluetoothDialogs.getInstance().showDisableBluetoothDialog(this);
        GumApplication application = (GumApplication)getApplication();
        application.removeBluetoothListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer key : mDeviceListenerMap.keySet()) {
                    mDeviceListenerMap.get(key).onConnectFail();
                }
            }
        });
    }

    @Override
    public void onConnectFail() {
        BluetoothDialogs.getInstance().closeProgress(this);
        GumApplication application = (GumApplication)getApplication();
        application.removeBluetoothListener(this);

        // The retry button reconnects through bluetoothConnect, which registers this activity
        // again; cancel tells listeners the dialog was dismissed.
        BluetoothDialogs.getInstance().showFailAlert(this, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }
            @Override
            public void onCancel() {
                HomeActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        for (Integer key : mDeviceListenerMap.keySet()) {
                            mDeviceListenerMap.get(key).onDialogCancel();
                        }
                    }
                });

            }
        });
        // Listeners hear of the failure at once, before the user answers the alert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer key : mDeviceListenerMap.keySet()) {
                    mDeviceListenerMap.get(key).onConnectFail();
                }
            }
        });

    }

    @Override
    public void onConnectTimeout() {
        BluetoothDialogs.getInstance().closeProgress(this);
        GumApplication application = (GumApplication)getApplication();
        application.removeBluetoothListener(this);

        BluetoothDialogs.getInstance().showFailAlert(this, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }
            @Override
            public void onCancel() {
                HomeActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        for (Integer key : mDeviceListenerMap.keySet()) {
                            mDeviceListenerMap.get(key).onDialogCancel();
                        }
                    }
                });

            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer key : mDeviceListenerMap.keySet()) {
                    // Same flow as a failed connection, but listeners get onConnectTimeout.
                    mDeviceListenerMap.get(key).onConnectTimeout();
                }
            }
        });
    }

    @Override
    public void onConnect(final GPAttachment attachment) {
        // This activity stays registered after connecting, so value updates keep arriving.
        BluetoothDialogs.getInstance().closeProgress(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer key : mDeviceListenerMap.keySet()) {
                    mDeviceListenerMap.get(key).onConnect(attachment);
                }
            }
        });
    }

    @Override
    public void onUpdateValue(final GPAttachment attachment) {
        // Unlike the other relays, listeners run on whichever thread the application calls this
        // from.
        for (Integer key : mDeviceListenerMap.keySet()) {
            mDeviceListenerMap.get(key).onUpdateValue(attachment);
        }
    }

    @Override
    public void onReConnect() {
        L.w("HomeActivity#onReConnect");
        // Shows the connect progress again while the device reconnects.
        BluetoothDialogs.getInstance().showProgress(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer key : mDeviceListenerMap.keySet()) {
                    mDeviceListenerMap.get(key).onReConnect();
                }
            }
        });
    }

    @Override
    public void onFirmwareUpdate(String url, final int vattery) {
        BluetoothDialogs.getInstance().closeProgress(this);
        String outputFilePath = getFilesDir().getPath();
        // The firmware is downloaded to tmp.bin in the private files directory, the same path
        // postExecute later passes on.
        File outputFile = new File(outputFilePath, "tmp.bin");
        afl = new AsyncFileLoader(url, outputFile, this);
        Utils.makeAlert(HomeActivity.this, "9", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download starts only when the reported level is above 20; for example 21
                // proceeds, 20 shows alert "10", whose button closes the activity.
                if(vattery > 20) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            afl.execute();
                        }

                    });
                    FirmwareDialogs.getInstance().showDLProgress(mActivity);
                    thread.start();
                } else {
                    Utils.makeAlert(mActivity, "10", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }, null);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second button calls the application's debugFirmwareConecct.
                GumApplication app = (GumApplication) mActivity.getApplication();
                app.debugFirmwareConecct();
            }
        });
    }

    @Override
    public void didGetFirmwareUploadResult(float proccess) {
        // -1 marks a failed upload; any other value is progress shown in the upload dialog.
        if (proccess != -1) {
            FirmwareDialogs.getInstance().showUPProgress(this, proccess);

        } else {
            FirmwareDialogs.getInstance().closeProgress();
            // Failure deletes the downloaded file, then alert "12" leads to the
            // reconnect-or-cancel dialog.
            deleteFile("tmp.bin");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.makeAlert(HomeActivity.mActivity, "12", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
                                @Override
                                public void onReconnect() {
                                    bluetoothConnect();
                                }

                                @Override
                                public void onCancel() {
                                    for (Integer key : mDeviceListenerMap.keySet()) {
                                        mDeviceListenerMap.get(key).onDialogCancel();
                                    }
                                }
                            });
                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void onFirmwareFail(final String errorId) {
        L.d("onFirmwareFail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareDialogs.getInstance().closeProgress();
                // The alert uses the error id given by the caller; its button reports the failure
                // to the application and tells listeners the dialog was cancelled.
                Utils.makeAlert(HomeActivity.mActivity, errorId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GumApplication gap = (GumApplication) getApplication();
                                gap.IsFirmwareFail();
                                for (Integer key : mDeviceListenerMap.keySet()) {
                                    mDeviceListenerMap.get(key).onDialogCancel();
                                }
                            }
                        });
                    }

                }, null);
            }
        });
    }

    @Override
    public void preExecute(){

    }

    @Override
    public void postExecute(boolean result) {
        FirmwareDialogs.getInstance().closeProgress();
        // A failed download reuses the upload failure path, which deletes tmp.bin and offers to
        // reconnect.
        if (!result) {
            didGetFirmwareUploadResult(-1);
            return;
        }
        GumApplication app = (GumApplication) getApplication();
        // On success the downloaded file is passed to the application to flash.
        app.startFirmwareUpdate(getFilesDir().getPath() + "/tmp.bin");
    }

    @Override
    public void cancel(){

    }

    public void addDeviceListener(OnDeviceListener onDeviceListener) {
        // Listeners are keyed by hashCode, so adding the same listener twice keeps one entry, and
        // two listeners with equal hash codes replace each other.
        mDeviceListenerMap.put(onDeviceListener.hashCode(), onDeviceListener);
    }


    public void removeDeviceListener(OnDeviceListener onDeviceListener) {
        mDeviceListenerMap.remove(onDeviceListener.hashCode());
    }

    public void bluetoothConnect() {
        GumApplication application = (GumApplication)getApplication();
        // Registers this activity for callbacks on every call; when a device is already connected,
        // listeners get onConnect at once on the calling thread with the current attachment and no
        // progress dialog.
        application.addBluetoothListener(this);
        if (!application.isConnect()) {
            BluetoothDialogs.getInstance().showProgress(this);
            application.connect();
        } else {
            for (Integer key : mDeviceListenerMap.keySet()) {
                mDeviceListenerMap.get(key).onConnect(application.getGPAttachment());
            }
        }

    }

    public boolean isConnect() {
        return ((GumApplication)getApplication()).isConnect();
    }

    public boolean isStreaming() {
        return ((GumApplication)getApplication()).isStreaming();
    }

    public void startStreaming() {
        // Closes any connect progress before streaming begins.
        BluetoothDialogs.getInstance().closeProgress(this);
        GumApplication application = (GumApplication)getApplication();
        application.startStreaming();

    }

    public void stopStreaming() {
        GumApplication application = (GumApplication)getApplication();
        application.stopStreaming();
    }

    public void setReconnect(boolean isReconnect) {
        GumApplication application = (GumApplication)getApplication();
        application.setReconnect(isReconnect);
    }

    public void disconnect() {

        GumApplication application = (GumApplication)getApplication();
        application.disconnect();
    }

}
