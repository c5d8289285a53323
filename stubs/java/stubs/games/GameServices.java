package stubs.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for the game services (leaderboards, scores, achievements; not rebuilt here):
 * keeps each board's best score and the unlocked achievements, and prints each call.
 */
public class GameServices {
	private static final Map<String, Long> best = new HashMap<String, Long>();
	private static final Set<String> unlocked = new HashSet<String>();

	public static synchronized void showLeaderboard(String board) {
		System.out.println("games: leaderboard " + board + " best " + best.get(board));
	}

	public static synchronized void submitScore(String board, long score) {
		best.merge(board, score, Math::max);
		System.out.println("games: score " + score + " to " + board);
	}

	/** True when the achievement is newly unlocked. */
	public static synchronized boolean unlockAchievement(String name) {
		System.out.println("games: achievement " + name);
		return unlocked.add(name);
	}
}
