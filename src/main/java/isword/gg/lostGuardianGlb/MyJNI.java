/*
 * Bridges Java and the gg_lostGuardian native library. Java reaches the game through the native
 * methods: GameSurfaceView starts it with ggStartGame, runs one frame per ggMainProcess call and
 * passes touches through the ggTouch methods. The cb methods hold no logic of their own. Each
 * forwards its arguments to one method of the MyActivity given to the constructor and returns that
 * method's result, if it has one.
 */
package isword.gg.lostGuardianGlb;

import android.graphics.Bitmap;

class MyJNI
{
	/**
	 * Receives every cb call, so it must be set before native code calls any of them.
	 */
	MyActivity activity;

	MyJNI(MyActivity activity)
	{
		super();

		this.activity = activity;
	}

	static
	{
		// Runs once when the class is initialized, before any native method here can be bound; a
		// missing library throws UnsatisfiedLinkError.
		System.loadLibrary("gg_lostGuardian");
	}

	/**
	 * Called from GameSurfaceView's constructor with the fixed surface size.
	 */
	native void ggStartGame(int width, int height, String version, String device);

	native void ggReleaseGame();

	native void ggPauseGame();

	native boolean ggBackPressed();

	/**
	 * GameSurfaceView reads a negative result as no frame; otherwise the low byte is the frame
	 * delay index and the next byte the price overlay command.
	 */
	native int ggMainProcess(Bitmap surface);

	native void ggTouchDown(int id, int x, int y);

	native void ggTouchMove(int id, int x, int y);

	native void ggTouchUp(int id, int x, int y);

	native int ggChargeCash(int item, int price);

	native void ggSuccessShowMovieAd(int price);

	native void ggSuccessShowPopupAd();

	native void ggSendLeaderBoardScore(int score);

	native void ggSendCashItemPrice(String str);

	native boolean ggLoadData(byte[] result);

	native boolean ggCheckSaveData(byte[] data, boolean bCheckUserInfo );

	// ****************************************************************
	// **** callbacks from native code

	int cbChangeScale(int logicalHeight)
	{
		return activity.scaleForHeight(logicalHeight);
	}

	byte[] cbGetResource(String fileName)
	{
		return activity.readResource(fileName);
	}

	byte[] cbReadFile(String fileName)
	{
		return activity.readFile(fileName);
	}

	void cbWriteFile(String fileName, byte[] data)
	{
		activity.writeFile(fileName, data);
	}

	void cbWriteSaveData(byte[] data)
	{
		activity.writeSaveData(data);
	}

	void cbVibrate(int time)
	{
		activity.vibrate(time);
	}

	void cbPlaySound(int id, int repeatCount)
	{
		activity.playSound(id, repeatCount);
	}

	void cbPlayMusic(int id)
	{
		activity.playMusic(id);
	}

	void cbStopAllSound()
	{
		activity.releaseAudio();
	}

	void cbGoogleSignIn(boolean bSignIn)
	{
		activity.setGamesConnection(bSignIn);
	}

	boolean cbIsSignedIn()
	{
		return activity.isGamesSignedIn();
	}

	void cbShowLeaderBoard(int id)
	{
		activity.showLeaderboard(id);
	}

	void cbUpdateLeaderBoard(int id, int score)
	{
		activity.submitScore(id, score);
	}

	void cbGetLeaderBoardScore(int id) 
	{
		activity.fetchLeaderboardScore(id);
	}

	void cbShowAchievement()
	{
		activity.showAchievementsUi();
	}

	void cbUnlockAchievement(int id)
	{
		activity.unlockAchievement(id);
	}

	void cbShareThisApp()
	{
		activity.shareInvite();
	}

	void cbOpenLink(String str)
	{
		activity.openUrl(str);
	}

	void cbSendMailToUs()
	{
		activity.sendSupportEmail();
	}

	void cbCheckIabSetup()
	{
		activity.restorePurchases();
	}

	void cbBuyCash(int id)
	{
		activity.purchase(id);
	}

	void cbCashItemPos(int index, int x, int y)
	{
		activity.setCashItemPosition(index, x, y);
	}

	void cbSetAds(boolean show)
	{
		activity.setAdsEnabled(show);
	}

	void cbShowBannerAD(boolean show, int pos)
	{
		activity.setBannerVisibility(show, pos);
	}

	void cbShowPopupAD()
	{
		activity.showInterstitialAd();
	}

	void cbShowMovieAd()
	{
		activity.showMovieAd();
	}

	void cbSetAlarm(boolean bSet)
	{
		activity.setAlarmEnabled(bSet);
	}

	void cbShowToast(String text)
	{
		activity.showToast(text);
	}

	void cbQuitGame()
	{
		activity.showExitDialog();
	}

	void cbSetLanguage(int language)
	{
		activity.setLanguageIndex(language);
	}

	int cbGetSystemLanguage()
	{
		return activity.getSystemLanguageIndex();
	}

	void cbCloudSave()
	{
		activity.openCloudSaveUi();
	}

	void cbCloudLoad()
	{
		activity.openCloudLoadUi();
	}

	long cbGetTime()
	{
		return activity.getCurrentTimeMillis();
	}

	boolean cbIsTimeSync()
	{ 
		return activity.isTimeSynced(); 
	}

	void cbConnectTime()
	{
		activity.refreshTime();
	}

	void cbCallCouponWnd()
	{
		activity.showRedeemCodeDialog();
	}

	void cbCallOfferWall(int index)
	{
		activity.showAdList(index);
	}

	void cbSetGameSpeed(int activityState)
	{
		activity.onInterstitialEvent(activityState);
	}
}
