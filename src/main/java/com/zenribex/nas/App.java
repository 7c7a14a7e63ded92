/*
 * Application singleton that initializes the app's third-party SDKs in onCreate. It holds session
 * state shared across screens, such as buckets, users, host, device connection and flags.
 * Lifecycle callbacks track which activities are alive and how many are started. Screens fill the
 * state through setters and read it back through getInstance(). exitAppList tears the SDKs down in
 * order and kills the process.
 */
package com.zenribex.nas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mapapi.SDKInitializer;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.PhonePower;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tutk.IOTC.P2PInitTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.xdandroid.hellodaemon.DaemonEnv;

import zenribex.commonlibrary.logger.AndroidLogAdapter;
import zenribex.commonlibrary.logger.DiskLogAdapter;
import zenribex.commonlibrary.logger.FormatStrategy;
import zenribex.commonlibrary.logger.Logger;
import zenribex.commonlibrary.logger.PrettyFormatStrategy;

import java.util.LinkedList;
import java.util.List;

import me.yokeyword.fragmentation.net.NetError;
import me.yokeyword.fragmentation.net.NetProvider;
import me.yokeyword.fragmentation.net.RequestHandler;
import me.yokeyword.fragmentation.net.SApi;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

public class App extends LitePalApplication {

    public static final String APPKEY = "YOUR_FEEDBACK_APP_KEY";
    public static final String AppSecret = "YOUR_FEEDBACK_APP_SECRET";

    public static final String VOICE_APPKEY = "YOUR_IFLYTEK_APP_ID";


	/**
	 * Source for getPublicUid, getClientUid and getClientUserId; null until setBuckets is called.
	 */
	private List<DMBucketInfo> buckets;

    private List<DMUserInfo> users;
	private IDeviceUser deviceUser;
    private String host;

    /**
     * Set true whenever the started-activity count rises from 0, and cleared only through
     * setBackFromBackgroud.
     */
    private boolean backFromBack;
    private boolean supportRecycleBin;

    private UserService userService;
	private DeviceConnect deviceConnect;
	private boolean isExitApp;
    private boolean isGotoOtherPage;
	private List<DMFile> sharedFiles;
    private PhonePower power;

	/**
	 * -1 until setHideSpaceBucket is called, the same value the bucket lookups below return when
	 * nothing is found.
	 */
	private long hideSpaceBucket = -1;

 	private DMTaskSetting taskSetting;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate so classes in secondary dex files can load during SDK
		// initialization.
		MultiDex.install(this);
	}

    @Override
    public void onCreate() {
        super.onCreate();
		// Assigned first because the initializers below and getSortType rely on mInstance.
		mInstance = this;
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true); //Bugly
		//网络请求
		SApi.registerProvider(new NetProvider() {
			@Override
			public Interceptor[] configInterceptors() {
				return new Interceptor[0];
			}

			@Override
			public void configHttps(OkHttpClient.Builder builder) {

			}

			@Override
			public CookieJar configCookie() {
				return null;
			}

			@Override
			public RequestHandler configHandler() {
				return null;
			}

			@Override
			public long configConnectTimeoutMills() {
				return 0;
			}

			@Override
			public long configReadTimeoutMills() {
				return 0;
			}

			@Override
			public boolean configLogEnable() {
				return true;
			}

			@Override
			public boolean handleError(NetError error) {
				return false;
			}
		});

		//logger init
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // Whether to show thread info or not
                .methodCount(2)         // How many method line to show
                .methodOffset(7)        // Hides internal method calls up to offset
                .tag("NAS")   // Global tag for every log
                .build();

        // Each Logger call goes to both adapters: logcat in the pretty format and a disk log.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
		Logger.addLogAdapter(new DiskLogAdapter());
		Logger.d("app init");


		//DMCSDK初始化
		DMCSDK.getInstance().init(getContext());

		//init dmplayer
		AodPlayer.getInstance().init(mInstance);
		// Set after init so the player uses the platform MediaPlayer decoder.
		AodPlayer.getInstance().setDecodeLibMode(AodPlayer.DecodeLibMode.MEDIAPLAYER);

        FileOperationHelper.getInstance().initDownloadFolder();

        //阿里反馈
		FeedbackAPI.init(this, APPKEY, AppSecret);

		//讯飞语音
		SpeechUtility.createUtility(mInstance, "appid=" + VOICE_APPKEY);

		//百度地图
		SDKInitializer.initialize(this);

		//fresco
		Fresco.initialize(this);

		//友盟
		UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);

		// Combined with turning off automatic activity duration tracking below, page statistics
		// are recorded only where screens report them.
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

		//关闭自动统计Activity生命周期
		MobclickAgent.openActivityDurationTrack(false);

		UMConfigure.setLogEnabled(true);

		//腾讯Tbs
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调
				Log.d("app", " onViewInitFinished is " + arg0);
			}
			@Override
			public void onCoreInitFinished() {
			}
		};
		// X5 setup finishes asynchronously; onViewInitFinished reports whether the kernel loaded.
		QbSdk.initX5Environment(getApplicationContext(), cb);

		//注册当前APP的生命周期回调
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Activities stay in this list from creation to destruction so that exitAppList
				// can finish them all.
				activityLinkedList.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Any activity coming to the front clears both exit flags.
				isExitApp = false;
                isGotoOtherPage = false;
				// A count of 0 means nothing was visible, which also holds at first launch, so the
				// first start sets backFromBack too.
				if (activityCount == 0) {
					backFromBack = true;
				}
				activityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				// Pairs with the increment in onActivityStarted, so the count is the number of
				// started, not yet stopped activities.
				activityCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityLinkedList.remove(activity);
			}
		});

		addSharePlatform();

        // Registers FileAutoBackupService with the daemon helper, which exitAppList later stops
        // through stopService.
        DaemonEnv.initialize(this, FileAutoBackupService.class, null);
	}

    private void addSharePlatform() {
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                "http://sns.whalecloud.com");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Starts at 0, so the first onActivityStarted sets backFromBack.
     */
    private int activityCount;

	LinkedList<Activity>activityLinkedList=new LinkedList<>();

	/**
	 * Cleared by exitAppList, after which getInstance returns null.
	 */
	private static App mInstance;

	public static App getInstance(){
		return mInstance;
	}

    public DMSortType getSortType() {

       // setSortType stores the ordinal under "SORT". Here it is read back through
       // DMSortType.valueOf(int), with 0 when nothing was saved.
       return DMSortType.valueOf(PreferenceManager.getDefaultSharedPreferences(mInstance).getInt("SORT", 0));

    }

    public void setSortType(DMSortType sortType) {

        PreferenceManager.getDefaultSharedPreferences(mInstance).edit().putInt("SORT",sortType.ordinal()).apply();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<DMBucketInfo> getBuckets() {
		return buckets;
	}

	public void setBuckets(List<DMBucketInfo> buckets) {
		// Writes through the singleton, which is this same object while mInstance is set.
		getInstance().buckets = buckets;
	}

	/**
	 * Returns the id of the first bucket flagged public, or -1 when buckets is null or none is
	 * public; getClientUid does the reverse.
	 */
	public long getPublicUid(){
		if (buckets!=null){
			for (DMBucketInfo bucket:buckets){
				if (bucket.isPublic()){
					return bucket.getBucketId();
				}
			}
		}
		return -1;
	}

	public long getClientUid(){
		if (buckets!=null){
			for (DMBucketInfo bucket:buckets){
				if (!bucket.isPublic()){
					return bucket.getBucketId();
				}
			}
		}
		return -1;
	}

	/**
	 * Matches the literal user name "itself" and returns that bucket's user id rather than its
	 * bucket id.
	 */
	public long getClientUserId(){
		if (buckets!=null){
			for (DMBucketInfo bucket:buckets){
				if (bucket.getUserName().equals("itself")){
					return bucket.getUserId();
				}
			}
		}
		return -1;
	}

    public long getHideSpaceUid() {
        return hideSpaceBucket;
    }

    public void setHideSpaceBucket(long hideSpaceBucket) {
        this.hideSpaceBucket = hideSpaceBucket;
    }

	public DMTaskSetting getTaskSetting() {
		return taskSetting;
	}

	public void setTaskSetting(DMTaskSetting taskSetting) {
		this.taskSetting = taskSetting;
	}

	public List<DMUserInfo> getUsers(){
		return users;
	}

	public void setUsers(List<DMUserInfo> users){
		this.users = users;
	}

	public boolean backFromBackgroud() {
		return backFromBack;
	}

	public void setBackFromBackgroud(boolean backFromBack) {
		this.backFromBack = backFromBack;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public DeviceConnect getDeviceConnect() {
		return deviceConnect;
	}

	public void setDeviceConnect(DeviceConnect deviceConnect) {
		this.deviceConnect = deviceConnect;
	}

	public boolean isExitApp() {
		return isExitApp;
	}

	public void setExitApp(boolean exitApp) {
		isExitApp = exitApp;
	}

    public boolean isGotoOtherPage() {
        return isGotoOtherPage;
    }

    public void setGotoOtherPage(boolean gotoOtherPage) {
        isGotoOtherPage = gotoOtherPage;
    }

    public List<DMFile> getSharedFiles() {
        return sharedFiles;
    }

    public void setSharedFiles(List<DMFile> sharedFiles) {
        this.sharedFiles = sharedFiles;
    }

    public PhonePower getPower() {
        return power;
    }

    public void setPower(PhonePower power) {
        this.power = power;
    }

    public IDeviceUser getDeviceUser() {
        return deviceUser;
    }

    public void setDeviceUser(IDeviceUser deviceUser) {
        this.deviceUser = deviceUser;
    }

    public boolean isSupportRecycleBin() {
        return supportRecycleBin;
    }

    public void setSupportRecycleBin(boolean supportRecycleBin) {
        this.supportRecycleBin = supportRecycleBin;
    }

    /**
     * The order matters: the exit flag and the backup service stop come first, then every tracked
     * activity is finished. DMCSDK is stopped before it is destroyed, then P2P is uninitialized
     * and the singleton cleared. killProcess comes last, so no code after it runs.
     */
    public void exitAppList() {
			isExitApp = true;
			Logger.d("isExitApp");

			FileAutoBackupService.stopService();
			for (Activity activity : activityLinkedList) {
				activity.finish();
			}
			DMCSDK.getInstance().stop(null);
			DMCSDK.getInstance().destroy();
			P2PInitTask.getInstance().unInit();
			mInstance = null;
			android.os.Process.killProcess(android.os.Process.myPid());
	}

}
