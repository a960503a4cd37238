/*
 * Static state and helpers for the password list's sample entries and the guide. Each progress
 * flag is cached in a static int and also stored in the default preference file: 0 means not yet
 * read, 1 (the stored default) means pending, and 2 means done. prependTeachingAccounts loads the
 * three step flags and places a sample UrlAccount at the head of the list for each pending step.
 * openEditPassword opens the editor for such a sample, and markStepFinished and markTeachFinished
 * record progress.
 */
package com.jb.safebox.main.password.teaching;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.AppUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.view.ViewAnimations;

import java.util.List;

/**
 * 密码云列表静态教学显示
 */
public class UrlAccountTeaching {
	private static int guideFinished = 0;
	private static int agreementConfirmed = 0;
	private static int firstTeachFinished = 0;
	private static int secondTeachFinished = 0;
	private static int thirdTeachFinished = 0;

	/**
	 * Leaves the list untouched when AccountManager2.hasCredentials() is false. The list is raw
	 * and receives UrlAccount objects.
	 */
	public static void prependTeachingAccounts(List accounts) {
		if (!AccountManager2.hasCredentials()) {
			return;
		}

		// Each flag is read only while its cache is 0 or less. A 2 written by markStepFinished is
		// therefore kept without another preference read.
		if (firstTeachFinished <= 0) {
			firstTeachFinished = PreferenceHelper.getInstance("default_preference_file").getInt("url_account_first_teach_finished", 1);
		}
		if (secondTeachFinished <= 0) {
			secondTeachFinished = PreferenceHelper.getInstance("default_preference_file").getInt("url_account_second_teach_finished", 1);
		}
		if (thirdTeachFinished <= 0) {
			thirdTeachFinished = PreferenceHelper.getInstance("default_preference_file").getInt("url_account_third_teach_finished", 1);
		}

		addTeachingAccounts(accounts);
	}

	/**
	 * Each sample is inserted at index 0 in reverse step order, so the list ends up starting with
	 * steps 1, 2, 3. Example: if steps 1 and 3 are pending, the result is [step1, step3,
	 * existing...].
	 */
	private static void addTeachingAccounts(List accounts) {
		List teachingSites = getTeachingSites();

		if (thirdTeachFinished == 1) {
			UrlAccount teachingAccount = new UrlAccount();
			// Step 3 takes the site at index 3, while steps 2 and 1 take 1 and 0. While step 3 is
			// pending, the site list must hold at least four entries.
			SiteIcon siteIcon = (SiteIcon) teachingSites.get(3);
			teachingAccount.setName(siteIcon.getSiteName());
			teachingAccount.setAccount(LauncherApplication.getInstance().getString(R.string.pwd_teach_account_text));
			teachingAccount.setUrl(siteIcon.getSiteUrl());
			teachingAccount.setIcon(siteIcon.getIconUrl());
			teachingAccount.setUpdateState(1);
			// The flag carries the step number. isTeachingAccount treats any nonzero flag as a
			// sample, and openEditPassword sends it on as the account type.
			teachingAccount.setFlag(3);
			accounts.add(0, teachingAccount);
		}
		if (secondTeachFinished == 1) {
			UrlAccount teachingAccount = new UrlAccount();
			SiteIcon siteIcon = (SiteIcon) teachingSites.get(1);
			teachingAccount.setName(siteIcon.getSiteName());
			teachingAccount.setAccount(LauncherApplication.getInstance().getString(R.string.pwd_teach_account_text));
			teachingAccount.setUrl(siteIcon.getSiteUrl());
			teachingAccount.setIcon(siteIcon.getIconUrl());
			teachingAccount.setUpdateState(1);
			teachingAccount.setFlag(2);
			accounts.add(0, teachingAccount);
		}
		if (firstTeachFinished == 1) {
			UrlAccount teachingAccount = new UrlAccount();
			SiteIcon siteIcon = (SiteIcon) teachingSites.get(0);
			teachingAccount.setName(siteIcon.getSiteName());
			teachingAccount.setAccount(LauncherApplication.getInstance().getString(R.string.pwd_teach_account_text));
			teachingAccount.setUrl(siteIcon.getSiteUrl());
			teachingAccount.setIcon(siteIcon.getIconUrl());
			teachingAccount.setUpdateState(1);
			teachingAccount.setFlag(1);
			accounts.add(0, teachingAccount);
		}
	}

	/**
	 * Falls back to loadSiteIcons when there are no site icons. Entries are cast to SiteIcon by
	 * the caller.
	 */
	private static List getTeachingSites() {
		List sites = AppDataManager.getInstance().getPasswordListManager().getItems();
		if (sites.size() == 0) {
			sites = UrlAccountHelper.loadSiteIcons();
		}
		return sites;
	}

	/**
	 * Opens the editor in add mode with the sample's name, URL and flag. NEW_TASK is required
	 * because the context is the Application, not an Activity.
	 */
	public static void openEditPassword(UrlAccount account) {
		Context context = LauncherApplication.getInstance();
		Intent i = new Intent(context, EditPasswordActivity.class);
		i.setAction("action_account_add");
		i.putExtra("extra_key_title", account.getName());
		i.putExtra("extra_key_url", account.getUrl());
		i.putExtra("extra_key_account_type", account.getFlag());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppUtils.startActivitySafely(context, i);
		// The step is logged as a zero-based index, so flag 1 is sent as "0".
		StatisticsManager.getInstance().trackEvent("c000_exa_pass_click", new String[]{"", "", String.valueOf(account.getFlag() - 1)});
	}

	/**
	 * Reads the guide flag once; the guide counts as finished only after markTeachFinished.
	 */
	public static boolean isTeachFinished() {
		if (guideFinished <= 0) {
			guideFinished = PreferenceHelper.getInstance("default_preference_file").getInt("url_account_teach_finished", 1);
		}
		return guideFinished == 2;
	}

	/**
	 * Updates both the cache and the stored value, so isTeachFinished returns true without reading
	 * the preference again.
	 */
	public static void markTeachFinished() {
		guideFinished = 2;
		PreferenceHelper.getInstance("default_preference_file").putInt("url_account_teach_finished", guideFinished);
	}

	/**
	 * Sets the step's cache and stored flag to 2, so the next prependTeachingAccounts omits that
	 * sample. Step numbers outside 1 to 3 change nothing.
	 */
	public static void markStepFinished(int step) {
		switch (step) {
			case 1:
				firstTeachFinished = 2;
				PreferenceHelper.getInstance("default_preference_file").putInt("url_account_first_teach_finished", firstTeachFinished);
				break;
			case 2:
				secondTeachFinished = 2;
				PreferenceHelper.getInstance("default_preference_file").putInt("url_account_second_teach_finished", secondTeachFinished);
				break;
			case 3:
				thirdTeachFinished = 2;
				PreferenceHelper.getInstance("default_preference_file").putInt("url_account_third_teach_finished", thirdTeachFinished);
				break;
		}
	}

	public static boolean isTeachingAccount(UrlAccount account) {
		// True for any nonzero flag, which covers the values 1 to 3 set by addTeachingAccounts.
		return account.getFlag() != 0;
	}

	public static void playHintAnimation(View view) {
		// Four scale animations alternate between factors 1.2 and 1/1.2. Only the first is delayed
		// by 1000, and applyAnimations arranges all four in the set.
		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation a1_1 = ViewAnimations.scale(1, 1.2f, 200);
		ScaleAnimation a1_2 = ViewAnimations.scale(1, 1 / 1.2f, 200);
		ScaleAnimation a2_1 = ViewAnimations.scale(1, 1.2f, 200);
		ScaleAnimation a2_2 = ViewAnimations.scale(1, 1 / 1.2f, 200);

		a1_1.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		a1_2.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		a2_1.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		a2_2.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);

		a1_1.setStartOffset(1000);
		ViewAnimations.applyAnimations(animationSet, true, a1_1, a1_2, a2_1, a2_2);

		view.startAnimation(animationSet);
	}

	public static void markAgreementConfirmed() {
		// Records the agreement as 2, both in memory and under its own preference key.
		agreementConfirmed = 2;
		PreferenceHelper.getInstance("default_preference_file").putInt("url_account_agreement_confirm", agreementConfirmed);
	}
}
