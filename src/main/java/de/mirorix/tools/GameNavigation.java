/*
 * Routes a player through a geo game's screens and dialogs. Progress lives in per-game preferences
 * looked up by game id; whether the game is running, the quiz is done or the current station is
 * reached decides which screen opens. Result dialogs attach listener objects that call back into
 * startGameDetails, showContest or openSuccessScreen, so one flow spans several calls. Most
 * screens are DetailsTabActivity, steered by extras such as "start_game" or "show_contest".
 */
package de.mirorix.tools;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;

import java.util.Locale;

public class GameNavigation {
	
	/**
	 * Reopens the details view at the station stored as current; FLAG_ACTIVITY_CLEAR_TOP drops
	 * activities above an existing DetailsTabActivity instead of stacking another copy.
	 */
	public static void openDetailsTab(Activity activity, String gameId) {
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", Services.getGeoGamePreferences(gameId).getCurrentOoi());
		intent.putExtra("game_id", gameId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public static void showWrongAnswer(BaseActivity activity) {
		String wrongAnswerText = activity.getString(R.string.Leider_ist_die_Antwort_falsch_) + "\n";
		wrongAnswerText = wrongAnswerText + activity.getString(R.string.Bitte_nochmal_versuchen_);
		activity.showMessageText(wrongAnswerText);
	}
	
	public static void openGame(BaseActivity activity, GeoGame game) {
		// A game not yet running shows the details of its related item; "save_offline" is true
		// only until the quiz is done.
		if (Services.getGeoGamePreferences(game.getId()).isGameRunning()) {
			openGameScreen(activity, game.getId());
		} else {
			TourOrPoi ooi = game.getRelatedOoi();
			Intent intent = new Intent(activity, DetailsTabActivity.class);
			intent.putExtra("headerText", game.getTitle());
			intent.putExtra("ooi", ooi);
			intent.putExtra("game_id", game.getId());
			intent.putExtra("save_offline", !Services.getGeoGamePreferences(game.getId()).isQuizDone());
			activity.startActivity(intent);
		}
	}
	
	public static void openGameScreen(BaseActivity activity, String gameId) {
		GeoGamePreferences preferences = Services.getGeoGamePreferences(gameId);
		// The checks run in order: a finished quiz wins over station progress, a reached station
		// then opens the details tab, and otherwise the game start view opens.
		if (preferences.isQuizDone()) {
			openSuccessScreen(activity, gameId);
		} else {
			if (preferences.isCurrentStationReached()) {
				openDetailsTab(activity, gameId);
			} else {
				startGameDetails(activity, gameId);
			}
		}
	}
	
	public static void showStationUnlocked(BaseActivity activity, String gameId, String reason, String solution) {
		// Marks the quiz finished first. For reason "R" and solution "S" the message is "R\n\n",
		// the solution label, ": S\n\n" and the unlock line; empty parts are skipped. Any dialog
		// action continues to the game start view.
		Services.getGeoGamePreferences(gameId).finishQuiz();
		String unlockedText = "";
		if (reason != null && reason.length() > 0) {
			unlockedText = unlockedText + reason + "\n\n";
		}
		if (solution != null && solution.length() > 0) {
			unlockedText = unlockedText + activity.getString(R.string.Die_Loesung_bis_hierher);
			unlockedText = unlockedText + ": " + solution + "\n\n";
		}
		unlockedText = unlockedText + activity.getString(R.string.Die_naechste_Station_wurde_freigeschaltet_);
		activity.showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Richtig_)
				.setMessage(unlockedText).setPositiveButton(R.string.ok).setCancelable(true),
				new StartGameCallback(activity, gameId));
	}
	
	public static void handleQuizAnswer(BaseActivity activity, String gameId, boolean correct, String solution) {
		// finishQuiz runs for both outcomes; only a correct answer stores the solution and offers
		// the contest, while a wrong one goes straight back to the game start view.
		Services.getGeoGamePreferences(gameId).finishQuiz();
		if (correct) {
			Services.getGeoGamePreferences(gameId).answerQuiz(solution);
			showQuizFinished(activity, gameId);
		} else {
			startGameDetails(activity, gameId);
		}
	}
	
	public static void showQuizFinished(BaseActivity activity, String gameId) {
		// The pattern just joins the two strings with a newline; the locale only fixes formatting
		// rules.
		String contestText = String.format(Locale.GERMAN, "%s\n%s",
				activity.getString(R.string.Das_Quiz_ist_beendet_),
				activity.getString(R.string.Am_Gewinnspiel_teilnehmen_));
		activity.showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Geschafft_)
				.setMessage(contestText).setPositiveButton(R.string.Zum_Gewinnspiel)
				.setNegativeButton(R.string.Spaeter), new SuccessScreenCallback(activity, gameId));
	}
	
	public static void showSolution(BaseActivity activity, String gameId, String reason, String solution) {
		Services.getGeoGamePreferences(gameId).finishQuiz();
		Services.getGeoGamePreferences(gameId).answerQuiz(solution);
		String correctText = "";
		if (reason != null && reason.length() > 0) {
			correctText = correctText + reason;
		}
		if (solution != null && solution.length() > 0) {
			// The blank-line separator is added only when a reason precedes the solution, so a
			// message without reason starts with the label.
			if (!correctText.equals("")) {
				correctText = correctText + "\n\n";
			}
			correctText = correctText + activity.getString(R.string.Die_vollstaendige_Loesung_lautet);
			correctText = correctText + ": " + solution;
		}
		activity.showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Richtig_)
				.setMessage(correctText).setPositiveButton(R.string.ok), new ShowContestCallback(activity, gameId));
	}
	
	static void startGameDetails(Activity activity, String gameId) {
		// Does nothing if the cache has no game for this id; the "ooi" extra here is the related
		// tour, whereas openGame sends the related item.
		GeoGame game = ApiCache.getInstance(activity).getGeoGame(gameId);
		if (game != null) {
			Intent intent = new Intent(activity, DetailsTabActivity.class);
			intent.putExtra("ooi", game.getRelatedTour());
			intent.putExtra("game_id", gameId);
			intent.putExtra("start_game", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
	static void showContest(Activity activity, String gameId) {
		// Same as startGameDetails but requests the contest view; also silent when the game is not
		// cached.
		GeoGame game = ApiCache.getInstance(activity).getGeoGame(gameId);
		if (game != null) {
			Intent intent = new Intent(activity, DetailsTabActivity.class);
			intent.putExtra("ooi", game.getRelatedTour());
			intent.putExtra("game_id", gameId);
			intent.putExtra("show_contest", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
	public static void openSuccessScreen(Activity activity, String gameId) {
		// Without the "geogame_sendmail.html" asset nothing opens. "recipient" is passed as a
		// resource id, not a string, and the mail body is the filled geo game template.
		String template = AssetUtils.findMediaPath(activity, "geogame_sendmail.html");
		if (template != null) {
			DebugLog.debug(GameNavigation.class, "opening success screen for geo game");
			Intent intent = new Intent(activity, SendMailActivity.class);
			intent.putExtra("headerText", activity.getString(R.string.Gewinnspiel));
			intent.putExtra("assetPath", template);
			intent.putExtra("recipient", R.string.geogame_email_address);
			intent.putExtra("subject", AppConfig2.getGeogameSubject(gameId));
			String email = EmailTemplates.buildGeoGameEmail(gameId);
			intent.putExtra("text_template", email);
			activity.startActivity(intent);
		}
	}
}
