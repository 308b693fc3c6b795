/*
 * Runs the native game inside one Android activity and connects it to the platform. Lifecycle
 * callbacks pause or release the game and its audio, and public methods give it files, sound, ads,
 * Play Games leaderboards, achievements and cloud saves, purchases, coupons and NTP-corrected
 * time. Startup has two stages: onCreate shows a loading view and starts the SDKs, then
 * initGameView swaps in the game layout, sets up the three local save slots and loads the save.
 * Rewards reach the game through game.ggChargeCash, with alerts chosen by languageIndex. Network
 * and cloud work runs off the UI thread and posts its dialogs and toasts back through
 * runOnUiThread.
 */
package isword.gg.lostGuardianGlb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.buffstudio.mysticguardian.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import io.fabric.sdk.android.Fabric;

import isword.gg.lostGuardianGlb.util.HexEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.json.JSONObject;

public class MyActivity extends FragmentActivity implements GameHelper.GameHelperListener {
    /**
     * Request codes passed to startActivityForResult. Every result that billing does not claim
     * also goes to the Play Games helper, and onActivityResult handles the two cloud codes itself.
     */
    static final int REQUEST_ACHIEVEMENTS = 10001;
    static final int REQUEST_LEADERBOARD = 10002;
    static final int REQUEST_CLOUD_SAVE = 30001;
    static final int REQUEST_CLOUD_LOAD = 30002;

    /**
     * Static lifecycle flags readable without an activity reference. isAlive is true from onCreate
     * until onDestroy, and isStarted is true between onStart and onStop.
     */
    public static boolean isAlive = false;
    public static boolean isStarted = false;

    /**
     * Written by the NTP worker thread and read by getCurrentTimeMillis, hence volatile.
     * timeOffset is the number of milliseconds added to the device clock, and it is used only
     * while timeSynced is true.
     */
    volatile boolean timeSynced = false;
    /**
     * Earliest device time at which syncNtpTime may start another worker; 0 lets the next call
     * start one at once.
     */
    long nextTimeSyncMillis = 0;
    volatile long timeOffset;

    /**
     * Both sit under the app's private files dir. patchDir holds the numbered .snd audio files and
     * mainDir holds the files returned by readResource. clearSaveDirs finds them by their "main"
     * or "patch" prefix.
     */
    File patchDir;
    File mainDir;

    AppLovinIncentivizedInterstitial appLovinAds;

    /**
     * Every gg call in this class goes through this instance, which is created in onCreate before
     * anything else uses it.
     */
    MyJNI game;
    GameSurfaceView gameView;

    ShopBilling billing;

    Vibrator vibrator;
    SoundPool soundPool;
    /**
     * Maps a game sound number to the sample id returned by soundPool.load. Sample ids only mean
     * something inside the pool that made them, so this map is cleared whenever the pool is
     * released.
     */
    SparseIntArray soundIds;
    /**
     * Sample id to loop count for sounds that are still loading. The same object is the lock that
     * keeps the load listener from reading an entry before it is stored.
     */
    final SparseIntArray soundRepeats = new SparseIntArray();
    MediaPlayer musicPlayer;
    /**
     * Last music number passed to playMusic, which onResume plays again; -1 means no track.
     */
    int musicId;

    /**
     * Index into every localized text array in this class, changed only through setLanguageIndex.
     * It must stay within 0..4, or those array lookups throw.
     */
    int languageIndex = 0;

    /**
     * One slot per billing SKU, in the same order as billing.skus, and left null when skus is
     * null. cashItemX and cashItemY take positions from setCashItemPosition, and originalPrices is
     * derived from itemPrices by updateFormattedPrice.
     */
    int[] cashItemX;
    int[] cashItemY;
    String[] itemPrices;
    String[] originalPrices;

    protected String deviceId;

    /**
     * Non-cancelable spinner shown during cloud save and load, coupon checks and offerwall
     * requests; each of those paths dismisses it when it finishes.
     */
    Dialog loadingDialog;

    /**
     * Only one pending permission request is tracked. A second requestPermissions call made before
     * the result arrives replaces this callback.
     */
    PermissionCallback permissionCallback;

    // google play games
    GameHelper gamesClient;

    // Banner Ad.
    private AdView bannerAd;
    private AdView bannerAdSecondary;
    private InterstitialAd interstitialAd;

    /**
     * Local save slots ordered newest first: save.file, save.file.1 and save.file.2 in the files
     * dir. They are created in initGameView, and both readSaveData and writeSaveData need them.
     */
    File[] saveFiles;

    IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onVideoCompleted(String string, boolean skipped) {
            if (!skipped) {
                game.ggSuccessShowMovieAd(1);
            } else {
                game.ggSuccessShowMovieAd(-1);
            }
        }

        @Override
        public void onFetchCompleted() {
        }

        @Override
        public void onFetchFailed() {
        }
    };

    AppLovinAdRewardListener appLovinListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map ext) {
            game.ggSuccessShowMovieAd(2);
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map ext) {
            game.ggSuccessShowMovieAd(-1);
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map ext) {
            game.ggSuccessShowMovieAd(-1);
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
            game.ggSuccessShowMovieAd(-1);
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            game.ggSuccessShowMovieAd(-1);
        }
    };

    AppLovinAdVideoPlaybackListener appLovinVideoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        }
    };

    /**
     * As soon as the Tapjoy balance is positive, the whole balance is spent. When the spend
     * succeeds, that same captured balance is credited through showCashReward; for example, a
     * balance of 40 is spent and 40 goes to ggChargeCash. A zero balance only logs, and a failed
     * spend does nothing.
     */
    TJGetCurrencyBalanceListener currencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, final int balance) {
            if (balance > 0) {
                TJSpendCurrencyListener spendListener = new TJSpendCurrencyListener() {
                    @Override
                    public void onSpendCurrencyResponse(String currencyName, int reward) {
                        showCashReward(balance, false);
                    }

                    @Override
                    public void onSpendCurrencyResponseFailure(String error) {
                    }
                };
                Tapjoy.spendCurrency(balance, spendListener);
            }
            DebugLog.debug("getCurrencyBalance returned " + currencyName + ":" + balance);
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
            DebugLog.debug("getCurrencyBalance error: " + error);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("~~~~~~~~~~~~~~~onCreate~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        // Loads the AsyncTask class here on the main thread, so its static setup happens on this
        // thread before any worker uses it; a missing class is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        // Set before super.onCreate, so the flag is already true while the rest of creation runs.
        MyActivity.isAlive = true;

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        game = new MyJNI(this);

        // Folder names carry a numeric suffix. clearSaveDirs removes every folder with the same
        // "main" or "patch" prefix, including these two.
        mainDir = new File(getFilesDir(), "main63");
        patchDir = new File(getFilesDir(), "patch31");

        billing = new ShopBilling(this);

        // The price and position arrays are sized one per SKU and are never created when skus is
        // null.
        if (billing.skus != null) {
            itemPrices = new String[billing.skus.length];
            originalPrices = new String[billing.skus.length];

            cashItemX = new int[billing.skus.length];
            cashItemY = new int[billing.skus.length];
        }

        // This loading view stays on screen until initGameView replaces the content with the game
        // layout.
        setContentView(new LoadingView(this));

        // ANDROID_ID becomes the Tnk user name, and it also serves as the uuid field and a
        // signature input in coupon checks.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Built once: an untitled spinner in the loading dialog style that Back cannot dismiss.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LodingDialog);
            loadingDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingDialog.addContentView(progressBar, params);
        }

        // Automatic sign-in on start is turned off, so the player signs in through
        // setGamesConnection(true). Leaderboard, achievement and cloud transfer calls check
        // isGamesSignedIn first.
        gamesClient = new GameHelper(this, 11);
        gamesClient.setConnectOnStart(false);
        gamesClient.setup(this);

        soundIds = new SparseIntArray();

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // -1 makes onResume's playMusic call do nothing until the game picks a track.
        musicId = -1;

        // Unity Ads init
        UnityAds.setDebugMode(false);
        UnityAds.setTestMode(false);
        // Unity video results reach the game through unityAdsListener.
        UnityAds.init(this, this.getString(R.string.unity_ads_id), unityAdsListener);

        //App Lovin init
        AppLovinSdk.initializeSdk(this);
        // Preloads the first rewarded AppLovin ad; the adHidden callback in showMovieAd preloads
        // the next one.
        appLovinAds = AppLovinIncentivizedInterstitial.create(this);
        appLovinAds.preload(null);

        // Tnk init
        TnkSession.setUserName(this, deviceId);

        //TapJoy connect
        Tapjoy.connect(this, getString(R.string.tapjoy_sdk_key), TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Once connected, any pending Tapjoy currency is checked and redeemed; onResume
                // repeats this check on every resume.
                Tapjoy.getCurrencyBalance(currencyBalanceListener);
            }

            @Override
            public void onConnectFailure() {
            }
        });

        DebugLog.debug("~~~~~~~~~~~~~~~ onCreate Done ~~~~~~~~~~~~~~~~~~~~~~ ");

    }

    @Override
    protected void onStart() {
        DebugLog.debug("~~~~~~~~~~~~~~~ onStart ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        super.onStart();

        if (gamesClient != null) {
            gamesClient.onStart(this);
        }

        // The installed-package check runs on every start, not only the first. The dialog it opens
        // cannot be cancelled, and its only button finishes the activity.
        if (hasBlockedApp()) {
            showAbnormalUsageDialog();
        }

        Tapjoy.onActivityStart(this);

        isStarted = true;
        DebugLog.debug("~~~~~~~~~~~~~~~onStart Done~~~~~~~~~~~~~~~~~~~~~~ ");
    }

    @Override
    protected void onRestart() {
        DebugLog.debug("~~~~~~~~~~~~~~~onRestart~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        super.onRestart();

        // Tnk points are withdrawn on a plain worker thread. showCashReward posts its alert back
        // through runOnUiThread, and a result of 0 or less shows nothing.
        new Thread() {
            @Override
            public void run() {
                int rewardAmount = TnkSession.withdrawPoints(MyActivity.this, "withdraw");
                showCashReward(rewardAmount, false);
            }
        }.start();
    }

    /**
     * Credits rewardAmount through ggChargeCash and reports the count that call returns: above 0
     * gives a localized success alert, below 0 goes to showRewardError, and 0 shows nothing.
     * productId is -1 normally and -2 when warningOverwrite is set; for example, the 30-soulstone
     * coupon calls this with (30, true). An amount of 0 or less skips the game call entirely.
     */
    void showCashReward(int rewardAmount, boolean warningOverwrite) {
        if (rewardAmount > 0) {
            int productId = -1;
            if (warningOverwrite)
                productId = -2;

            int rewardCount = game.ggChargeCash(productId, rewardAmount);
            if (rewardCount > 0) {
                // Branches follow the same index order as the arrays elsewhere: 0 Korean, 2
                // Japanese, 3 and 4 Chinese, and any other value English.
                if (languageIndex == 0) {
                    showAlert("보상 지급", "보상으로 소울스톤 " + rewardCount + "개가 지급되었습니다.");

                } else if (languageIndex ==2) {
                    showAlert("報酬獲得", "ソウルストーン" + rewardCount + "個を入手しました。");

                } else if (languageIndex == 3) {
                    showAlert("發放獎勵", "已發放" + rewardCount + "個靈魂石。");
                } else if (languageIndex == 4) {
                    showAlert("发放奖励", "已发放" + rewardCount + "个灵魂石。");
                } else {
                    showAlert("REWARDS", "You are rewarded with " + rewardCount + " soulstones.");
                }
            } else if (rewardCount < 0) {
                showRewardError(rewardCount);
            }
        }
    }

    /**
     * Only -2 selects the already-used message; every other code, such as -1 or 0, shows the
     * generic failure. Both arrays are indexed by languageIndex, so it must be 0..4.
     */
    void showRewardError(int returnCode) {
        int index = 0;
        if (returnCode == -2) {
            index = 1;
        }

        String[] title = {"지급 실패", "Error", "エラー", "發放失敗", "发放失败"};
        String[][] message = {{"보상 지급에 실패하였습니다.", "이미 사용된 쿠폰입니다."},
                {"You weren't able to claim your rewards.", "This code has already been used."},
                {"報酬を受け取れませんでした。", "このコードは既に使用済です。"},
                {"發放獎勵失敗。", "該兌換券已被使用。"},
                {"发放奖励失败。", "该兑换券已被使用。"}};

        showAlert(title[languageIndex], message[languageIndex][index]);
    }

    @Override
    protected void onResume() {
        DebugLog.debug("~~~~~~~~~~~~~~~onResume~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        super.onResume();

        // Forces a fresh NTP query on every resume, even after an earlier sync succeeded.
        syncNtpTime(true);

        UnityAds.changeActivity(this);
        // Picks up Tapjoy currency earned while the app was in the background.
        Tapjoy.getCurrencyBalance(currencyBalanceListener);

        // onPause released the player, so the remembered track is restarted here; -1 is ignored.
        playMusic(musicId);

        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (bannerAdSecondary != null) {
            bannerAdSecondary.resume();
        }

        DebugLog.debug("~~~~~~~~~~~~~~~onResume Done~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    protected void onPause() {
        DebugLog.debug("~~~~~~~~~~~~~~~onPause~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        // gameView exists only after initGameView has run, so the native game is paused here, and
        // released in onDestroy, only once it has been set up.
        if (gameView != null) {
            game.ggPauseGame();
        }

        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (bannerAdSecondary != null) {
            bannerAdSecondary.pause();
        }

        // If no player exists when pausing, the track is forgotten so that onResume does not start
        // one.
        if (musicPlayer == null) {
            musicId = -1;
        }

        // The sound pool and the music player are released on every pause. playSound and onResume
        // rebuild them lazily.
        releaseAudio();
        super.onPause();
    }

    @Override
    protected void onStop() {
        DebugLog.debug("~~~~~~~~~~~~~~~onStop~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        super.onStop();

        Tapjoy.onActivityStop(this);

        if (gamesClient != null) {
            gamesClient.onStop();
        }

        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        DebugLog.debug("~~~~~~~~~~~~~~~onDestroy~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        isAlive = false;
        if (gameView != null) {
            game.ggReleaseGame();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (bannerAdSecondary != null) {
            bannerAdSecondary.destroy();
        }

        // Billing is disposed last, just before the framework's own teardown.
        if (billing != null) {
            billing.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DebugLog.debug("~~~~~~~~~~~~~~~onBackPressed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // A true return means the game handled Back itself; otherwise the exit dialog asks before
        // finishing.
        if (!game.ggBackPressed()) {
            showExitDialog();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex has to be installed here, before any class outside the primary dex is loaded;
        // onCreate would be too late.
        MultiDex.install(this);
    }

    /**
     * Only show() is posted to the UI thread; the builder is made on the calling thread. "Yes"
     * calls ggChargeCash(-1, 0) before cancelling and finishing, while "No" only closes the
     * dialog.
     */
    public void showExitDialog() {
        String[] title = {"게임 종료", "Exit Game", "ゲーム終了", "結束遊戲", "结束游戏"};
        String[] message = {"종료하시겠습니까?", "Are you sure?", "終了しますか？", "確定結束遊戲嗎？", "确定结束游戏吗？"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title[languageIndex]).setMessage(message[languageIndex]).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                game.ggChargeCash(-1, 0);
                dialog.cancel();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    /**
     * hasBlockedApp matches these entries as substrings of installed package names.
     */
    final String[] blockedPackages = {"com.cih.gamecih", "com.cih.game_cih", "cn.maocai.gamekiller", "idv.aqua.bulldog", "cn.luomao.gamekiller", "cn.maocai.gameki11er", "cn.mc.sq", "org.aqua.gg"};

    /**
     * Tests every installed application against every entry using contains, so any package whose
     * name merely includes an entry also counts. Returns true at the first match and false when
     * nothing matches.
     */
    private boolean hasBlockedApp() {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            for (String blocked : blockedPackages) if (packageInfo.packageName.contains(blocked)) return true;
        }

        return false;
    }


    /**
     * setCancelable(false) blocks Back and outside touches, so OK is the only way out, and it
     * finishes the activity.
     */
    private void showAbnormalUsageDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Abnormal Usage.")
                .setMessage(" Sorry. You can't play this game because the device has been rooted or installed the app that may play this game abnormally.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyActivity.this.finish();
                    }
                });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    /**
     * Reads the device locale rather than the in-game setting, and does not touch the
     * languageIndex field, which the local variable shadows. Korean gives 0, Japanese 2, Chinese
     * with the country of Locale.TRADITIONAL_CHINESE (TW) 4, any other Chinese such as zh_CN 3,
     * and everything else 1. showInterstitialAd and showAdList use it to choose the Korean-only
     * network.
     */
    public int getSystemLanguageIndex() {
        DebugLog.info("GetSystemLanguage() Start");

        final String KOREAN = Locale.KOREAN.getLanguage();
        final String JAPANESE = Locale.JAPANESE.getLanguage();
        final String CHINESE = Locale.CHINESE.getLanguage();

        Locale deviceLanguage = getResources().getConfiguration().locale;
        String language = deviceLanguage.getLanguage();
        int languageIndex = 1;

        if (language.equals(KOREAN)) {
            languageIndex = 0;
            DebugLog.info("System language is KOREAN.");

        } else if (language.equals(JAPANESE)) {
            languageIndex = 2;
            DebugLog.info("System language is JAPANESE.");

        } else if (language.equals(CHINESE)) {
            String country = deviceLanguage.getCountry();
            if (country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                languageIndex = 4;
                DebugLog.info("System language is TRADITIONAL_CHINESE.");
            } else {
                languageIndex = 3;
                DebugLog.info("System language is SIMPLIFIED_CHINESE.");
            }
        } else {
            languageIndex = 1;
            DebugLog.info("System language is other. set default(en)");
        }

        return languageIndex;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.info("onActivityResult(" + requestCode + "," + resultCode + "," + intent + ")");

        // Billing sees the result first. When billing handles it, neither the Play Games helper
        // nor the superclass sees it.
        if (billing.handleActivityResult(requestCode, resultCode, intent)) {
            DebugLog.info("onActivityResult handled by IABUtil.");
        } else {
            if (gamesClient != null) {
                gamesClient.onActivityResult(requestCode, resultCode, intent);
            }

            if (requestCode == REQUEST_CLOUD_SAVE) {
                // Two picker outcomes lead to a save. An existing snapshot reuses its unique name,
                // so it is overwritten. The new-snapshot choice is named with getCurrentTimeMillis
                // as a decimal string, which includes the NTP offset when synced. Cancelling, or
                // an intent with neither extra, saves nothing.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String filename = null;
                    if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                        SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                        DebugLog.debug("~~~~~~~~~~~~~ REQUEST_CLOUD_SAVE .... has EXTRA_SNAPSHOT_METADATA :" + snapshotMetadata);
                        filename = snapshotMetadata.getUniqueName();
                    } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                        DebugLog.debug("~~~~~~~~~~~~~ REQUEST_CLOUD_SAVE .... has EXTRA_SNAPSHOT_NEW");
                        filename = Long.toString(getCurrentTimeMillis());
                    }

                    if (filename != null) {
                        saveToCloud(filename);
                    }
                }

            } else if (requestCode == REQUEST_CLOUD_LOAD) {
                // A load only happens when the player picked an existing snapshot that carries
                // metadata.
                if (resultCode == Activity.RESULT_OK
                        && intent != null
                        && intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    DebugLog.debug("~~~~~~~~~~~~~ REQUEST_CLOUD_LOAD .... has EXTRA_SNAPSHOT_METADATA :" + snapshotMetadata);
                    loadFromCloud(snapshotMetadata.getUniqueName());
                }
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onSignInSucceeded() {
        DebugLog.debug("~~~~~~~~~~~~~~~onSignInSucceeded~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    public void onSignInFailed() {
    }

    /**
     * Deletes every directory in the files dir whose name starts with "main" (true) or "patch"
     * (false). That covers mainDir or patchDir and any other folder with the same prefix, while
     * plain files such as the save slots are left alone.
     */
    public void clearSaveDirs(boolean mainFolders) {
        for (final File child : getFilesDir().listFiles()) {
            if (child.isDirectory() && child.getName().startsWith(mainFolders ? "main" : "patch")) {
                deleteRecursive(child);
            }
        }
    }

    /**
     * Works depth-first: children are deleted before their directory, because a non-empty
     * directory cannot be deleted. The return value reflects only the top-level delete, and a path
     * that does not exist returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        boolean success = false;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            success = fileOrDirectory.delete();
        }

        return (success);
    }


    /**
     * true resolves under mainDir and false under patchDir; the name is used exactly as given.
     */
    private File resolveSaveFile(boolean mainFolder, String fileName) {
        return mainFolder ? new File(mainDir, fileName) : new File(patchDir, fileName);
    }


    /**
     * Rebuilds the pre-discount price from the store price string, keeping its currency symbol on
     * the same side. For "$1.99" with discount 0.5: '$' comes first, so pricePrefix is true; the
     * first digit fixes the symbol "$"; digits and '.' give "1.99"; 1.99 / 0.5 = 3.98; the result
     * is "$3.98". Null prices are skipped. discount is the fraction taken off and must be below 1.
     */
    void updateFormattedPrice(int index, double discount) {
        if (itemPrices[index] != null) {
            StringBuilder priceBuilder = new StringBuilder();
            int i;
            char currentChar;
            String currentSymbol = null;
            boolean pricePrefix;
            boolean containDecimalPoint = false;
            // The first character decides which side of the number the currency symbol sits on.
            if (itemPrices[index].charAt(0) >= '0'
                    && itemPrices[index].charAt(0) <= '9') {
                pricePrefix = false;
            } else {
                pricePrefix = true;
            }

            // Commas are dropped and dots kept, so the grouping goes and the decimal part
            // survives. In suffix mode, the first other character starts the symbol: "1,200€"
            // gives digits "1200" and symbol "€".
            for (i = 0; i < itemPrices[index].length(); ++i) {
                currentChar = itemPrices[index].charAt(i);
                if (currentChar >= '0' && currentChar <= '9') {
                    priceBuilder.append(currentChar);

                    if (pricePrefix && currentSymbol == null) {
                        currentSymbol = itemPrices[index].substring(0, i);
                    }
                } else if (currentChar == ',') {
                    // nothing..
                } else if (currentChar == '.') {
                    priceBuilder.append(currentChar);
                    containDecimalPoint = true;
                } else if (!pricePrefix && currentSymbol == null) {
                    currentSymbol = itemPrices[index].substring(i);
                }
            }

            // A price with no symbol on either side, such as "1200", leaves originalPrices[index]
            // unchanged.
            if (currentSymbol != null) {
                if (pricePrefix) {
                    DebugLog.debug(" >>>>  set cash original price..... currency:" + currentSymbol + ",  price:" + priceBuilder.toString());
                } else {
                    DebugLog.debug(" >>>>  set cash original price..... price:" + priceBuilder.toString() + ",  currency:" + currentSymbol);
                }

                // If parsing fails, price stays 0, so the stored result becomes a zero amount with
                // the symbol.
                double price = 0;
                try {
                    price = Double.parseDouble(priceBuilder.toString());
                } catch (Exception e) {
                    DebugLog.error(e.toString() + ", " + e.getMessage());
                }

                // Undoes the discount. For example, "1,200€" with discount 0.2 gives 1200 / 0.8 =
                // 1500, which the "#,##0" pattern turns into "1,500€".
                price = (price / (1d - discount));

                DecimalFormat priceFormat;
                // Two decimals appear only when the store price had a dot. The grouping and
                // decimal marks follow the device locale, as DecimalFormat does by default.
                if (containDecimalPoint) {
                    priceFormat = new DecimalFormat("#,##0.00");
                } else {
                    priceFormat = new DecimalFormat("#,##0");
                }

                // put the currency symbol on the same side as in the store price
                if (pricePrefix) {
                    originalPrices[index] = currentSymbol + priceFormat.format(price);
                } else {
                    originalPrices[index] = priceFormat.format(price) + currentSymbol;
                }

            }
        }
    }

    /**
     * Calls ggChargeCash with the SKU index and an amount of 0. A non-negative result shows the
     * success alert, and a negative one shows the generic error through showRewardError(-1).
     * CouponCheckTask calls this when a coupon names a SKU.
     */
    protected void showPurchaseResult(int productId) {
        String[] title = {"지급 완료", "Success", "成功", "發放完畢", "发放完毕"};
        String[] message = {"상품이 정상 지급되었습니다.", "The item have been supplied successfully.", "正常に供給されました。", "成功發放商品。", "成功发放商品。"};

        if (game.ggChargeCash(productId, 0) >= 0) {
            showAlert(title[languageIndex], message[languageIndex]);
        } else {
            showRewardError(-1);
        }
    }

    /**
     * Requests only what is missing and reports the outcome through callback, either immediately
     * or later from onRequestPermissionsResult.
     */
    void requestPermissions(final String[] permissions, final PermissionCallback callback) {
        final String[] messages = {"이 기능을 사용하려면 위 권한이 필요합니다.",
                "This function needs permissions above.",
                "この機能は上記のアクセス権限を必要とします。",
                "使用此功能需擁有上述權限。",
                "使用此功能需拥有上述权限。"};

        ArrayList<String> requires = new ArrayList<String>();
        boolean shouldShowRationale = false;
        // Only permissions not yet granted are requested. The rationale toast appears if any of
        // them needs one, which the platform signals after an earlier denial.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    shouldShowRationale = true;
                }

                requires.add(permission);
            }
        }
        // When nothing is left to request, onGranted runs at once on the calling thread and the
        // stored callback is left as it was.
        if (requires.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            if (shouldShowRationale) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyActivity.this, messages[languageIndex], Toast.LENGTH_LONG).show();
                    }
                });
            }

            this.permissionCallback = callback;
            // Uses request code 0, which onRequestPermissionsResult never checks.
            ActivityCompat.requestPermissions(this, requires.toArray(new String[requires.size()]), 0);
        }
    }

    /**
     * onGranted runs only when every result is granted; a single denial calls onDenied instead. An
     * empty grantResults array leaves allGranted true, so onGranted runs. The callback stays
     * stored afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onDenied();
            }
        }
    }


    /**
     * forceUpdate clears the throttle so a query starts now. Otherwise a completed sync makes this
     * a no-op, and while unsynced at most one worker starts every 5 seconds. For example, an
     * unsynced call at device time 1000 ms starts a worker and sets the next slot to 6000; a call
     * at 3000 does nothing, and one at 7000 starts another.
     */
    void syncNtpTime(boolean forceUpdate) {
        if (forceUpdate) {
            nextTimeSyncMillis = 0;

        } else if (timeSynced) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (nextTimeSyncMillis <= currentTimeMillis) {
            NtpSyncTask syncTask = new NtpSyncTask("pool.ntp.org");
            Thread syncThread = new Thread(syncTask);

            // The slot is set before the thread starts, so calls arriving while a query is still
            // running are throttled, except forced ones.
            nextTimeSyncMillis = currentTimeMillis + 5000;

            syncThread.start();
        }
    }

    /**
     * Passes straight through to gameView, so initGameView must have run first.
     */
    public int scaleForHeight(int newHei) {
        DebugLog.debug("~~~~~~~~~~~     cbChangeScale    newHei: " + newHei);

        return gameView.computeSurfaceSize(newHei, true);
    }

    /**
     * Reads the whole named file from mainDir in 1 KB chunks. Returns null when the file is
     * missing or reading fails; an empty file gives an empty array.
     */
    public byte[] readResource(final String filename) {
        DebugLog.debug("~~~~~~~~~~~     cbGetResource : " + filename);

        byte[] result = null;
        File resourceFile = resolveSaveFile(true, filename);
        if (resourceFile.exists()) {
            BufferedInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(resourceFile));
                outputStream = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];
                int len;
                // The loop stops only when read returns -1 at end of stream.
                while ((len = inputStream.read(buf)) >= 0) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.flush();
                result = outputStream.toByteArray();
            } catch (Exception e) {
                DebugLog.error(e.toString() + ", " + e.getMessage() + " GetResource - " + filename);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes into the private files dir with MODE_PRIVATE, which replaces any existing file of
     * that name. A null buf writes nothing, and errors are only logged, so callers cannot detect a
     * failed write.
     */
    public void writeFile(String filename, byte[] buf) {
        if (buf != null) {
            OutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(openFileOutput(filename, Activity.MODE_PRIVATE));
                outputStream.write(buf);
                outputStream.flush();
            } catch (Exception e) {
                DebugLog.error(e.toString() + ", " + e.getMessage() + " WriteFile - " + filename);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Reads a whole file from the private files dir. A missing file returns null, while any other
     * error returns a new four-byte array, so callers get either null or four bytes on failure.
     */
    public byte[] readFile(String filename) {
        byte[] result = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(openFileInput(filename));
            outputStream = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) >= 0) {
                outputStream.write(buf, 0, len);
            }

            outputStream.flush();
            result = outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            DebugLog.error(e.toString() + ", " + e.getMessage() + ", " + filename + "-file not found.");
        } catch (Exception e) {
            DebugLog.error(e.toString() + ", " + e.getMessage() + " ReadFile - " + filename);
            result = new byte[4];
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }


    /**
     * Rotates the slots before writing. The oldest file, save.file.2, is deleted; save.file.1
     * becomes save.file.2; save.file becomes save.file.1; then buf is written to save.file.
     * Working from index 2 down keeps each rename target free. A null buf changes nothing.
     */
    public void writeSaveData(byte[] buf) {
        DebugLog.debug("!!!!!!!!!!!!!!!  cbWriteSaveData start !!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (buf != null) {
            for (int i = 2; i >= 0; --i) {
                if (saveFiles[i].exists()) {
                    if (i == 2) {
                        saveFiles[i].delete();
                    } else {
                        saveFiles[i].renameTo(saveFiles[i + 1]);
                    }
                }
            }

            // This is the same file as saveFiles[0], since both live in the files dir.
            writeFile("save.file", buf);
        }
    }


    /**
     * Needs saveFiles, so it only runs after initGameView has set it. The first pass starts at the
     * first existing non-empty file whose leading byte is not 31, or at index 0 if none qualifies. The
     * second pass loads the first file from there that ggCheckSaveData accepts. If no file is
     * accepted, the game gets null.
     */
    private void readSaveData() {
        DebugLog.debug("!!!!!!!!!!!!!!!  cbReadSaveData start !!!!!!!!!!!!!!!!!!!!!!!!!!!");

        int startFileIndex = 0;
        for (int i = 0; i <= 2; ++i) {
            if (saveFiles[i].exists()) {
                byte[] buf = readFile(saveFiles[i].getName());
                // An existing but empty slot is skipped when choosing where to start.
                if (buf.length == 0) continue;
                DebugLog.debug(" ~~~~~~~~~ cbReadSaveData save ver : " + buf[0]);
                // the first byte holds the save version
                if (buf[0] != 31) {
                    startFileIndex = i;
                    break;
                }
            }
        }

        boolean loaded = false;
        for (int i = startFileIndex; i <= 2; ++i) {
            if (saveFiles[i].exists()) {
                byte[] buf = readFile(saveFiles[i].getName());
                // The second argument is true here, while cloud loads pass false to the same
                // check.
                loaded = game.ggCheckSaveData(buf, true);
                if (loaded) {
                    DebugLog.debug("     ~~~~~~~~~~  cbReadSaveData ..... succeed file : " + saveFiles[i].getName());

                    game.ggLoadData(buf);
                    break;
                }
            }
        }

        if (!loaded) {
            // Passing null lets the game start without any save data.
            game.ggLoadData(null);
        }
    }

    /**
     * Opens the Play Games snapshot picker with the add button on, delete off and at most one
     * snapshot shown. The choice comes back through onActivityResult as REQUEST_CLOUD_SAVE.
     */
    public void openCloudSaveUi() {
        Intent snapshotIntent = Games.Snapshots.getSelectSnapshotIntent(gamesClient.getApiClient(), "Cloud Save", true, false, 1);
        if (snapshotIntent != null) {
            startActivityForResult(snapshotIntent, REQUEST_CLOUD_SAVE);
        }
    }

    /**
     * Uploads the current local save.file into the snapshot named filename, opening it with
     * create-if-missing on. The spinner is shown on the calling thread and dismissed on the UI
     * thread in onPostExecute. When the player is not signed in, nothing is uploaded and no toast
     * appears.
     */
    private void saveToCloud(final String filename) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... args) {
                if (MyActivity.this.isGamesSignedIn()) {
                    // Each Play Games step waits at most 10 seconds, blocking only this worker
                    // thread.
                    Snapshots.OpenSnapshotResult snapshotResult = Games.Snapshots.open(gamesClient.getApiClient(), filename, true).await(10, TimeUnit.SECONDS);
                    Snapshot snapshot = snapshotResult.getSnapshot();
                    byte[] buf = readFile("save.file");
                    DebugLog.debug(" >>>>   cloud save ..... openSnapshotResult - " + snapshot + ", buf : " + (buf != null ? buf.length : "null"));
                    // An upload needs an open snapshot and a local save longer than 5 bytes. A
                    // missing or shorter save, a failed write or a failed commit all end in the
                    // failure toast.
                    if (snapshot != null && buf != null && buf.length > 5 && snapshot.getSnapshotContents().writeBytes(buf)) {
                        new SnapshotMetadataChange.Builder().build();
                        // EMPTY_CHANGE commits the new contents without altering the snapshot's
                        // metadata.
                        Snapshots.CommitSnapshotResult snapshotCommitRet = Games.Snapshots.commitAndClose(gamesClient.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await(10, TimeUnit.SECONDS);
                        if (snapshotCommitRet.getStatus().isSuccess()) {
                            String[] msg = {"클라우드 저장에 성공하였습니다.", "Cloud Save Successful.", "クラウドセーブが完了しました。", "雲端儲存成功。", "云端储存成功。"};
                            // showToast posts to the UI thread, which is why it can be called from
                            // doInBackground.
                            MyActivity.this.showToast(msg[languageIndex]);
                            return null;
                        }
                    }

                    String[] error = {"실패!! 클라우드 저장에 실패하였습니다.", "Cloud Save Failed.", "エラー！クラウドセーブに失敗しました。", "失敗！ 雲端儲存失敗！", "失败！ 云端储存失败！"};
                    MyActivity.this.showToast(error[languageIndex]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dismissLoading(aVoid);
            }

            protected void dismissLoading(Void aVoid) {
                if (MyActivity.this.loadingDialog != null) {
                    MyActivity.this.loadingDialog.dismiss();
                }
            }

        }.execute();
    }

    /**
     * Opens the same picker without the add button, with delete allowed and a display limit of -1.
     * The choice comes back as REQUEST_CLOUD_LOAD.
     */
    public void openCloudLoadUi() {
        Intent snapshotIntent = Games.Snapshots.getSelectSnapshotIntent(gamesClient.getApiClient(), "Cloud Load", false, true, -1);
        if (snapshotIntent != null) {
            startActivityForResult(snapshotIntent, REQUEST_CLOUD_LOAD);
        }
    }


    /**
     * Downloads the named snapshot and lets the game validate and load it, then stores it locally
     * through writeSaveData, which pushes the previous local save to save.file.1. returnCode is 0
     * on success, the Play Games status when the open fails, -10 when the game rejects the data
     * and -1 for a read error. Any non-zero code shows the failure toast.
     */
    private void loadFromCloud(final String filename) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                if (MyActivity.this.isGamesSignedIn()) {
                    // Opens without creating a missing snapshot; any conflict the open reports
                    // goes through resolveSnapshotConflict.
                    Snapshots.OpenSnapshotResult snapshotResult = Games.Snapshots.open(gamesClient.getApiClient(), filename, false, 3).await(10, TimeUnit.SECONDS);
                    snapshotResult = resolveSnapshotConflict(snapshotResult, 0);

                    int returnCode = -1;
                    if (snapshotResult != null) {
                        returnCode = snapshotResult.getStatus().getStatusCode();
                        if (returnCode == 0) {
                            try {
                                Snapshot data = snapshotResult.getSnapshot();
                                byte[] buf = data.getSnapshotContents().readFully();
                                DebugLog.debug(" >>>>   cloud load ..... openSnapshotResult - " + data + ", buf : " + buf.length);
                                if (game.ggCheckSaveData(buf, false)) {
                                    // The game loads the data first; only then is the local copy
                                    // rotated and replaced.
                                    game.ggLoadData(buf);
                                    writeSaveData(buf);
                                } else {
                                    returnCode = -10;
                                }

                            } catch (IOException ignored) {
                                returnCode = -1;
                            }
                        }
                    }

                    if (returnCode != 0) {
                        String[] error = {"실패!!! 로딩에 실패하였습니다!!",
                                "Cloud Load Failed.",
                                "エラー！クラウドロードに失敗しました。",
                                "失敗！雲端加載失敗！",
                                "失败！云端加载失败！"};

                        DebugLog.warning("Error while reading: " + returnCode);

                        MyActivity.this.showToast(error[languageIndex]);

                    } else {
                        String[] msg = {"클라우드 데이터를 로딩하였습니다!!",
                                "Cloud Load Successful.",
                                "クラウドロードが完了しました。",
                                "雲數據加載成功！",
                                "云数据加载成功！"};

                        DebugLog.debug("Cloud Loading success!!");

                        MyActivity.this.showToast(msg[languageIndex]);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dismissLoading(aVoid);
            }

            protected void dismissLoading(Void aVoid) {
                if (MyActivity.this.loadingDialog != null) {
                    MyActivity.this.loadingDialog.dismiss();
                }
            }
        }.execute();
    }


    /**
     * Status 4004 is the case that carries two snapshots. The one whose metadata last-modified
     * timestamp is greater is kept, with ties going to the common one. The method recurses while the status
     * stays 4004, so it makes at most four resolve calls (retryCount 0 to 3). After the last call
     * it returns the still-conflicted result, which the caller reports as a failed load.
     */
    Snapshots.OpenSnapshotResult resolveSnapshotConflict(Snapshots.OpenSnapshotResult openSnapshotResult, int retryCount) {
        int status = openSnapshotResult.getStatus().getStatusCode();
        DebugLog.debug("....openSnapshot status (" + retryCount + "): " + status);
        if (status == 4004) {
            Snapshot common = openSnapshotResult.getSnapshot();
            Snapshot local = openSnapshotResult.getConflictingSnapshot();

            long commonMod = common.getMetadata().getLastModifiedTimestamp();
            long localMod = local.getMetadata().getLastModifiedTimestamp();

            // For example, common modified at 5000 and local at 7000 keeps local; equal stamps
            // keep common.
            Snapshot resolved = commonMod >= localMod ? common : local;
            Snapshots.OpenSnapshotResult conflictResolveRet = Games.Snapshots.resolveConflict(gamesClient.getApiClient(), openSnapshotResult.getConflictId(), resolved).await();

            // The resolve result can itself report another conflict, so it is checked again one
            // level deeper.
            if (retryCount < 3) {
                openSnapshotResult = resolveSnapshotConflict(conflictResolveRet, retryCount + 1);
            } else {
                DebugLog.warning("...........Could not resolve snapshot conflicts");
            }
        }
        return openSnapshotResult;
    }


    /**
     * duration is in milliseconds.
     */
    public void vibrate(int duration) {
        vibrator.vibrate(duration);
    }


    /**
     * Sound numbers map to patchDir files, with a leading zero below 10: 7 becomes "07.snd" and 12
     * becomes "12.snd". The first request for a number starts an asynchronous load, and the sound
     * plays from onLoadComplete; later requests play the cached sample at once. repeatCount is
     * SoundPool's loop count, where 0 plays once and -1 loops.
     */
    public void playSound(final int soundId, final int repeatCount) {
        if (soundIds == null) soundIds = new SparseIntArray();
        int cachedSampleId;
        // Once more than 200 sounds are cached, the whole pool is dropped and rebuilt, which caps
        // memory. This request then reloads from its file.
        if (soundIds.size() > 200) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            soundIds.clear();
            cachedSampleId = -1;
        } else {
            cachedSampleId = soundIds.get(soundId, -1);
        }

        DebugLog.debug("~~~~~~~PlaySound : " + soundId + "  start.........  soundID : " + cachedSampleId);

        if (soundPool == null) {
            // Allows up to 20 simultaneous streams on the music stream, and the listener is
            // attached once per pool.
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    DebugLog.debug("~~~~~~~Sound load complete  soundID : " + sampleId + " ....  status : " + status);
                    // Status 0 means the load succeeded; a failed load never plays.
                    if (status == 0) {
                        int loadedRepeatCount;
                        // Reads under the same lock that is held across load and put below, so the
                        // count is already stored even if the load finishes before put runs.
                        synchronized (soundRepeats) {
                            loadedRepeatCount = soundRepeats.get(sampleId);
                        }
                        soundPool.play(sampleId, 0.8f, 0.8f, 1, loadedRepeatCount, 1f);
                    }
                }
            });
        }

        if (cachedSampleId == -1) {
            File soundFile = resolveSaveFile(false, (soundId < 10 ? "0" : "") + soundId + ".snd");
            // A missing file caches nothing, so the next request for this number checks the file
            // again.
            if (soundFile.exists()) {
                synchronized (soundRepeats) {
                    int loadedSampleId = soundPool.load(soundFile.getPath(), 1);
                    soundIds.put(soundId, loadedSampleId);
                    soundRepeats.put(loadedSampleId, repeatCount);
                }
            }
        } else {
            soundPool.play(cachedSampleId, 0.8f, 0.8f, 1, repeatCount, 1f);

            DebugLog.debug("~~~~~~~Sound exist!!  ...........  soundID : " + cachedSampleId);
        }
    }

    /**
     * Negative numbers are ignored. Otherwise any previous player is released and a new one
     * created, and musicId is updated before the file check. A missing file therefore still
     * silences the old track, and onResume retries it. Files use the same naming as playSound, so
     * 3 becomes "03.snd" in patchDir. The track loops at half volume, and prepare runs
     * synchronously on the calling thread.
     */
    public void playMusic(int musicIdx) {
        if (musicIdx < 0) return;

        DebugLog.debug("~~~~~~~PlayMusic : " + musicIdx + "  start.............");

        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = new MediaPlayer();

        musicId = musicIdx;

        String musicFileName = (musicIdx < 10 ? "0" : "") + musicIdx + ".snd";
        File musicFile = resolveSaveFile(false, musicFileName);
        if (musicFile.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(musicFile);
                musicPlayer.setDataSource(inputStream.getFD());
                musicPlayer.prepare();
                musicPlayer.setVolume(0.5f, 0.5f);
                musicPlayer.setLooping(true);
                musicPlayer.start();
            } catch (Exception e) {
                DebugLog.error(e.toString() + ", " + e.getMessage() + " PlayMusic - " + musicFileName);
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * soundIds is cleared together with the pool, because its sample ids would be meaningless in a
     * new pool. musicId is kept so that onResume can restart the track.
     */
    public void releaseAudio() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (soundIds != null) soundIds.clear();

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * true starts the user-initiated sign-in flow and false signs out; the helper reports sign-in
     * results to onSignInSucceeded and onSignInFailed.
     */
    public void setGamesConnection(boolean enable) {
        if (gamesClient != null) {
            if (enable) {
                gamesClient.beginUserInitiatedSignIn();
            } else {
                gamesClient.signOut();
            }
        }
    }

    public boolean isGamesSignedIn() {
        return gamesClient != null && gamesClient.isSignedIn();
    }

    /**
     * Types 0 to 3 open one leaderboard. Any other type has no id, so the list of all leaderboards
     * opens instead.
     */
    public void showLeaderboard(int leaderboardType) {
        if (isGamesSignedIn()) {
            String playLeaderboardID = getLeaderboardId(leaderboardType);

            if (playLeaderboardID == null) {
                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gamesClient.getApiClient()), REQUEST_LEADERBOARD);
            } else {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gamesClient.getApiClient(), playLeaderboardID), REQUEST_LEADERBOARD);
            }
        }
    }

    /**
     * Uses the same type-to-id mapping as showLeaderboard and does nothing while signed out.
     */
    public void submitScore(int leaderboardType, int score) {
        if (isGamesSignedIn()) {
            Games.Leaderboards.submitScore(gamesClient.getApiClient(), getLeaderboardId(leaderboardType), score);
        }
    }

    /**
     * When signed in, the game receives one ggSendLeaderBoardScore call: the player's raw score
     * cast to int when the status is 0 and a score exists, and 0 otherwise. When signed out,
     * nothing is sent.
     */
    public void fetchLeaderboardScore(int leaderboardType) {
        DebugLog.debug("!!!!!!!!!!!!!!!  cbGetLeaderBoardScore start !!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if (isGamesSignedIn()) {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gamesClient.getApiClient(), getLeaderboardId(leaderboardType), 2, 0)
                    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                            int score = 0;
                            if (loadPlayerScoreResult.getStatus().getStatusCode() == 0 && loadPlayerScoreResult.getScore() != null) {
                                score = (int) loadPlayerScoreResult.getScore().getRawScore();
                            }
                            game.ggSendLeaderBoardScore(score);

                            DebugLog.debug("!!!!!!!!!!!!!!!  cbGetLeaderBoardScore ~~~~ score = " + score);
                        }
                    });
        }
    }

    /**
     * Maps 0 to 3 onto the four leaderboard string resources; any other value gives null.
     */
    private String getLeaderboardId(int leaderboardType) {
        String leaderboardID = null;
        switch (leaderboardType) {
            case 0:
                leaderboardID = getString(R.string.leaderboard_1);
                break;
            case 1:
                leaderboardID = getString(R.string.leaderboard_2);
                break;
            case 2:
                leaderboardID = getString(R.string.leaderboard_3);
                break;
            case 3:
                leaderboardID = getString(R.string.leaderboard_4);
                break;
        }

        return leaderboardID;
    }

    public void showAchievementsUi() {
        if (isGamesSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(gamesClient.getApiClient()), REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Types 0 to 12 map onto achievement resources. Any other type, or a signed-out player, does
     * nothing.
     */
    public void unlockAchievement(int achievementType) {
        if (isGamesSignedIn()) {
            String achivementsID = null;
            switch (achievementType) {
                case 0:
                    achivementsID = getString(R.string.achievement_episode_k);
                    break;
                case 1:
                    achivementsID = getString(R.string.achievement_episode_r);
                    break;
                case 2:
                    achivementsID = getString(R.string.achievement_episode_f);
                    break;
                case 3:
                    achivementsID = getString(R.string.achievement_allclear_3);
                    break;
                case 4:
                    achivementsID = getString(R.string.achievement_subquest_50);
                    break;
                case 5:
                    achivementsID = getString(R.string.achievement_subquest_100);
                    break;
                case 6:
                    achivementsID = getString(R.string.achievement_subquest_150);
                    break;
                case 7:
                    achivementsID = getString(R.string.achievement_recipe_k);
                    break;
                case 8:
                    achivementsID = getString(R.string.achievement_recipe_r);
                    break;
                case 9:
                    achivementsID = getString(R.string.achievement_alljob_k);
                    break;
                case 10:
                    achivementsID = getString(R.string.achievement_alljob_r);
                    break;
                case 11:
                    achivementsID = getString(R.string.achievement_summon_k);
                    break;
                case 12:
                    achivementsID = getString(R.string.achievement_summon_r);
                    break;
            }

            if (achivementsID != null) {
                Games.Achievements.unlock(gamesClient.getApiClient(), achivementsID);
            }
        }
    }

    /**
     * Sends a localized text plus a link through the system chooser, whose title uses the same
     * language.
     */
    public void shareInvite() {
        String[] title = {"친구 초대", "Refer a Friend", "友達招待", "邀請好友", "邀请好友"};
        String[] message = {"[미스틱 가디언]멀티 스토리와 치열한 전투의 손맛을 느낄 수 있는 궁극의 레트로풍 액션 알피지!!",
                "[Mystic Guardian] The ULTIMATE classic RPG with Exciting Storylines and Hack-n-slash Actions!!",
                "[ミスティックガーディアン] スマホで蘇る懐かしいRPGの感動!爽快なアクション感の溢れる究極のクラシックRPG!",
                "[神秘守護者]可體驗豐富劇情和激烈戰鬥的復古格鬥RPG。",
                "[神秘守护者]可体验丰富剧情和激烈战斗的复古格斗RPG。"};

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message[languageIndex] + System.getProperty("line.separator") + "https://link.example/invite");
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, title[languageIndex]));
    }


    /**
     * If no app can handle the URI, startActivity throws ActivityNotFoundException to the caller.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent openBrowser = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(openBrowser);
    }

    /**
     * The subject tag in the mailto query uses the current language.
     */
    public void sendSupportEmail() {
        String[] message = {"[게임문의]", "[INQUIRY]", "[問い合わせ]", "[遊戲諮詢]", "[游戏谘询]"};

        Uri uri = Uri.parse("mailto:help@games.example?subject=" + message[languageIndex]);
        Intent openMailApp = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        startActivity(openMailApp);
    }

    /**
     * Runs billing setup again; initGameView makes the same call.
     */
    public void restorePurchases() {
        billing.setupBilling();
    }

    public void purchase(int index) {
        billing.buyItem(index);
    }

    /**
     * Out-of-range indexes are ignored; the arrays are sized by billing.skus.
     */
    public void setCashItemPosition(int index, int x, int y) {
        if (index < 0 || index >= cashItemX.length) {
            return;
        }

        cashItemX[index] = x;
        cashItemY[index] = y;

        DebugLog.info(" **** **** cbCashItemPos...." +
                        " index:" + index +
                        ", x:" + cashItemX[index] +
                        ", y:" + cashItemY[index]
        );
    }

    /**
     * When enabled, drawType selects the banners: 0 shows only bannerAd, 1 only bannerAdSecondary,
     * and any other value both. Disabling hides both. The changes run on the UI thread, since
     * views may only be changed there.
     */
    public void setBannerVisibility(boolean enabled, final int drawType) {
        if (enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        if (drawType != 1) {
                            bannerAd.setVisibility(View.VISIBLE);
                        } else {
                            bannerAd.setVisibility(View.GONE);
                        }
                    }

                    if (bannerAdSecondary != null) {
                        if (drawType != 0) {
                            bannerAdSecondary.setVisibility(View.VISIBLE);
                        } else {
                            bannerAdSecondary.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.GONE);
                    }

                    if (bannerAdSecondary != null) {
                        bannerAdSecondary.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing until initGameView has created mainLayout. Enabling builds the interstitial
     * only once; its onAdClosed callback requests the next ad. Disabling drops the banners and the
     * interstitial.
     */
    public void setAdsEnabled(boolean enabled) {
        final FrameLayout layout = findViewById(R.id.mainLayout);

        DebugLog.debug("!!!!!!!!!!!!!!!  cbSetAds .... " + (enabled ? "ON" : "OFF"));
        if (layout != null) {
            if (enabled) {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
                        }
                    });
                    loadInterstitial();

                    DebugLog.debug("!!!!!!!!!!!!!!!  cbSetAds .... mInterstitialAd : " + (interstitialAd == null ? "Null" : "Exist"));
                }
            } else {
                // Removing the banners and nulling their fields lasts for the life of this
                // activity; enabling again brings back only the interstitial.
                if (bannerAd != null) {
                    layout.removeView(bannerAd);
                    bannerAd = null;
                }
                if (bannerAdSecondary != null) {
                    layout.removeView(bannerAdSecondary);
                    bannerAdSecondary = null;
                }
                if (interstitialAd != null) {
                    // With the reference gone, loadInterstitial and showInterstitialAd skip the
                    // interstitial.
                    interstitialAd = null;
                }
            }
        }
    }

    /**
     * adNetwork picks the ad network: 0 is AdMob (60% chance) and 1 is
     * Tnk (40%). After a miss the loop tries the other network once. Tnk is only used on a Korean
     * device locale. If both miss, the game gets no callback.
     */
    public void showInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Random rand = new Random();
                // nextInt(100) yields 0 to 99, so values 0 to 59 pick AdMob first.
                int adNetwork = (rand.nextInt(100) < 60 ? 0 : 1);

                for (int trialCount = 0; trialCount < 2; ++trialCount) {
                    switch (adNetwork) {
                        case 0:    // admob
                            // loadAd only starts a request; the check below reads whatever state
                            // the ad is in at that moment.
                            if (interstitialAd != null && !interstitialAd.isLoaded()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                interstitialAd.loadAd(adRequest);
                            }

                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();

                                // The game is told about the show right after show() returns, not
                                // when the ad closes.
                                game.ggSuccessShowPopupAd();
                                return;
                            } else {
                                adNetwork = 1;
                                break;
                            }

                        case 1:    // tnk (korean only)
                            if (getSystemLanguageIndex() == 0) {
                                // ggSuccessShowPopupAd runs only when the Tnk ad loads and is
                                // shown; a failed load ends silently. The method returns right
                                // after this request, so AdMob is not tried as a fallback.
                                TnkSession.prepareInterstitialAd(MyActivity.this, "__tnk_cpc__", new TnkAdListener() {
                                    @Override
                                    public void onClose(int type) {
                                    }

                                    @Override
                                    public void onFailure(int errorCode) {
                                    }

                                    @Override
                                    public void onLoad() {
                                        TnkSession.showInterstitialAd(MyActivity.this);

                                        game.ggSuccessShowPopupAd();
                                    }

                                    @Override
                                    public void onShow() {
                                    }
                                });

                                return;

                            } else {
                                // Falls through to default and ends this pass; on the first trial,
                                // the loop tries AdMob next.
                                adNetwork = 0;
                            }

                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Chooses Unity Ads or AppLovin 50/50 and tries the other once if the first is not ready. The
     * result comes back through the listeners: Unity reports 1 for a completed video and -1 for a
     * skipped one; AppLovin reports 2 when the reward is verified and -1 from its other reward
     * callbacks.
     */
    public void showMovieAd() {
        Random rand = new Random();
        int adNetwork = (rand.nextInt(100) < 50 ? 0 : 1);

        for (int trialCount = 0; trialCount < 2; ++trialCount) {
            switch (adNetwork) {
                case 0:
                    DebugLog.debug(" ....>>>>>>    cbShowMovieAd..... ADS: UNITY_ADS,  ready:" + UnityAds.canShow());
                    // If neither network is ready after both trials, the game gets no callback at
                    // all.
                    if (UnityAds.canShow()) {
                        UnityAds.show();
                        return;
                    } else {
                        adNetwork = 1;
                    }
                    break;

                case 1:
                    DebugLog.debug(" ....>>>>>>    cbShowMovieAd..... ADS: APP_LOVIN,  ready:" + appLovinAds.isAdReadyToDisplay());
                    if (appLovinAds.isAdReadyToDisplay()) {
                        appLovinAds.show(MyActivity.this, appLovinListener, appLovinVideoListener, new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd loadedAnnouncement) {
                            }

                            @Override
                            public void adHidden(AppLovinAd loadedAnnouncement) {
                                // Preloads the next AppLovin ad once this one closes, so
                                // isAdReadyToDisplay can be true on the next call.
                                appLovinAds.preload(null);
                            }
                        });
                        return;
                    } else {
                        adNetwork = 0;
                    }
                    break;

            }
        }
    }

    /**
     * Stored asynchronously by apply under the "SET_ALARM" key of the "preference" file; nothing
     * in this class reads it back.
     */
    public void setAlarmEnabled(boolean enable){
        SharedPreferences prefs = getSharedPreferences("preference", MODE_PRIVATE);
        prefs.edit().putBoolean("SET_ALARM", enable).apply();
    }

    /**
     * Adds the NTP offset once a sync has succeeded; a device clock 2000 ms slow gives an offset
     * of about +2000. Before any sync, or after a failed one, it returns plain device time.
     */
    public long getCurrentTimeMillis() {
        if (timeSynced) {
            return System.currentTimeMillis() + timeOffset;
        } else {
            return System.currentTimeMillis();
        }
    }

    public boolean isTimeSynced() {
        return timeSynced;
    }

    /**
     * This is a non-forced sync, so once a sync has succeeded it does nothing until onResume
     * forces the next one.
     */
    public void refreshTime() {
        syncNtpTime(false);
    }

    /**
     * Codes shorter than 8 characters are dropped without a message, and CouponCheckTask repeats
     * the same length check. The spinner shown here is dismissed by handleCouponResult.
     */
    public void showRedeemCodeDialog() {
        String[] title = {"쿠폰 입력", "Redeem Code", "クーポンコード入力", "輸入兌換碼", "输入兑换码"};
        final EditText input = new EditText(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(title[languageIndex]).setView(input).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String coupon = input.getText().toString();
                if (coupon.length() >= 8) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    new CouponCheckTask().execute(coupon);
                }
            }
        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }


    /**
     * A Korean device locale opens the Tnk offerwall. Other locales first ask for READ_PHONE_STATE
     * and open the Tapjoy offerwall only when it is granted; a denial does nothing.
     */
    public void showAdList(int adType) {
        if (getSystemLanguageIndex() == 0) {            // tnk (korean)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TnkSession.showAdList(MyActivity.this);
                }
            });
        } else {                                        // tapjoy (etc language)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }

                            // The spinner is dismissed whether the request succeeds or fails, and
                            // the content is shown as soon as it is ready.
                            TJPlacement placement = Tapjoy.getPlacement("placement_offerwall_android", new TJPlacementListener() {
                                @Override
                                public void onRequestSuccess(TJPlacement placement) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onRequestFailure(TJPlacement placement, TJError error) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onContentReady(TJPlacement placement) {
                                    placement.showContent();
                                }

                                @Override
                                public void onContentShow(TJPlacement placement) {
                                }

                                @Override
                                public void onContentDismiss(TJPlacement placement) {
                                }

                                @Override
                                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                                }

                                @Override
                                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                                }
                            });
                            placement.setVideoListener(new TJPlacementVideoListener() {
                                @Override
                                public void onVideoStart(TJPlacement placement) {
                                }

                                @Override
                                public void onVideoError(TJPlacement placement, String error) {
                                }

                                @Override
                                public void onVideoComplete(TJPlacement placement) {
                                    DebugLog.debug("Video has completed for: " + placement.getName());
                                    // A completed video triggers the balance check, which spends
                                    // and credits any currency through currencyBalanceListener.
                                    Tapjoy.getCurrencyBalance(currencyBalanceListener);
                                }
                            });
                            placement.requestContent();
                        }
                    });
                }
            });
        }
    }

    /**
     * Must be 0..4, since every localized array in this class is indexed with it.
     */
    public void setLanguageIndex(int langIndex) {
        languageIndex = langIndex;
    }

    public void onInterstitialEvent(int eventStatus) {
    }

    /**
     * Can be called from worker threads; the toast itself is created and shown on the UI thread.
     */
    public void showToast(final String msg) {
        DebugLog.debug("~~~~~~~ShowToast : " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Can be called from worker threads as well. The neutral OK button has no listener, so it only
     * closes the dialog.
     */
    void showAlert(String title, String message) {
        DebugLog.info("Showing alert dialog: " + message);
        final AlertDialog.Builder bld = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bld.show();
            }
        });
    }

    /**
     * Second startup stage: replaces the loading view with the game layout, fills the save slots,
     * loads the save and then sets up billing.
     */
    void initGameView() {
        setContentView(R.layout.activity_main);

        FrameLayout layout = findViewById(R.id.mainLayout);
        gameView = new GameSurfaceView(this);

        // Inserting at index 0 places the game surface underneath the banner views already in the
        // layout.
        layout.addView(gameView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bannerAd = findViewById(R.id.bannerAd);
        bannerAdSecondary = findViewById(R.id.bannerAdSecondary);

        // The slots run newest to oldest, matching the rotation order in writeSaveData.
        saveFiles = new File[3];
        saveFiles[0] = new File(getFilesDir(), "save.file");
        for (int i = 1; i <= 2; ++i) {
            saveFiles[i] = new File(getFilesDir(), "save.file." + i);
        }

        // The save is loaded before billing setup starts.
        readSaveData();

        billing.setupBilling();
    }

    /**
     * The null check sits inside the runnable, because setAdsEnabled(false) may clear the field
     * before the runnable runs.
     */
    private void loadInterstitial() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                if (interstitialAd != null) {
                    interstitialAd.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * Joins key=value pairs with "&", URL-encoding both sides as UTF-8, in the map's iteration
     * order; the LinkedHashMap in checkCoupon keeps insertion order. For example, {coupon: "AB
     * CD"} gives "coupon=AB+CD", and an empty map gives "".
     */
    static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        boolean isFirstKey = true;
        for (String key : params.keySet()) {
            if (isFirstKey) {
                isFirstKey = false;
            } else {
                sb.append("&");
            }

            try {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(params.get(key), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Signs message with HMAC-SHA256 under key, taking both as bytes in the platform default
     * charset, and hex-encodes the 32-byte MAC through HexEncoder. Returns null if creating or
     * initialising the MAC fails.
     */
    static String hmacSha256Hex(String message, String key) {
        String result = null;
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            result = HexEncoder.encode(mac.doFinal(message.getBytes()));

        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }
        return result;
    }

    /**
     * Runs checkCoupon on a worker thread and handleCouponResult on the UI thread. The result is
     * the item id on success, "wrong hash" on a signature mismatch, the server's result text for
     * other outcomes, or null for an error or a too-short code.
     */
    private class CouponCheckTask extends AsyncTask<String, Void, String> { // <param to doInBackground(), param to onProgressUpdate(), result of doInBackground()>
        final String couponUrl = "https://game-api.nanoo.so/v20160401/coupon/check";

        /**
         * Coupon ids that are not SKUs; handleCouponResult credits each with a fixed soulstone
         * amount.
         */
        final String soulstoneCouponId = "free.soulstone.30";
        final String gstarCouponId = "free.gstar";

        @Override
        protected String doInBackground(String... params) // string... 파라미터를 param 이름의 배열로 다룬다.
        {
            return checkCoupon(params);
        }

        @Override
        protected void onPostExecute(String resultCode) {   // doInBackground가 수행되고 난 뒤에 불리는 함수. resultCode는 리턴값.
            handleCouponResult(resultCode);
        }

        protected String checkCoupon(String[] couponParam) {
            String result = null;

            HttpsURLConnection connection = null;
            BufferedWriter postWriter = null;
            BufferedReader receiveReader = null;
            // Applies the same minimum length as showRedeemCodeDialog; a shorter or null code
            // returns null without sending any request.
            if (couponParam[0] != null && couponParam[0].length() >= 8) {
                try {
                    // Insertion order is kept, so the form body lists the fields in exactly this
                    // order.
                    Map<String, String> param = new LinkedHashMap<String, String>(5);
                    param.put("client_id", getString(R.string.nanoo_client_id));
                    param.put("coupon", couponParam[0]);
                    param.put("uuid", deviceId);
                    param.put("nickname", "null");
                    param.put("platform", "Android");

                    // Https 연결
                    connection = (HttpsURLConnection) new URL(couponUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    // 쿠폰 정보 전송
                    postWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
                    String paramStr = buildQueryString(param);

                    DebugLog.debug(">>>>>>>>>>>>   CheckCoupon ..... send ....... address:" + couponUrl + ",  param:" + paramStr);

                    postWriter.write(paramStr);
                    postWriter.flush();
                    // Closing the writer finishes the request body before the response is read.
                    // Closing it again in the finally block has no further effect.
                    postWriter.close();

                    // 서버에서 보내온 데이터 해석
                    receiveReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder data = new StringBuilder();
                    String line;
                    // Lines are concatenated without separators, which the JSON parse does not
                    // need.
                    while ((line = receiveReader.readLine()) != null)
                        data.append(line);

                    DebugLog.debug(" > > > > > > > > >    CheckCoupon...receive..... : " + data.toString());

                    // A reply missing result, item, timestamp or hash makes getString throw; the
                    // exception is caught below and the task returns null.
                    JSONObject response = new JSONObject(data.toString());
                    String mySig = "";
                    // Recomputes the signature over the client id, result, device id, coupon, item
                    // and timestamp, concatenated in that order, keyed with the secret string
                    // resource. Its value must equal the server's hash before result or item is
                    // used.
                    mySig = hmacSha256Hex(
                            new StringBuilder()
                                    .append(getString(R.string.nanoo_client_id))
                                    .append(response.getString("result"))
                                    .append(deviceId)
                                    .append(couponParam[0])
                                    .append(response.getString("item"))
                                    .append(response.getString("timestamp"))
                                    .toString(),
                            getString(R.string.nanoo_secret_key));

                    DebugLog.debug("   > > > > > > > > >    CheckCoupon...   myHash:" + mySig);

                    if (!mySig.equals(response.getString("hash"))) {
                        DebugLog.warning(" > > > > > > > > >    CheckCoupon... different Hash!!!! ~~~ recieve hash: " + response.getString("hash") + ", my hash: " + mySig);
                        result = "wrong hash";
                    } else if (response.getString("result").equals("success")) {
                        result = response.getString("item");
                    } else
                        result = response.getString("result");

                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(e.toString() + ", " + e.getMessage());
                } finally {
                    if (postWriter != null) try {
                        postWriter.close();
                    } catch (IOException ignored) {
                    }
                    if (receiveReader != null) try {
                        receiveReader.close();
                    } catch (IOException ignored) {
                    }
                    if (connection != null) connection.disconnect();
                }
            }

            return result;
        }

        /**
         * Always dismisses the spinner first. A null result shows nothing. A SKU match goes to
         * showPurchaseResult with its index; the soulstone coupon credits 30 with the overwrite
         * flag, and gstarCouponId credits 100. Anything else, including "wrong hash" and server
         * error texts, shows the generic failure.
         */
        protected void handleCouponResult(String resultCode) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (resultCode != null) {
                for (int i = 0; i < billing.skus.length; ++i) {
                    if (resultCode.equals(billing.skus[i])) {
                        showPurchaseResult(i);
                        return;
                    }
                }

                if (resultCode.equals(soulstoneCouponId)) {
                    showCashReward(30, true);
                } else if (resultCode.equals(gstarCouponId)) {
                    showCashReward(100, false);
                } else {
                    showRewardError(0);
                }
            }
        }
    }

    /**
     * onDenied does nothing by default, so callers that only implement onGranted ignore denials.
     */
    abstract class PermissionCallback {
        abstract void onGranted();

        void onDenied() {
        }
    }

    /**
     * Makes one query to host with a 10-second timeout. Success sets timeOffset and then
     * timeSynced. Any failure sets timeSynced to false, so getCurrentTimeMillis falls back to
     * device time even after an earlier successful sync.
     */
    class NtpSyncTask implements Runnable {
        private String host;

        NtpSyncTask(String hostName) {
            host = hostName;
        }

        @Override
        public void run() {
            TimeInfo timeInfo = null;

            NTPUDPClient client = new NTPUDPClient();

            client.setDefaultTimeout(10000);

            try {
                client.open();
                InetAddress address = InetAddress.getByName(host);
                DebugLog.info("    ///////   NTPConnect .... send to server address: " + address.getHostName() + "/" + address.getHostAddress());

                timeInfo = client.getTime(address);
                DebugLog.info("    ///////   NTPConnect .... recieve (from " + address.getHostName() + ") TimeInfo: " + timeInfo.toString());

            } catch (Exception e) {
                DebugLog.error(e.toString() + ", " + e.getMessage());
            }

            if (timeInfo == null) {
                timeSynced = false;
            } else {
                // computeDetails has to run before getOffset, which then returns the offset in
                // milliseconds.
                timeInfo.computeDetails();
                // The offset is written before the volatile flag, so a reader that sees timeSynced
                // true also sees the new offset.
                timeOffset = timeInfo.getOffset();

                timeSynced = true;
            }

            // Runs after the catch, so the client is closed on failure as well.
            client.close();
        }
    }
}
