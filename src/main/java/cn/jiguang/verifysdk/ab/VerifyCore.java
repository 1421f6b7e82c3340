/*
 * Initializes the verification SDK once, loads carrier config, and runs two mutually exclusive
 * flows: pre-login and the login-token request. Both flows build an AuthSession with an
 * AuthResult, check preconditions, claim an atomic running flag and start a 2005 timer. Work then
 * goes to the thread pool and is sent by operator name ("CT", "CM", "CU") to the matching auth
 * helper. Result codes reach LoginHandler on a background HandlerThread, which sets the message,
 * encrypts the token on 6000 and posts what 12 to callbackHandler on the main looper. The shared
 * requestType field picks which session success method runs, and subclasses supply the abstract
 * hooks.
 */
package cn.jiguang.verifysdk.ab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.SdkConfig;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.AesEncrypter;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.utils.StringUtil;
import cn.jiguang.verifysdk.utils.VersionInfo;
import cn.jiguang.verifysdk.f.CallbackHolder;
import cn.jiguang.verifysdk.k.PreloadTask;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.authpage.AuthPageListener;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.authpage.ResultListener;
import cn.jiguang.verifysdk.o.AuthConfig;
import cn.jiguang.verifysdk.o.AuthResult;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.ConfigManager;
import cn.jiguang.verifysdk.o.SdkSettings;
import cn.jiguang.verifysdk.p.InitReport;
import cn.jiguang.verifysdk.p.ReportTask;
import cn.jiguang.verifysdk.p.VerifyEnableReport;
import cn.jiguang.verifysdk.q.AuthHelper;
import cn.jiguang.verifysdk.q.AuthHelperManager;
import cn.jiguang.verifysdk.q.CmAuthHelper;
import cn.jiguang.verifysdk.q.CmAuthHelper.CmAuthFactory;
import cn.jiguang.verifysdk.q.CtAuthHelper;
import cn.jiguang.verifysdk.q.CtAuthHelper.CtAuthFactory;
import cn.jiguang.verifysdk.q.CuAuthHelper;
import cn.jiguang.verifysdk.q.CuAuthHelper.CuAuthFactory;
import cn.jiguang.verifysdk.t.InitHelper;
import cn.jiguang.verifysdk.z.LocalDataManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses supply preLogin, prepareLogin, startLoginTask, clearState and the login-done and
 * authorizing hooks; this class holds the shared state and dispatch.
 */
public abstract class VerifyCore
{
	/**
	 * Per-operator app ids, used only to invalidate each helper's cached token before a login
	 * request; setAppId writes the same id to all three.
	 */
	public String cmAppId;
	public String cuAppId;
	public String ctAppId;
	/**
	 * Written as "logintoken_info" by loginAuth and "prelogin_info" by doPreLogin, and read by
	 * both handlers after the fact, so it reflects whichever flow started most recently.
	 */
	public String requestType;
	/**
	 * Stays null until setInstance is called; LoginHandler dereferences getInstance() to post its
	 * reply, so setInstance must run before any result arrives.
	 */
	private static volatile VerifyCore instance;
	//只初始化一次
	public final AtomicBoolean initialized = new AtomicBoolean();
	//预取号状态
	public AtomicBoolean preLoginRunning = new AtomicBoolean(false);
	//获取token状态
	public AtomicBoolean loginRunning = new AtomicBoolean(false);
	/**
	 * Hosts the looper for LoginHandler; getHandler replaces it when it is null or no longer
	 * alive.
	 */
	public HandlerThread handlerThread;

	public Context appContext;
	/**
	 * resetWifi does anything only when this is false, so the default true disables the Wi-Fi
	 * reconnect.
	 */
	private boolean controlWifiSwitch = true;
	//这个是线程池，用于正常的任务分发
	public ExecutorService threadPool = Executors.newFixedThreadPool(5);
	//这个是单线程线程池，专用于预取号
	public ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	//这个线程池是用来做超时的。详情见configPreload
	private ExecutorService  cachedThreadPool = Executors.newCachedThreadPool();

	public static VerifyCore getInstance()
	{
		return instance;
	}

	/**
	 * Holds the config preload result; isReady needs both this and initialized.
	 */
	public final AtomicBoolean initSuccess = new AtomicBoolean();

	/**
	 * Runs on the main thread. LoginHandler posts what 12 with the final code in arg1 for every
	 * code it handles; if requestType is neither known value, case 12 only stores the code.
	 */
	public Handler callbackHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			AuthSession session = (AuthSession) msg.obj;
			switch (msg.what) {
				case 11:
					session.setResultCode(msg.arg1);
					session.onFailure();
					break;
				case 12:
					session.setResultCode(msg.arg1);
					if ("logintoken_info".equals(requestType)) {
						session.onLoginSuccess();
					} else if ("prelogin_info".equals(requestType)) {
						session.onPreLoginSuccess();
					}
					break;
			}
		}
	};


	@SuppressLint({"MissingPermission"})
	private void resetWifi(Context context,int checkEnable) {
		if (!this.controlWifiSwitch && checkEnable != 0) {
			try {
				String brand = android.os.Build.MANUFACTURER;
				String phoneVersion = android.os.Build.VERSION.RELEASE;
				// Only the first character is parsed: "8.1.0" gives 8 and passes, "10" gives 1 and
				// fails the range, and a non-digit throws, which the catch below logs.
				int firstNumber = Integer.parseInt(phoneVersion.substring(0, 1));
				if (brand != null && brand.toLowerCase().equals("oppo") && firstNumber >= 6 && firstNumber <= 9) {
					boolean isMobileDataAllow = SdkSettings.getInstance().isMobileDataAllowed(context);
					boolean mobileDataEnable = ActivityUtil.isMobileDataEnabled(context, true);
					boolean isWifiConnected = ActivityUtil.isWifiNetwork(context);
					JLogger.info("JVerificationInterface", "mobileDataAllow = " + isMobileDataAllow + " mobileDataEnable " + mobileDataEnable + " isWifiConnected " + isWifiConnected);
					if (!isMobileDataAllow && mobileDataEnable && isWifiConnected) {
						WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
						wifiManager.disconnect();
						wifiManager.reconnect();
					}
				}
			} catch (Throwable e) {
				JLogger.warn("JVerificationInterface", "change wifi error:" + e.getMessage());
			}

		}
	}

	/**
	 * Double-checked locking on the volatile field: the first non-null core wins and later calls
	 * are ignored.
	 */
	public static void setInstance(VerifyCore core) {
		if (instance == null) {
			synchronized (VerifyCore.class) {
				if (instance == null) {
					instance = core;
				}
			}
		}
	}

	/**
	 * Invalidates the operator helper's cached token for this core's app id, then requests login
	 * with the channel credentials from the session config. A null helper fails with 2018 and
	 * "Local unsupported <op>"; any other operator name fails with 6001.
	 */
	private void dispatchLoginByOperator(AuthConfig config, AuthSession session) {
		String netOpt = ActivityUtil.getOperatorName(session.context);
		JLogger.debug("JVerificationInterface", "android get net operator=" + netOpt);
		if ("CT".equals(netOpt)) {
			// The CT helper is looked up with the session context, while CM and CU use appContext.
			CtAuthHelper ctLoginHelper = CtAuthHelper.getInstance(session.context);
			if (ctLoginHelper != null) {
				ctLoginHelper.invalidateToken(this.ctAppId);
				ctLoginHelper.requestLogin(this.appContext, config.channelInfo.ctAppId, config.channelInfo.ctAppSecret, session);
			} else {
				session.message = "Local unsupported " + netOpt;
				session.fail(2018);
			}
		} else if ("CM".equals(netOpt)) {
			CmAuthHelper cmLoginHelper = CmAuthHelper.getInstance(this.appContext);
			if (cmLoginHelper != null) {
				cmLoginHelper.invalidateToken(this.cmAppId);
				cmLoginHelper.requestLogin(config.channelInfo.cmAppId, config.channelInfo.cmAppSecret, session);
			} else {
				session.message = "Local unsupported " + netOpt;
				session.fail(2018);
			}
		} else if ("CU".equals(netOpt)) {
			CuAuthHelper cuLoginHelper = CuAuthHelper.getInstance(this.appContext);
			if (cuLoginHelper != null) {
				cuLoginHelper.invalidateToken(this.cuAppId);
				cuLoginHelper.requestAuth(session);
			} else {
				session.message = "Local unsupported " + netOpt;
				session.fail(2018);
			}
		} else {
			session.fail(6001);
		}

	}



	public static void registerPreloadListener(ConfigManager.ConfigListener listener) {
		ConfigManager.registerListener(listener);
	}

	/**
	 * Each register method only forwards to a static setter on the helper class or ConfigManager;
	 * nothing is stored here.
	 */
	public static void registerCmFactory(CmAuthFactory factory) {
		CmAuthHelper.setFactory(factory);
	}

	public static void registerCtFactory(CtAuthFactory factory) {
		CtAuthHelper.setFactory(factory);
	}

	public static void registerCuFactory(CuAuthFactory factory) {
		CuAuthHelper.setFactory(factory);
	}

	/**
	 * Sets both the JCore debug flag and the SDK's own SdkConfig.debug.
	 */
	public static void setDebugMode(boolean debug) {
		JCoreInterface.setDebugMode(debug);
		SdkConfig.debug = debug;
	}








	/**
	 * Reports the config load through the listener. While refreshing, it reports 8000 at once and
	 * then runs the task. Otherwise it runs the task on the pool and waits for it on a cached
	 * thread: true gives 8000, false gives 8004, a timeout gives 8005. Interruption or a task
	 * exception leaves 8004 with result false.
	 */
	private void configPreload(final Context context,final int timeout,final ResultListener<Boolean> listener) {
		final FutureTask<Boolean> task = ConfigManager.getInstance().loadConfig(context);
		// On the refreshing branch the listener gets 8000 right away, before the task has run. That
		// branch is taken only while a config is held (see ConfigManager.isRefreshing), so the config
		// read right after is there.
		if (ConfigManager.getInstance().isRefreshing()) {
			listener.onResult(8000,true);
			// The wifi check reads the config already held, not the one being loaded.
			executeTask(task);
			AuthConfig config = ConfigManager.getInstance().getAuthConfig();
			resetWifi(context,config.checkEnable);
		} else {
			executeTask(task);
			//在缓存线程中等待配置加载结果，超时返回8005
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					boolean result = false;
					int resultCode = 8004;
					try {
						// With timeout 10000, a load that returns true after 3 s yields 8000; one
						// still running at 10 s yields 8005 with result false.
						result = task.get(timeout, TimeUnit.MILLISECONDS);
						if (result) {
							resultCode = 8000;
						} else {
							resultCode = 8004;
						}
						AuthConfig config = ConfigManager.getInstance().getAuthConfig();
						// The config can be null after a failed load, so the wifi reset is skipped
						// then.
						if (config != null) {
							resetWifi(context, config.checkEnable);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (TimeoutException e) {
						resultCode = 8005;
						JLogger.error("JVerificationInterface","[configPreload] TimeoutException.");
					}
					if(listener!=null){listener.onResult(resultCode, result);}
				}
			});
		}
	}

	/*
	* 检查主进程
	* */
	synchronized private void checkMainProcess(Context context,ResultListener<Void> listener) {
		// Calls the listener synchronously with 0 only when the process name equals the package
		// name; in any other process, or if either name is null, it returns and the listener never
		// runs.
		String processName = ActivityUtil.getCurrentProcessName(context);
		String packageName = context.getPackageName();
		if (processName == null|| packageName == null) {
			JLogger.debug("JVerificationInterface", "need not do this in other process :" + processName);
			return;
		}
		if (!context.getPackageName().equals(processName)) {
			JLogger.debug("JVerificationInterface", "need not do this in other process :" + processName);
		} else {
			listener.onResult(0,null);
		}
	}

	synchronized private void checkAppKey(Context context) {
		// A stored key that is empty, the literal "null", or differs from the current key ignoring
		// case gets the key replaced and all local data cleared.
		String registeredAppKey = SdkSettings.getInstance().getStoredAppKey(context);
		String currentAppKey = JCoreInterface.getAppKey();
		if (StringUtil.isEmpty(registeredAppKey) || "null".equals(registeredAppKey) || !registeredAppKey.equalsIgnoreCase(currentAppKey)) {
			JLogger.info("JVerificationInterface", "We found the appKey is changed, will re-register");
			SdkSettings.getInstance().clearAppKey(context);
			SdkSettings.getInstance().saveAppKey(context, currentAppKey);
			LocalDataManager.clear(context);
		}
	}

	/**
	 * Values in 1..30000 pass through; anything else becomes 10000, e.g. 0 -> 10000, 30000 ->
	 * 30000, 30001 -> 10000, -5 -> 10000.
	 */
	protected int normalizeTimeout(final int originTimeout) {
		int timeout = originTimeout;
		if (originTimeout <= 0 || originTimeout > 30000) {
			timeout = 10000;
		}
		return timeout;
	}

	public abstract void preLogin(Context context, int timeOut, CallbackHolder listener);
	public abstract void setTimeoutMillis(long timeOut);

	/**
	 * A localInit failure answers 8004 "init failed." synchronously. Otherwise, only in the main
	 * process, the config preload runs and its code is reported and delivered. In another process
	 * the listener is never called.
	 */
	public void initWithTimeout(final Context context,int timeOut, final ResultListener<String> listener) {
		// 日志上报.
		final InitReport report = new InitReport(System.currentTimeMillis() / 1000L);
		// 开始启动到结束.
		report.start();
		if(!localInit(context)){
			if(listener!=null){listener.onResult(8004,"init failed.");}
			return;
		}
		final int timeout = normalizeTimeout(timeOut);
		checkMainProcess(appContext,new ResultListener<Void>() {
			@Override
			public void onResult(int resultCode, Void data) {
				configPreload(context,timeout,new ResultListener<Boolean>() {
					@Override
					public void onResult(int resultCode, Boolean data) {
						// initSuccess takes the preload result even when initialized is false, and
						// 8000 is forced only when both flags are true.
						initSuccess.set(data);
						String finalResult = "init failed.";
						if(initialized.get()&&initSuccess.get()){
							resultCode = 8000;
							finalResult = "init success";
						}else if(resultCode==8005){
							finalResult = "init timeout";
						}
						report.setCode(resultCode);
						report.finish();
						report.report(context);
						if(listener!=null){listener.onResult(resultCode,finalResult);}
					}
				});
			}
		});
	}

	/**
	 * Uses a 10000 ms config timeout.
	 */
	public void init(Context context,ResultListener<String> listener) {
		initWithTimeout(context,10000,listener);
	}







	/**
	 * Rejects with 7002 while a pre-login runs and 6004 while another login runs, reporting each
	 * rejection. Otherwise it sets requestType, the auto-dismiss flag, page listener, callback and
	 * a 2005 timer, then dispatches on the pool only if startLoginTask returns true. Throwables
	 * are only logged, so the listener then gets no result.
	 */
	public void loginAuth(Context context, LoginSettings config, CallbackHolder listener) {

		try {
			int originTimeout = config.getTimeout();
			boolean autoDismiss = config.isAutoDismiss();
			CallbackHolder<AuthPageListener> pageListener = new CallbackHolder<>(config.getListener(), CallbackHolder.CallbackType.AUTHPAGEEVENTLISTENER);
			final int timeout = normalizeTimeout(originTimeout);
			AuthSession session = new AuthSession(context, getHandler(), AuthSession.SessionType.LoginAuth, System.currentTimeMillis() / 1000L, timeout);
			session.result = new AuthResult(session.startTime, session.sessionType, session.timeout, session.handler);
			if (this.checkLoginPrecondition(context, listener, session.result) && this.prepareLogin(listener, session.result)) {
				if (this.preLoginRunning.get()) {
					session.result.code = 7002;
					session.result.message = "preLogin requesting, please try again later";
					listener.deliver(session.result.code, session.result.message);
					session.result.report(context);
					return;
				}
				// getAndSet claims the flag atomically: of two concurrent calls only the one that
				// reads false proceeds, and the other gets 6004.
				if (this.loginRunning.getAndSet(true)) {
					session.result.code = 6004;
					session.result.message = "authorization requesting, please try again later";
					listener.deliver(session.result.code, session.result.message);
					session.result.report(context);
					return;
				}
				this.requestType = "logintoken_info";
				session.autoFinish = autoDismiss;
				JLogger.debug("JVerificationInterface", "loginAuth verifyCall:" + session);
				this.setAuthPageListener(pageListener.get());
				session.setCallback(new AuthResultCallback() {
					@Override
					public void onResult(int result, String token, String operator) {
						// loginRunning is cleared only if isAuthorizing() is false, so while the
						// subclass still reports authorizing, new login requests keep getting
						// 6004.
						onLoginDone(false);
						JLogger.debug("JVerificationInterface", "loginAuth verifyCall done:" + String.valueOf(session));
						if (!VerifyCore.this.isAuthorizing()) {
							VerifyCore.this.loginRunning.set(false);
						}

						listener.deliver(result, token, operator);
					}
				});
				// Code 2005 maps to "request timeout" in LoginHandler, which drops any
				// still-queued 2005 for the session once it handles a result.
				session.startTimer(2005, timeout);
				this.threadPool.execute(new Runnable() {
					public void run() {
						if (VerifyCore.this.startLoginTask(session)) {
							VerifyCore.this.dispatchLoginByOperator(session.config, session);
						}

					}
				});
			}
		} catch (Throwable e) {
			JLogger.debug("JVerificationInterface", "loginAuth error:" + e);
		}

	}

	protected abstract void setAuthPageListener(AuthPageListener listener);

	/**
	 * Shares the five-thread pool with login dispatch and config loading.
	 */
	public void executeTask(Runnable task) {
		threadPool.execute(task);
	}


	public void setAppId(String appId) {
		this.ctAppId = appId;
		this.cuAppId = appId;
		this.cmAppId = appId;
	}

	public void setAppIds(String cmAppId, String cuAppId, String ctAppId) {
		this.cmAppId = cmAppId;
		this.cuAppId = cuAppId;
		this.ctAppId = ctAppId;
	}

	public abstract void fetchPhoneInfo(boolean allowProxy,ResultListener<String> listener);

	/**
	 * Returns true at once once initialized. The main-process tasks run synchronously here before
	 * loadChannels, so they run even if the channels fail to load. They also run again on a later
	 * call, because initialized is set only after the channels load.
	 */
	public boolean localInit(Context context) {
		if (this.initialized.get()) {
			return true;
		} else if (context == null) {
			return false;
		} else {
			JLogger.info("JVerificationInterface", "JVerificationInterface localInit...version:" + VersionInfo.version + " ,buildId:" + (VersionInfo.buildPrefix + VersionInfo.buildSuffix));
			this.appContext = context.getApplicationContext();
			if (!JCoreInterface.init(this.appContext, true)) {
				JLogger.error("JVerificationInterface", "localInit failed, please check integration");
				return false;
			} else {
				InitHelper.getInstance().init(this.appContext);
				this.checkMainProcess(this.appContext, new ResultListener<Void>() {
					@Override
					public void onResult(int resultCode, Void data) {
						// Preload task, local data init, app key check, state clearing and a
						// startup report run only in the main process.
						threadPool.execute(new PreloadTask().build());
						LocalDataManager.init(VerifyCore.this.appContext);
						VerifyCore.this.checkAppKey(VerifyCore.this.appContext);
						VerifyCore.this.clearState(appContext);
						(new ReportTask(System.currentTimeMillis() / 1000L, 0, 1)).report(VerifyCore.this.appContext);
					}
				});
				boolean auth = AuthHelperManager.loadChannels(this.appContext);
				if (!auth) {
					JLogger.info("JVerificationInterface", "localInit sdk failed: aut localInit failed");
					return false;
				} else {
					JLogger.info("JVerificationInterface", "localInit sdk result:aut=" + auth);
					this.initialized.set(true);
					JLogger.info("JVerificationInterface", "localInit sdk done");
					JCoreInterface.register(this.appContext);
					return true;
				}
			}
		}
	}

	/**
	 * 检查初始化状态与网络是否可用
	 */
	public boolean checkLoginPrecondition(Context context, final CallbackHolder listener, AuthResult result) {
		// Checks in order: null context, not initialized, localInit failure (each 2002 "sdk init
		// failed"), then no network (2003). A failure finishes and reports the result when context
		// and result are non-null and delivers the code; when every check passes it returns true
		// without calling back.
		int code = 2002;
		String message = "";
		boolean finish = true;
		if (context == null) {
			message = "sdk init failed";
			finish = false;
		} else if (!this.initialized.get()) {
			message = "sdk init failed";
			finish = false;
		} else if (!this.localInit(context)) {
			message = "sdk init failed";
			finish = false;
		} else if (!ActivityUtil.isNetworkConnected(context)) {
			code = 2003;
			message = "network not reachable";
			finish = false;
		} else {
			code = 0;
		}

		if (!finish) {
			if (context != null && result != null) {
				result.code = code;
				result.message = message;
				result.finish();
				result.report(context);
			}

			if (listener != null) {
				listener.deliver(code, message);
			}
		}

		return finish;
	}

	/**
	 * A null context returns false and sends no report. A missing SIM, airplane mode or mobile
	 * data off gives false. A known operator with a nonzero network type stays true only if it
	 * meets its minimum type: CM at least 2, CU at least 3, CT at least 4. A null operator or type
	 * 0 leaves it true.
	 */
	public boolean checkVerifyEnable(Context context, boolean isReport) {
		boolean result = false;
		VerifyEnableReport enableReport = new VerifyEnableReport(System.currentTimeMillis() / 1000L);
		if (context == null) {
			JLogger.error("JVerificationInterface", "[checkVerifyEnable] - context is null!");
		} else {
			result = true;
			boolean hasSimCard = ActivityUtil.hasSimCard(context);
			boolean isAirplaneModeOn = ActivityUtil.isAirplaneModeOn(context);
			boolean mobileEnable = ActivityUtil.isMobileDataEnabled(context, false);
			int networkType = ActivityUtil.getNetworkType2(context);
			if (hasSimCard && !isAirplaneModeOn && mobileEnable) {
				String netOperator = ActivityUtil.getOperatorName(context);
				if (netOperator != null && networkType != 0) {
					JLogger.debug("JVerificationInterface", "check netOperator is :" + netOperator + ",  network type :" + networkType);
					// Example: CU with type 2 fails every clause's escape, so the result becomes
					// false; CM with type 2 makes the first clause false and keeps true.
					if ((!netOperator.equals("CM") || networkType < 2) && (!netOperator.equals("CU") || networkType < 3) && (!netOperator.equals("CT") || networkType < 4)) {
						result = false;
					}
				}
			} else {
				result = false;
				JLogger.info("JVerificationInterface", "has sim card = " + hasSimCard + " air mode = " + isAirplaneModeOn + " mobile network enable " + mobileEnable);
			}

			enableReport.setMobileEnabled(mobileEnable);
			enableReport.setWifiConnected(ActivityUtil.isWifiNetwork(context));
			enableReport.setNetworkType(networkType);
			enableReport.setResult(result);
			// The report is always filled but only sent when isReport is true.
			if (isReport) {
				enableReport.report(context);
			}
		}

		return result;
	}

	public abstract boolean prepareLogin(final CallbackHolder listener, AuthResult authResult);
	protected abstract boolean startLoginTask(AuthSession session);
	/**
	 * Does nothing before initialization; each operator helper is released only if getInstance
	 * returns one.
	 */
	public void releaseResources() {
		if (this.initialized.get()) {
			AuthHelper helper = CmAuthHelper.getInstance(this.appContext);
			if (helper != null) {
				helper.release();
			}

			helper = CuAuthHelper.getInstance(this.appContext);
			if (helper != null) {
				helper.release();
			}

			CtAuthHelper ctHelper = CtAuthHelper.getInstance(this.appContext);
			if (ctHelper != null) {
				ctHelper.release();
			}
		}

	}
	public abstract void clearState(Context context);

	/**
	 * Mirrors loginAuth with the order of checks reversed: 6004 first if a login runs, then 7002
	 * via getAndSet if another pre-login runs. Unlike loginAuth it calls result.begin() before the
	 * checks, and its callback always clears preLoginRunning and passes session.extra on.
	 */
	public void doPreLogin(final Context context, int originTimeout, final CallbackHolder listener) {
		try {
			final int timeout = normalizeTimeout(originTimeout);
			final AuthSession session = new AuthSession(context, this.getHandler(), AuthSession.SessionType.PreLogin, System.currentTimeMillis() / 1000L, timeout);
			session.result = new AuthResult(session.startTime, session.sessionType, session.timeout, session.handler);
			session.result.begin();
			if (this.checkLoginPrecondition(context, listener, session.result) && this.prepareLogin(listener, session.result)) {
				if (this.loginRunning.get()) {
					session.result.code = 6004;
					session.result.message = "authorization requesting, please try again later";
					listener.deliver(session.result.code, session.result.message);
					session.result.report(context);
					return;
				}

				if (this.preLoginRunning.getAndSet(true)) {
					session.result.code = 7002;
					session.result.message = "preLogin requesting, please try again later";
					listener.deliver(session.result.code, session.result.message);
					session.result.report(context);
					return;
				}

				requestType = "prelogin_info";
				session.setCallback(new AuthResultCallback() {
					@Override
					public void onResult(int result, String token, String operator) {
						JLogger.debug("JVerificationInterface", "preLogin verifyCall done:" + String.valueOf(session));
						preLoginRunning.set(false);
						listener.deliver(result, token, operator, session.extra);
					}
				});
				JLogger.debug("JVerificationInterface", "preLogin verifyCall:" + session);
				session.startTimer(2005, timeout);
				this.threadPool.execute(new Runnable() {
					public void run() {
						// The single-thread executor runs pre-logins one at a time; this pool
						// thread only waits on it for up to timeout.
						FutureTask<Boolean> task = new FutureTask<>(new VerifyCore.PreLoginCallable(session));
						VerifyCore.this.singleThreadExecutor.execute(task);
						try {
							task.get(timeout, TimeUnit.MILLISECONDS);
						} catch (TimeoutException timeoutException) {
							// cancel(true) interrupts the callable if it is still running; nothing
							// is reported from this branch.
							task.cancel(true);
						} catch (Throwable e) {
							// Any other failure from the wait, such as a task exception or
							// interruption, fails the session with 7001.
							session.fail(7001);
						}

					}
				});
			}
		} catch (Throwable e) {
			JLogger.warn("JVerificationInterface", "preLogin unknown error :", e);
		}

	}

	public void setMobileDataSwitch(boolean enabled) {
		// Has effect only after localInit has set appContext, and only reaches the CM helper,
		// through its setDebugMode.
		if (this.appContext != null) {
			CmAuthHelper helper = CmAuthHelper.getInstance(this.appContext);
			if (helper != null) {
				helper.setDebugMode(enabled);
			}
		}

	}

	public void setControlWifiSwitch(boolean flag) {
		JLogger.debug("JVerificationInterface", "setControlWifiSwitch:" + flag);
		this.controlWifiSwitch = flag;
	}

	/**
	 * True only after both localInit and a successful config preload.
	 */
	public boolean isReady() {
		return this.initialized.get() && this.initSuccess.get();
	}

	public Handler getHandler() {
		// Rebuilds the handler whenever the thread is missing or dead, starting a new thread
		// first. getLooper() returns null if the thread is not alive, so the main looper is the
		// fallback.
		if (this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive()) {
			if (this.handlerThread == null || !this.handlerThread.isAlive()) {
				this.handlerThread = new VerifyHandlerThread("VERIFY_HANDLE");
				this.handlerThread.start();
			}

			Looper looper = this.handlerThread.getLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}

			this.handler = new LoginHandler(looper);
		}

		return this.handler;
	}

	/**
	 * Runs on singleThreadExecutor. It returns false when the config check fails, the session is
	 * null, or the config lacks "logintoken_info" (failing with 4033). Otherwise it dispatches by
	 * operator and returns true, and any Throwable is logged and gives false.
	 */
	private class PreLoginCallable implements Callable {
		private AuthSession session;

		public PreLoginCallable(AuthSession session) {
			this.session = session;
		}

		public Boolean runPreLogin() {
			try {
				if (!ConfigManager.getInstance().checkSession(true, "logintoken_info", this.session)) {
					return false;
				}

				if (this.session == null) {
					return false;
				}

				if (!this.session.config.isSupported("logintoken_info")) {
					this.session.message = "appkey is not support login";
					this.session.fail(4033);
					return false;
				}

				String netOperator = ActivityUtil.getOperatorName(this.session.context);
				JLogger.debug("JVerificationInterface", "android get net operator=" + netOperator);
				VerifyCore.this.callPreLogin(netOperator, this.session);
				return true;
			} catch (Throwable e) {
				JLogger.info("JVerificationInterface", "run PreLoginTaskCallable error:", e);
				return false;
			}
		}

		@Override
		public Object call() throws Exception {
			return this.runPreLogin();
		}
	}

	/**
	 * Cached LoginHandler, created and replaced only by getHandler.
	 */
	private Handler handler;

	/**
	 * A null config fails with 2006. A known operator with a helper starts preGetPhoneInfo and
	 * returns; an unknown operator fails with 7001.
	 */
	private void callPreLogin(String netOpt, AuthSession session) {
		JLogger.debug("JVerificationInterface", "callPreLogin  ,operator is :" + netOpt);
		AuthConfig config = session.config;
		if (config == null) {
			session.fail(2006);
		} else {
			if ("CT".equals(netOpt)) {
				CtAuthHelper ctHelper = CtAuthHelper.getInstance(session.context);
				if (ctHelper != null) {
					ctHelper.preGetPhoneInfo(this.appContext, config.channelInfo.ctAppId, config.channelInfo.ctAppSecret, session, null);
					return;
				}
			} else if ("CM".equals(netOpt)) {
				CmAuthHelper cmHelper = CmAuthHelper.getInstance(this.appContext);
				if (cmHelper != null) {
					cmHelper.preGetPhoneInfo(true, config.channelInfo.cmAppId, config.channelInfo.cmAppSecret, session, null);

					return;
				}
			} else if ("CU".equals(netOpt)) {
				CuAuthHelper cuHelper = CuAuthHelper.getInstance(this.appContext);
				if (cuHelper != null) {
					cuHelper.preGetPhoneInfo(null, session, null);
					return;
				}
			} else {
				session.fail(7001);
				return;
			}
			// Reached only when the operator matched but its helper is null.
			session.message = "Local unsupported " + netOpt;
			session.fail(2018);
		}
	}

	protected abstract void onLoginDone(boolean succ);

	/**
	 * While this returns true, login completion leaves loginRunning set.
	 */
	protected abstract boolean isAuthorizing();

	/**
	 * Runs on the VERIFY_HANDLE looper, or the main looper as fallback, and ignores sessions
	 * already done. It maps each code to a message and forwards the final code to callbackHandler.
	 */
	public class LoginHandler extends Handler {
		LoginHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			JLogger.debug("JVerificationInterface", "login handler got msg:" + msg.what);
			AuthSession session = (AuthSession) msg.obj;
			if (session.done) {
				JLogger.debug("JVerificationInterface", "alreadyDone Login not send:" + msg.what);
			} else {
				session.result.code = msg.what;
				int ret = msg.what;
				boolean encryptFailed = false;
				// Every branch leaves session.result.code equal to msg.what; only the 6000 branch
				// can override it, with 2014 when the token cannot be encrypted.
				switch (msg.what) {
					// Builds a JSON payload around the raw token in session.message and encrypts
					// it with a key derived from the app key; on success session.message becomes
					// the ciphertext. An empty app key or any exception while building or
					// encrypting leaves it empty, giving 2014.
					case 6000:
						SdkSettings.getInstance().setLoginFlag(appContext, true);
						String appkey = JCoreInterface.getAppKey();
						long uid = JCoreInterface.getUid();
						String encryptContent;
						if (!TextUtils.isEmpty(appkey)) {
							try {
								JSONObject dataJson = new JSONObject();
								dataJson.put("version", 4);
								dataJson.put("uid", uid);
								dataJson.put("token", session.message);
								dataJson.put("carrier", session.result.carrier);
								dataJson.put("gwAuth", session.gwAuth);
								dataJson.put("platform", "a");
								dataJson.put("time", System.currentTimeMillis() / 1000L);
								dataJson.put("type", "login");
								dataJson.put("sdk_ver", VersionInfo.version);

								String si = AuthUtil.getSubscriberId(appContext, "");
								if (!"".equals(si)) {
									// Only characters 8..24 of the hash, 16 in all, go into the
									// payload; an empty identifier stays "".
									si = StringUtil.hash(si).substring(8, 24);
								}

								dataJson.put("si", si);
								String ci = AuthUtil.getSimSerialNumber(appContext, "");
								if (!"".equals(ci)) {
									ci = StringUtil.hash(ci).substring(8, 24);
								}
								dataJson.put("ci", ci);


								String tpCode = session.extra;
								int tpInt = 0;
								try {
									if (!TextUtils.isEmpty(tpCode)) {
										// Asterisks are stripped, then the number is shifted left
										// by 2, e.g. "**12" -> 12 -> 48. Unparsable text leaves 0.
										tpInt = Integer.parseInt(tpCode.replaceAll("\\*", "").trim()) << 2;
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								dataJson.put("tp", tpInt);


								String deviceId = JCoreInterface.getDeviceId(appContext);
								dataJson.put("di", deviceId == null ? "" : deviceId);
								dataJson.put("sm", ActivityUtil.getSimState(appContext, ""));
								dataJson.put("sd", AuthUtil.getSimOperator(appContext, ""));
								JLogger.debug("JVerificationInterface", "code_login_succeed dataJson prepared");
								// The key is the 16 characters at index 8..24 of the app key's
								// hash.
								String key = StringUtil.hash(appkey).substring(8, 24);
								encryptContent = AesEncrypter.encrypt(dataJson.toString(), key);
							} catch (Throwable e) {
								JLogger.debug("JVerificationInterface", "token encrypt error:" + e.getMessage());
								encryptContent = "";
							}
						} else {
							JLogger.debug("JVerificationInterface", "token not encrypted , appKey is:  " + appkey + " , uid is :  " + uid);
							encryptContent = "";
						}

						if (!TextUtils.isEmpty(encryptContent)) {
							session.message = encryptContent;
						} else {
							session.result.code = 2014;
							session.result.message = "internal error while requesting token";
							encryptFailed = true;
						}
						break;
					// For pre-login the forwarded code becomes 7001, while session.result.code
					// stays 6001.
					case 6001:
						if ("logintoken_info".equals(requestType)) {
							ret = 6001;
							session.message = "fetch loginToken failed";
						} else if ("prelogin_info".equals(requestType)) {
							ret = 7001;
							session.message = "preLogin failed";
						}

						break;
					case 6002:
						session.message = "fetch loginToken canceled";
						break;
					case 6005:
						session.message = "login failed.Should invoke preLogin before loginAuth.";
						break;
					case 6006:
						session.message = "prelogin scrip expired.";
						break;
					case 7000:
						SdkSettings.getInstance().setLoginFlag(appContext, true);
						session.message = "preLogin success";
						break;
					case 7001:
						session.message = "preLogin failed";
						break;
					case 2005:
						session.message = "request timeout";
						break;
					case 2006:
						session.message = "fetch config failed";
						break;
					case 2016:
						session.message = "network type not supported";
						break;
					case 2017:
						session.message = "carrier config invalid.";
						// The config reload runs on the pool with no listener; this result is
						// still delivered as 2017.
						executeTask(new Runnable() {
							public void run() {
								ConfigManager.getInstance().reloadConfig(appContext, null);
							}
						});
				}

				// Drops a still-queued 2005 timeout message carrying this session, so the timer
				// doesn't produce a second result after this one.
				removeMessages(2005, session);
				session.complete();
				Message reply = VerifyCore.getInstance().callbackHandler.obtainMessage();
				reply.what = 12;
				reply.obj = session;
				// arg1 is 2014 when encryption failed; otherwise it is ret, which differs from
				// msg.what only for a pre-login 6001 (-> 7001).
				if (encryptFailed) {
					reply.arg1 = 2014;
				} else {
					reply.arg1 = ret;
				}

				VerifyCore.getInstance().callbackHandler.sendMessage(reply);
			}
		}
	}

	/**
	 * Catches anything thrown out of the looper, so a failing handler ends this thread with a log
	 * instead of an uncaught exception; getHandler then sees the dead thread and starts a new one.
	 */
	public static class VerifyHandlerThread extends HandlerThread {
		public VerifyHandlerThread(String name) {
			super(name);
		}

		public void run() {
			try {
				super.run();
			} catch (Throwable e) {
				JLogger.warn("JVerificationInterface", "handler thread run e:" + e);
			}

		}
	}
}
