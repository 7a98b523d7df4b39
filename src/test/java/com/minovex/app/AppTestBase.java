/*
 * Shared base for the UI tests: the replacement server, a polling wait that runs the main looper,
 * a way to run a step while the server is down, and helpers that open each screen from the intent
 * the app itself started. Screens are built with buildActivity(...).setup(), which takes them
 * through create, start and resume.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.server.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 界面测试的基础：在 AppConfig.SERVER 的端口上启动替代服务器，按应用自己的跳转打开界面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field lets only the first class in a sandbox start the server; if another
		// sandbox already holds the port, the BindException is swallowed and that server gets
		// used.
		if (server == null) {
			try {
				server = ReplacementServer.start(new URL(AppConfig.SERVER).getPort());
			} catch (RuntimeException e) {
				// 另一个沙箱已在该端口启动了服务器
				if (!(e.getCause() instanceof BindException)) {
					throw e;
				}
			}
		}
	}

	/** 空转主线程，直到条件成立（最多 10 秒） */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (true) {
			// Each poll first runs everything queued on the main looper, so work posted from
			// background threads can update the views before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("条件未在 10 秒内成立");
			}
			// The deadline is checked after the condition, so a condition that becomes true on the
			// last poll still passes.
			Thread.sleep(20);
		}
	}

	/** 服务器连不上时做 step，之后在同一端口重新启动服务器 */
	public static void whileServerDown(Callable<?> step) throws Exception {
		// The finally block starts a new server on the same port even if step throws, so later
		// tests still have one.
		server.stop();
		try {
			step.call();
		} finally {
			server = ReplacementServer.start(new URL(AppConfig.SERVER).getPort());
		}
	}

	/** 打开应用刚启动的下一个界面 */
	public static <T extends Activity> T next(Class<T> cls) {
		// Consumes the intent, so each started screen can be taken only once; the assertions fail
		// if nothing was started or a different class was.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("没有启动新的界面", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 启动页停留 3 秒后进入首页 */
	public static MainDesktopActivity startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Advances the main-looper clock by three seconds, so the splash screen's delayed jump
		// runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return next(MainDesktopActivity.class);
	}
}
