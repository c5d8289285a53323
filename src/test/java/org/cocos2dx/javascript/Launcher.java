/*
 * Each step is echoed with "> ", dispatched to call or tap, and followed by settle, which prints
 * what happened. The fields carry counts and the last dialog across settle calls, so each log
 * line, engine event and dialog is printed once. At the end the pay server's recorded reports are
 * fetched and printed.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallatro.pay.PayTestSupport;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: brings AppActivity up and plays the game's JavaScript side. Steps come in the
 * "launch" property, separated by ';': a JniHelper method and its arguments, or "tap NAME" for a
 * view (by id name) or button (by its text) of the open dialog. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private int logsShown;
	private int engineShown;
	private Dialog shownDialog;

	/**
	 * Collects the visible text of a view tree, depth first. A hidden view hides its whole
	 * subtree, and each TextView, buttons included, adds " [text]". A dialog with "Pay" and an
	 * "OK" button gives " [Pay] [OK]".
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return " [" + ((TextView) view).getText() + "]";
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	@Test
	public void run() throws Exception {
		PayTestSupport.startServer();
		PayTestSupport.reset();
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		settle(app);
		// With no property, or with a trailing ';', a step is empty and skipped; "Purchase coins;
		// tap weixin_button" gives two steps.
		for (String step : System.getProperty("launch", "").split(";")) {
			String[] words = step.trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			System.out.println("> " + step.trim());
			if (words[0].equals("tap"))
				tap(words[1]);
			else
				call(words[0], Arrays.copyOfRange(words, 1, words.length));
			settle(app);
		}
		System.out.println("reports the server recorded:\n"
				+ new String(new URL("http://pay.example/PayServer/report.do").openStream().readAllBytes(), "UTF-8"));
	}

	/**
	 * Picks the first declared method with this name and argument count. An int parameter gets
	 * Integer.valueOf of its word and every other parameter gets the word as a String, so
	 * "ReportLevel 12" calls ReportLevel(12). A non-null return is printed; void methods print
	 * nothing.
	 */
	private static void call(String name, String[] args) throws Exception {
		for (Method method : JniHelper.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++)
					values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
				Object back = method.invoke(null, values);
				if (back != null)
					System.out.println(name + " -> " + back);
				return;
			}
		}
		System.out.println("no JniHelper." + name + " with " + args.length + " arguments");
	}

	/**
	 * An AlertDialog is matched on the text of its positive and negative buttons, and no matching
	 * button means no tap. Any other dialog goes to PayTestSupport.tap.
	 */
	private static void tap(String name) {
		Dialog dialog = PayTestSupport.openDialog();
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().toString().equals(name))
					button.performClick();
			}
		} else {
			PayTestSupport.tap(name);
		}
	}

	/** Runs the loopers for a while, delivers started activities' results and prints what came back. */
	private void settle(AppActivity app) throws Exception {
		// Sixty rounds with a 50 ms sleep each give background threads such as the GL thread about
		// three seconds.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadowOf(app).peekNextStartedActivityForResult();
			if (started != null) {
				shadowOf(app).getNextStartedActivity();
				// Robolectric records a plain startActivity with a negative request code, which is
				// why only codes of zero or more are answered below.
				System.out.println("started" + (started.requestCode < 0 ? ": " : " for result: ") + started.intent);
				ComponentName answering = started.intent.getComponent();
				// The stub pay screen's answer goes through PayTestSupport. Any other start is
				// taken off the for-result list and, if it asked for a result, is answered
				// RESULT_OK with no data.
				if (answering != null && answering.getClassName().endsWith("WechatPayActivity"))
					PayTestSupport.deliverStartedResult(app);
				else {
					shadowOf(app).getNextStartedActivityForResult();
					if (started.requestCode >= 0)
						shadowOf(app).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
				shownDialog = dialog;
				System.out.println("dialog shows:" + texts(dialog.getWindow().getDecorView()));
			}
			while (engineShown < Cocos2dxActivity.nativeEvents.size())
				System.out.println("engine got: " + Cocos2dxActivity.nativeEvents.get(engineShown++));
			Thread.sleep(50);
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppActivity");
		for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size()))
			System.out.println("app: " + item.msg);
		logsShown = logs.size();
	}
}
