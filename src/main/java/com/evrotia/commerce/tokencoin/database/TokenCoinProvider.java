package com.evrotia.commerce.tokencoin.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jb.ga0.commerce.util.AppUtils;

import java.util.ArrayList;

/**
 * Serves the ad states to every process of the app, so that a click recorded in one process is
 * seen by the install and activation tracking of another. Each change is announced on
 * content://&lt;package&gt;.tokencoin/app_ads_state with the query parameters "caller" (the
 * changing process), "action" (an ActionType) and "selection" (the changed package).
 */
public class TokenCoinProvider extends ContentProvider {

	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * URI_MATCHER's code for the ad-state table.
	 */
	public static final int CODE_APP_ADS_STATE = 1;

	private static final String PATH_APP_ADS_STATE = "app_ads_state";

	private static final String PARAM_CALLER = "caller";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_SELECTION = "selection";

	private static final ArrayList<String> matchedAuthorities = new ArrayList<String>();

	public static enum ActionType {
		insert,
		update,
		delete
	}

	/**
	 * What one change notification says.
	 */
	public static class ChangeInfo {

		private Uri uri;
		private String callerName;
		private String selection;
		private ActionType actionType;

		/**
		 * Returns null for a uri that is no change notification of this provider.
		 */
		public static ChangeInfo parse(Uri uri) {
			if (uri == null) {
				return null;
			}
			String action = uri.getQueryParameter(PARAM_ACTION);
			if (action == null) {
				return null;
			}
			ChangeInfo info = new ChangeInfo();
			try {
				info.actionType = ActionType.valueOf(action);
			} catch (IllegalArgumentException e) {
				return null;
			}
			info.uri = uri.buildUpon().clearQuery().build();
			info.callerName = uri.getQueryParameter(PARAM_CALLER);
			info.selection = uri.getQueryParameter(PARAM_SELECTION);
			return info;
		}

		/**
		 * The changed table's uri, without the notification's parameters.
		 */
		public Uri getUri() {
			return uri;
		}

		public String getCallerName() {
			return callerName;
		}

		/**
		 * The package whose state changed; pass it to queryAppAdsStates.
		 */
		public String getSelection() {
			return selection;
		}

		public ActionType getActionType() {
			return actionType;
		}
	}

	private TokenCoinDatabaseHelper helper;

	public static String getAuthority(Context context) {
		return context.getPackageName() + ".tokencoin";
	}

	/**
	 * Also makes URI_MATCHER know this app's authority.
	 */
	public static Uri getAppAdsStateUri(Context context) {
		String authority = getAuthority(context);
		synchronized (matchedAuthorities) {
			if (!matchedAuthorities.contains(authority)) {
				URI_MATCHER.addURI(authority, PATH_APP_ADS_STATE, CODE_APP_ADS_STATE);
				matchedAuthorities.add(authority);
			}
		}
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + PATH_APP_ADS_STATE);
	}

	/**
	 * The name this process signs its changes with: its process name.
	 */
	public static String getCallerName(Context context) {
		return AppUtils.getCurrentProcessName(context);
	}

	public static ArrayList<AppAdStateInfo> queryAllAppAdsStates(Context context) {
		return queryStates(context, null, null);
	}

	/**
	 * The states of the given package (see ChangeInfo.getSelection).
	 */
	public static ArrayList<AppAdStateInfo> queryAppAdsStates(Context context, String selection) {
		if (selection == null) {
			return new ArrayList<AppAdStateInfo>();
		}
		return queryStates(context, AppAdsStateTable.PACKAGE_NAME + "=?", new String[] { selection });
	}

	private static ArrayList<AppAdStateInfo> queryStates(Context context, String where, String[] args) {
		ArrayList<AppAdStateInfo> states = new ArrayList<AppAdStateInfo>();
		Cursor cursor = context.getContentResolver().query(getAppAdsStateUri(context), null, where,
				args, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AppAdStateInfo state = new AppAdStateInfo();
					state.readFromCursor(cursor);
					states.add(state);
				}
			} finally {
				cursor.close();
			}
		}
		return states;
	}

	/**
	 * Stores a new state; a stored state of the same package is replaced.
	 */
	public static void insertAppAdsState(Context context, AppAdStateInfo state) {
		ContentValues values = new ContentValues();
		state.writeToValues(values);
		Uri uri = context.getContentResolver().insert(callerUri(context), values);
		if (uri != null) {
			try {
				state.setId(Long.parseLong(uri.getLastPathSegment()));
			} catch (NumberFormatException e) {
				// The row is stored; only its id is unknown here.
			}
		}
	}

	public static void updateAppAdsState(Context context, AppAdStateInfo state) {
		ContentValues values = new ContentValues();
		state.writeToValues(values);
		values.remove("_sid");
		context.getContentResolver().update(callerUri(context), values,
				AppAdsStateTable.PACKAGE_NAME + "=?", new String[] { state.packageName });
	}

	private static Uri callerUri(Context context) {
		return getAppAdsStateUri(context).buildUpon()
				.appendQueryParameter(PARAM_CALLER, getCallerName(context)).build();
	}

	@Override
	public boolean onCreate() {
		helper = TokenCoinDatabaseHelper.getInstance(getContext());
		getAppAdsStateUri(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (URI_MATCHER.match(uri) != CODE_APP_ADS_STATE) {
			return null;
		}
		return helper.getReadableDatabase().query(AppAdsStateTable.TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return URI_MATCHER.match(uri) == CODE_APP_ADS_STATE
				? "vnd.android.cursor.dir/vnd.tokencoin.app_ads_state" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != CODE_APP_ADS_STATE || values == null) {
			return null;
		}
		long id = helper.getWritableDatabase().insertWithOnConflict(AppAdsStateTable.TABLE, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id == -1) {
			return null;
		}
		notifyChange(uri, ActionType.insert, values.getAsString(AppAdsStateTable.PACKAGE_NAME));
		return Uri.withAppendedPath(getAppAdsStateUri(getContext()), String.valueOf(id));
	}

	/**
	 * The announcement names the changed package only for a where on the package alone, the form
	 * updateAppAdsState uses.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != CODE_APP_ADS_STATE) {
			return 0;
		}
		int count = helper.getWritableDatabase().update(AppAdsStateTable.TABLE, values, selection,
				selectionArgs);
		if (count > 0) {
			notifyChange(uri, ActionType.update, packageOf(selection, selectionArgs));
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != CODE_APP_ADS_STATE) {
			return 0;
		}
		int count = helper.getWritableDatabase().delete(AppAdsStateTable.TABLE, selection,
				selectionArgs);
		if (count > 0) {
			notifyChange(uri, ActionType.delete, packageOf(selection, selectionArgs));
		}
		return count;
	}

	private static String packageOf(String selection, String[] selectionArgs) {
		if ((AppAdsStateTable.PACKAGE_NAME + "=?").equals(selection) && selectionArgs != null
				&& selectionArgs.length == 1) {
			return selectionArgs[0];
		}
		return null;
	}

	private void notifyChange(Uri uri, ActionType action, String packageName) {
		Uri.Builder builder = getAppAdsStateUri(getContext()).buildUpon()
				.appendQueryParameter(PARAM_ACTION, action.name());
		String caller = uri.getQueryParameter(PARAM_CALLER);
		if (caller != null) {
			builder.appendQueryParameter(PARAM_CALLER, caller);
		}
		if (packageName != null) {
			builder.appendQueryParameter(PARAM_SELECTION, packageName);
		}
		getContext().getContentResolver().notifyChange(builder.build(), null);
	}
}
