package stubs.ads;

/**
 * Plain stand-in for the ad network (not rebuilt here). A request fills unless a test's own call
 * sets fill to false; a shown video counts as watched; an interstitial is closed as soon as shown.
 */
public class AdService {
	public interface Listener {
		void onVideoLoaded();
		void onVideoFailed();
		void onVideoCompleted();
		void onInterstitialShown();
		void onInterstitialClosed();
	}

	public static boolean fill = true;
	private final Listener listener;
	private boolean videoReady;
	private boolean interstitialReady;

	public AdService(Listener listener) {
		this.listener = listener;
	}

	public void requestVideo() {
		videoReady = fill;
		if (fill)
			listener.onVideoLoaded();
		else
			listener.onVideoFailed();
	}

	public boolean isVideoReady() {
		return videoReady;
	}

	public void showVideo() {
		videoReady = false;
		listener.onVideoCompleted();
	}

	public void requestInterstitial() {
		interstitialReady = fill;
	}

	public void showInterstitial() {
		if (interstitialReady) {
			interstitialReady = false;
			listener.onInterstitialShown();
			listener.onInterstitialClosed();
		}
	}
}
