/*
 * Produces the profile string for UserProfileManager.fetchProfile, which runs it through
 * TaskRunner.execute. It prefers the encrypted copy that ProfileFetchCallback saves in preferences
 * and decrypts it with CryptUtil. When nothing is cached, or decryption gives an empty result, it
 * falls back to a built-in default decoded from Base64. The chosen string is then handed to
 * ProfileDeliverTask through LauncherApplication.post, so the requester's callback is not invoked
 * from inside this run method.
 */
package com.jb.safebox.amazon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.utils.PreferenceHelper;

final class ProfileLoadTask implements Runnable {
	final Context context;
	final UserProfileManager.ProfileCallback callback;

	ProfileLoadTask(Context context, UserProfileManager.ProfileCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance("default_preference_file");
		// The default is an empty string, so a missing key and a stored empty value both skip
		// decryption.
		String profile = preferenceHelper.get("aws_user_profile_with_eight_type", new String[]{""});
		String userProfile = null;
		if (!TextUtils.isEmpty(profile)) {
			// Decryption uses the CryptUtil for the given context, the same utility
			// ProfileFetchCallback used to encrypt.
			userProfile = CryptUtil.getInstance(context).decrytToString(profile);
			// a cached value that can no longer be decrypted is cleared
			if (TextUtils.isEmpty(userProfile)) {
				preferenceHelper.put("aws_user_profile_with_eight_type", "");
			}
		}
		// Reached with userProfile null when nothing was cached, or empty when the cached value
		// could not be decrypted and was cleared above.
		if (TextUtils.isEmpty(userProfile)) {
			// The fallback is not written back to preferences, so every load without a usable
			// cache decodes it again; new String turns the decoded bytes into text with the
			// platform default charset.
			userProfile = new String(Base64.decode("W3siaWQiOjAsIm5hbWUiOiJOb3JtYWwgVXNlciIsImRlc2NyaXB0aW9uIjoiTm9ybWFsIFVzZXIiLCJzdWJzY3JpcHRpb25faWQiOiIiLCJjYXBhY2l0eSI6NTEyMDAsImZpbGVzIjo1MCwiY3JlYXRlX3RpbWUiOiJNYXkgMzAsIDIwMTYgMzo0Mzo1MCBQTSIsInVwZGF0ZV90aW1lIjoiTWF5IDMxLCAyMDE2IDI6NTk6MDEgUE0ifSx7ImlkIjoxLCJuYW1lIjoiVklQIE1vb250aGx5IFVzZXIiLCJkZXNjcmlwdGlvbiI6IlZJUCBNb29udGhseSBVc2VyIiwic3Vic2NyaXB0aW9uX2lkIjoiY29tLmpiLnNhZmVib3gudmlwLnN1YnMubW9udGhseSIsImNhcGFjaXR5IjoxMDQ4NTc2MCwiZmlsZXMiOjUwMDAsImNyZWF0ZV90aW1lIjoiTWF5IDMwLCAyMDE2IDQ6MDY6MDAgUE0iLCJ1cGRhdGVfdGltZSI6Ikp1biA4LCAyMDE2IDQ6MTA6MTIgUE0ifSx7ImlkIjoyLCJuYW1lIjoiVklQIFllYXJseSBVc2VyIiwiZGVzY3JpcHRpb24iOiJWSVAgWWVhcmx5IFVzZXIiLCJzdWJzY3JpcHRpb25faWQiOiJjb20uamIuc2FmZWJveC52aXAuc3Vicy55ZWFybHkuZGlzY291bnQiLCJjYXBhY2l0eSI6MTA0ODU3NjAsImZpbGVzIjo1MDAwLCJjcmVhdGVfdGltZSI6Ik1heSAzMCwgMjAxNiA0OjA2OjAwIFBNIiwidXBkYXRlX3RpbWUiOiJKdW4gOCwgMjAxNiA0OjEwOjEyIFBNIn0seyJpZCI6MywibmFtZSI6IlZJUCBNb29udGhseSBVc2VyIDIiLCJkZXNjcmlwdGlvbiI6IlZJUCBNb29udGhseSBVc2VyIiwic3Vic2NyaXB0aW9uX2lkIjoiY29tLmpiLnNhZmVib3gudmlwLnN1YnMubW9udGhseS42NSIsImNhcGFjaXR5IjoxMDQ4NTc2MCwiZmlsZXMiOjUwMDAsImNyZWF0ZV90aW1lIjoiQXVnIDgsIDIwMTYgNjoyOToyMCBQTSIsInVwZGF0ZV90aW1lIjoiQXVnIDgsIDIwMTYgNjoyOToyMCBQTSJ9LHsiaWQiOjQsIm5hbWUiOiJWSVAgTW9vbnRobHkgVXNlciAzIiwiZGVzY3JpcHRpb24iOiJWSVAgTW9vbnRobHkgVXNlciIsInN1YnNjcmlwdGlvbl9pZCI6ImNvbS5qYi5zYWZlYm94LnZpcC5zdWJzLm1vbnRobHkuMTAwLjEiLCJjYXBhY2l0eSI6MTA0ODU3NjAsImZpbGVzIjo1MDAwLCJjcmVhdGVfdGltZSI6IkF1ZyA4LCAyMDE2IDY6Mjk6MjAgUE0iLCJ1cGRhdGVfdGltZSI6IkF1ZyA4LCAyMDE2IDY6Mjk6MjAgUE0ifSx7ImlkIjo1LCJuYW1lIjoiVklQIFllYXJseSBVc2VyIDIiLCJkZXNjcmlwdGlvbiI6IlZJUCBZZWFybHkgVXNlciIsInN1YnNjcmlwdGlvbl9pZCI6ImNvbS5qYi5zYWZlYm94LnZpcC5zdWJzLnllYXJseS41MCIsImNhcGFjaXR5IjoxMDQ4NTc2MCwiZmlsZXMiOjUwMDAsImNyZWF0ZV90aW1lIjoiQXVnIDgsIDIwMTYgNjoyOToyMCBQTSIsInVwZGF0ZV90aW1lIjoiQXVnIDgsIDIwMTYgNjoyOToyMCBQTSJ9LHsiaWQiOjYsIm5hbWUiOiJWSVAgWWVhcmx5IFVzZXIgMyIsImRlc2NyaXB0aW9uIjoiVklQIFllYXJseSBVc2VyIiwic3Vic2NyaXB0aW9uX2lkIjoiY29tLmpiLnNhZmVib3gudmlwLnN1YnMueWVhcmx5LjQwIiwiY2FwYWNpdHkiOjEwNDg1NzYwLCJmaWxlcyI6NTAwMCwiY3JlYXRlX3RpbWUiOiJBdWcgOCwgMjAxNiA2OjI5OjIwIFBNIiwidXBkYXRlX3RpbWUiOiJBdWcgOCwgMjAxNiA2OjI5OjIwIFBNIn0seyJpZCI6MTAwMCwibmFtZSI6IlZJUCBUcnkgVXNlciIsImRlc2NyaXB0aW9uIjoiVklQIFRyeSBVc2VyIiwicGVyaW9kIjozLCJjYXBhY2l0eSI6MTA0ODU3NjAsImZpbGVzIjo1MDAwLCJjcmVhdGVfdGltZSI6Ikp1bCAxMywgMjAxNiA1OjMwOjQ2IFBNIiwidXBkYXRlX3RpbWUiOiJKdWwgMTMsIDIwMTYgNTozMDo0NiBQTSJ9XQo", Base64.NO_WRAP));
		}
		// ProfileDeliverTask reads the VIP state when it runs, after this task has finished.
		LauncherApplication.post(new ProfileDeliverTask(ProfileLoadTask.this, userProfile));

	}
}
