package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): loads the
 * stand-in native library and shows the stand-in GL view. The native side hands each callback it
 * receives to onNativeEvent, in place of the game's JavaScript.
 */
public class Cocos2dxActivity extends Activity {
	public static final List<String> nativeEvents = Collections.synchronizedList(new ArrayList<String>());
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	static {
		System.loadLibrary("cocos2djs");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets only the bare view as content, whereas the engine's activity also gives its view a
		// renderer.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	static void onNativeEvent(String event) {
		nativeEvents.add(event);
	}
}
