package cn.jiguang.verifysdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the SMS requests share once the SDK is initialised: the thread they run on and the record
 * of when each number was last sent a code (kept in SharedPreferences, so a restart does not
 * shorten the interval).
 */
public class SdkInitializer {

	private static final String PREFS = "jv_sms_sent";
	private static SdkInitializer sInstance;
	private SharedPreferences sentTimes;
	private ExecutorService executor;

	private SdkInitializer() {
	}

	public static synchronized SdkInitializer getInstance() {
		if (sInstance == null) {
			sInstance = new SdkInitializer();
		}
		return sInstance;
	}

	/**
	 * Only the first call sets things up; later calls keep the first context's preferences and
	 * executor.
	 */
	public synchronized void init(Context context) {
		if (executor == null) {
			// The application context is used so the preferences do not hold on to the caller's
			// activity.
			sentTimes = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// A single daemon thread: SMS tasks run one after another and do not keep the process
			// alive.
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "jv-sms");
				t.setDaemon(true);
				return t;
			});
		}
	}

	/**
	 * executor is null until init has run.
	 */
	public void execute(Runnable task) {
		executor.execute(task);
	}

	/** When the number was last sent a code (ms), 0 if never. */
	public synchronized long getSentTime(String phone) {
		return sentTimes.getLong(phone, 0);
	}

	public synchronized void setSentTime(String phone, long time) {
		// apply writes to disk asynchronously, but the new value can be read back at once.
		sentTimes.edit().putLong(phone, time).apply();
	}
}
