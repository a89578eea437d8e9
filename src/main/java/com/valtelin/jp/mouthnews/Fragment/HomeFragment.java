/*
 * Runs the home screen: it plays an intro video on a SurfaceView, then fades in an overlay, shows
 * the signed-in user's name and any unread important notice, and starts a session from the start
 * button. A start tap passes through the stop-too-hard check, then sign-in, then a device
 * connection requested from the parent activity, and ends in startNews() on connect.
 * IsTappedStartButton and the button's disabled state lock the start button across these
 * asynchronous steps, and the failure and cancel callbacks unlock it through resetIsTappedStart().
 * The parent activity is kept in a static field that newInstance() and onAttach() both set.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.fragment.StopTooHardFragment;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.service.StopTooHardService;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import java.io.IOException;

public class HomeFragment extends Fragment implements View.OnClickListener, HomeActivity.OnDeviceListener,
        GumSigninUtils.OnSignin, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Set by the host; when null, the menu button does nothing and the open-menu check in onClick
     * is skipped.
     */
    private OnMenuClickListener mOnMenuClickListener;
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }
    /**
     * Static, so it is shared by every HomeFragment and holds whichever activity was set last.
     */
    private static HomeActivity mParentActivity;
    private ImageView menuButton;
    private RelativeLayout mRelativeLayout;
    private Button startButton;
    private TextView mTextView;
    private SharedPreferenceUtil mSharedPreferenceUtil;

    // 動画再生用
    private SurfaceView mSurfaceView;
    private View mPlaceHolderView;
    private MediaPlayer mPlayer = null;
    /**
     * Created in onPrepared and cleared in surfaceDestroyed, so a pending placeholder hide cannot
     * run after the surface is gone.
     */
    private Handler mHomeHandler = null;
    /**
     * Set true once the fade after the video ends; when onPrepared sees it true, it rewinds to 0
     * before playing.
     */
    private boolean IsEndMovie = false;
    /**
     * True while a start attempt is in flight; onClick ignores the start button until
     * resetIsTappedStart() clears it.
     */
    private boolean IsTappedStartButton = false;
    public HomeFragment() {
    }

    public static HomeFragment newInstance(HomeActivity parentActivity) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The activity goes into the static field rather than the arguments Bundle, which stays
        // empty; onAttach() sets it again.
        mParentActivity = parentActivity;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("Home fragment create view");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Uses the attached activity as context; onAttach runs before onCreateView, so
        // mParentActivity is set by then.
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

        if (rootView != null) {
            //サーフェースビューのライフサイクルを監視できるようにコールバックの登録
            mSurfaceView = (SurfaceView) rootView.findViewById(R.id.home_surface);
            SurfaceHolder holder = mSurfaceView.getHolder();
            // Registering the callback makes surfaceCreated and surfaceDestroyed drive the
            // player's whole lifetime.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mPlaceHolderView = rootView.findViewById(R.id.home_surface_placeholder);
            mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.home_alpha);
            mTextView = (TextView) rootView.findViewById(R.id.home_text_login);
            menuButton = (ImageView) rootView.findViewById(R.id.home_menu_button);
            startButton = (Button) rootView.findViewById(R.id.home_start_button);

            // All three views share onClick, which tells them apart by view id.
            mSurfaceView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.w("HomeFragment#onAttach");
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        L.w("HomeFragment#onDetach");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnect is turned off both here and in onStart, so returning to the home screen never
        // leaves it on.
        mParentActivity.setReconnect(false);

        Info info = new Info();
        // "-1" is the default for a missing key and means no user info has been saved yet.
        String infoString = mSharedPreferenceUtil.get("api_user_info", "-1");
        if (!infoString.equals("-1")) { // 既にログイン済みなら
            info.parseJson(infoString);
            // The notice is shown only when the URL is neither null nor empty; type 0 is passed to
            // the dialog as is.
            if (info.result.infoImportantUrl != null) { // 「重要なお知らせ」があり且つ未読なら
                if (!info.result.infoImportantUrl.equals("")) {
                    Bundle args = new Bundle();
                    args.putString("args_news_url", info.result.infoImportantUrl);
                    args.putInt("args_news_type", 0);
                    DialogInfo dialogInfo = new DialogInfo();
                    dialogInfo.setArguments(args);
                    dialogInfo.show(getFragmentManager(), DialogInfo.class.getName());

                    // 既読になったので登録済みinfoImportantUrlを削除する
                    info.result.infoImportantUrl = "";
                    // Writing back the JSON with an empty URL makes the dialog show only once,
                    // even across later onResume calls.
                    String newInfoString = info.asJsonString();

                    mSharedPreferenceUtil.set("api_user_info", newInfoString);
                }
            }
        }

        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // After a failed firmware update, any progress dialog still open is closed before the
        // alert is raised.
        if(gap.IsFirmwareFail()){
            FirmwareDialogs.getInstance().closeProgress(); // とりあえず進捗画面を閉じる
            Utils.makeAlert(mParentActivity, "11", null, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        L.w("HomeFragment#onStart");

        mParentActivity.setReconnect(false);

        // Refreshed on every start, so a change of user since the last visit is shown.
        setCurrentUserName();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.w("HomeFragment#onPause");
        // Closes the Bluetooth failure alert so it does not stay over the screen while paused.
        BluetoothDialogs.getInstance().closeFailAlert();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.w("HomeFragment#onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.w("HomeFragment#onDestroy");
    }

    @Override
    public void onClick(View v) {
        // While the menu is open and not animating, any tap, including one on the start button,
        // only closes the menu; during the animation the tap falls through to the checks below.
        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
            // メニューを開いているときは画面をタップするとメニューを閉じる。
            mOnMenuClickListener.onMenuClick();
            return;
        }
        if (v.getId() == menuButton.getId()) {
            if (mOnMenuClickListener != null) mOnMenuClickListener.onMenuClick();
        }
        else if (v.getId() == startButton.getId() && !IsTappedStartButton) {
            // The flag and the disabled button both block repeat taps; they stay set until a
            // failure callback, a cancel or the stop-too-hard branch calls resetIsTappedStart().
            IsTappedStartButton = true; // スタートボタンの多重タップ防止
            if(startButton != null){
                startButton.setOnClickListener(null);
                startButton.setEnabled(false);
            }

            final StopTooHardService hardService = new StopTooHardService(mParentActivity.getApplicationContext());
            // When the limit is active and an alert is due, the start is refused at once and the
            // remaining hours and minutes are shown instead.
            if (hardService.isEnable() && hardService.isShowAlert()) {
                // やりすぎ防止モード。
                resetIsTappedStart();
                // The button was unlocked just before this, so the user can tap start again after
                // closing the dialog.
                StopTooHardFragment stopTooHardFragment = new StopTooHardFragment();
                stopTooHardFragment.setTime(hardService.getRemainingHour(), hardService.getRemainingMinutes());
                stopTooHardFragment.show(getFragmentManager(), StopTooHardFragment.class.getName());
            } else {
                // サインインしてから歯ブラシとの接続を待つ。
                GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(), mParentActivity);
                // The sign-in result comes back through onSignIn or onError; the isSignin() check
                // below only writes a log line.
                gsu.onGumApiCallBack(this);
                if (gsu.isSignin()) {
                    L.d("sign in true");
                }else{
                    L.d("login ");
                }
            }
        }
    }

    /**
     * Connection failure and timeout both unlock the start button for another try.
     */
    @Override
    public void onConnectFail() {
        resetIsTappedStart();
    }

    @Override
    public void onConnectTimeout() {
        resetIsTappedStart();
    }

    @Override
    public void onConnect(GPAttachment gpAttachment) {
        // Keeps the button locked and unregisters from device events before startNews(), so later
        // device callbacks no longer reach this fragment.
        IsTappedStartButton = true;
        startButton.setOnClickListener(null);
        startButton.setEnabled(false);
        mParentActivity.removeDeviceListener(this);
        mParentActivity.startNews();
    }

    @Override
    public void onUpdateValue(GPAttachment gpAttachment) {

    }

    @Override
    public void onReConnect() {
        // A reconnect locks the button too, but leaves this fragment registered for device events.
        IsTappedStartButton = true;
        startButton.setOnClickListener(null);
        startButton.setEnabled(false);
    }

    @Override
    public void onDialogCancel() {
        resetIsTappedStart();
    }

    @Override
    public void onSignIn(boolean isSuccess) {
        if (isSuccess) {
            L.d("signin sucsess");
            // The connect step starts only when checkApiStatus() passes; if it does not, the
            // button is not unlocked here.
            if(mParentActivity.checkApiStatus()){
                addDeviceListenerForStartingNews();
            }
        } else {
            resetIsTappedStart();
            L.d("signin faild");
        }
    }

    @Override
    public void onSignOut(boolean isSuccess) {
        resetIsTappedStart();
    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE error_type) {
        L.d("signin error");
        resetIsTappedStart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        L.w("HomeFragment#surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        L.w("HomeFragment#surfaceCreated");
        // Needs the fragment to be attached, since getActivity() supplies the package name here
        // and the player context below.
        String uriPath = "android.resource://" + getActivity().getPackageName() + "/2131099648";
        Uri uri = Uri.parse(uriPath);

        mPlayer = new MediaPlayer();
        //data sourceからの準備が完了して再生可能になったときに呼び出すリスナを登録
        mPlayer.setOnCompletionListener(this);
        // Prepared and completion events both return to this fragment: one starts playback, the
        // other fades in the overlay.
        mPlayer.setOnPreparedListener(this);
        // サーフェースホルダがない場合は、映像なしで音声だけが再生される
        mPlayer.setDisplay(surfaceHolder);
        // prepareAsync() returns at once and onPrepared runs when loading finishes; any error
        // while setting up calls onCompletion(null), so the overlay still fades in without the
        // video.
        try {
            mPlayer.setDataSource(getActivity(), uri);
            // setDataSource()で動画が読み出されるので、非同期で読み込む
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onCompletion(null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onCompletion(null);
        } catch (IOException e) {
            e.printStackTrace();
            onCompletion(null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        L.w("HomeFragment#surfaceDestroyed");
        if (mHomeHandler != null) {
            // Dropping pending callbacks stops the delayed placeholder hide from firing after the
            // video is gone.
            mHomeHandler.removeCallbacksAndMessages(null);
            mHomeHandler = null;
        }

        //プレースホルダを表示する
        mPlaceHolderView.setVisibility(View.VISIBLE);
        // The placeholder covers the surface again; reset then release frees the player, and a new
        // one is built on the next surfaceCreated.
        if (mPlayer != null) {
            //リソースを解放
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            // Cleared so a player created later starts without the rewind in onPrepared.
            IsEndMovie = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        L.w("HomeFragment#onPrepared");
        if (IsEndMovie) {
            // Rewinds when a previous run has ended, then plays from the start.
            mPlayer.seekTo(0);
            IsEndMovie = false;
        }
        // The placeholder stays visible for 500 ms after start(), so the first frames are drawn
        // before it is hidden.
        mHomeHandler = new Handler();
        mPlayer.start();
        //動画が読み込まれたらプレースホルダをバックグラウンドに
        mHomeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlaceHolderView.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ObjectAnimator animator;
        // Animates the overlay's alpha from its current value to 1, starting 500 ms after the
        // video ends or after a load error; mediaPlayer is never read, so null is accepted.
        animator = ObjectAnimator.ofFloat(mRelativeLayout, "alpha", 1);
        animator.setStartDelay(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Marks the movie as ended once the fade is over, which makes the next onPrepared
                // rewind to 0.
                IsEndMovie = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public void addDeviceListenerForStartingNews() {
        // Device events are subscribed and a Bluetooth connection started only after the home
        // tutorial check passes; otherwise the tutorial opens and the start button stays locked.
        if (Utils.isTutorialHome(mParentActivity)) {
            mParentActivity.addDeviceListener(this);
            mParentActivity.bluetoothConnect();

        } else {  // 初回起動時に最初だけ表示するチュートリアル画面へ遷移
            mParentActivity.startTutorial();
        }
    }

    private void setCurrentUserName() {
        User user = new User();
        // A missing user yields the "-1" default, which is still handed to parseJson; the label
        // shows whatever name that leaves.
        String userJsonString = mSharedPreferenceUtil.get("api_current_user","-1");
        user.parseJson(userJsonString);
        mTextView.setText(String.format("ログイン:%s", user.name));
    }

    public void resetIsTappedStart() {
        IsTappedStartButton = false;
        // The null check lets this run before onCreateView has found the button; the listener is
        // reattached because the tap handler removed it.
        if(startButton != null){
            startButton.setOnClickListener(this);
            startButton.setEnabled(true);
        }
    }
}
