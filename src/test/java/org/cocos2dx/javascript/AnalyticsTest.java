/*
 * Checks which analytics calls JniHelper makes without reaching the real service. The Events and
 * Levels shadows replace the static MobclickAgent and UMGameAgent methods, and each call they
 * receive becomes one string in the shared list sent. setUp starts the pay test server and brings
 * AppActivity up. Only then does it empty the list, so each test compares exactly the calls its
 * own body caused, in order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AnalyticsTest.Events.class, AnalyticsTest.Levels.class })
public class AnalyticsTest {
	// Static because the shadow methods are static and have no test instance to write to; it holds
	// one string per call, in the order the calls came.
	static final List<String> sent = new ArrayList<String>();

	/** Keeps what would go to the analytics service. */
	@Implements(MobclickAgent.class)
	public static class Events {
		@Implementation
		public static void onEvent(Context context, String id) {
			sent.add(id);
		}

		@Implementation
		public static void onEvent(Context context, String id, Map<String, String> map) {
			// Copying into a TreeMap prints the pairs in key order, so a map holding k2=v2 and
			// k1=v1 always reads {k1=v1, k2=v2}.
			sent.add(id + " " + new TreeMap<String, String>(map));
		}
	}

	@Implements(UMGameAgent.class)
	public static class Levels {
		@Implementation
		public static void startLevel(String level) { sent.add("start " + level); }
		@Implementation
		public static void finishLevel(String level) { sent.add("finish " + level); }
		@Implementation
		public static void failLevel(String level) { sent.add("fail " + level); }
	}

	@Before
	public void setUp() throws Exception {
		com.jallatro.pay.PayTestSupport.startServer();
		com.jallatro.pay.PayTestSupport.reset();
		Robolectric.buildActivity(AppActivity.class).setup();
		sent.clear();
	}

	@Test
	public void eventsSendOnlyTheirNonEmptyPairs() {
		JniHelper.tjEvent0("open");
		JniHelper.tjEvent1("shop", "item", "coins");
		JniHelper.tjEvent2("share", "k1", "v1", "k2", "v2");
		// An empty key drops its pair, so this call sends only k2=v2. In the next call both keys
		// are empty, and the id goes out through the one-argument onEvent, so "both" carries no
		// "{}".
		JniHelper.tjEvent2("share", "", "v1", "k2", "v2");
		JniHelper.tjEvent("both", "", "v1", "", "v2");
		assertEquals(Arrays.asList("open", "shop {item=coins}", "share {k1=v1, k2=v2}", "share {k2=v2}", "both"), sent);
	}

	@Test
	public void levelEventsShareTheLevelName() {
		JniHelper.StartLevel("3");
		JniHelper.FinishLevel("3");
		JniHelper.FailLevel("4");
		assertEquals(Arrays.asList("start level_3", "finish level_3", "fail level_4"), sent);
	}
}
