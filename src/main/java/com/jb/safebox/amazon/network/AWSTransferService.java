/*
 * Runs remote storage work for the signed-in account as an Android service. Each start command
 * carries one action, which is queued; credentials are then fetched or checked, and only after
 * that is the queue drained into downloads, uploads, listings, deletes, renames or wifi holds.
 * Credentials come from one of two paths. A token check runs on the single-thread executor; when
 * there is no token or no clients yet, the account is verified instead and a CredentialsTask
 * follows. The s3Client, transferUtility, userPrefix, identityToken and credentialsPending fields
 * are shared with the task and callback classes of this package, which read or set them when they
 * run. Transfer states and failures reach the rest of the app as EventBus events.
 */
package com.jb.safebox.amazon.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.model.AssumeRoleWithWebIdentityRequest;
import com.amazonaws.services.securitytoken.model.AssumeRoleWithWebIdentityResult;
import com.amazonaws.services.securitytoken.model.Credentials;
import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.amazon.tree.ObjectTreeBuilder;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.utils.BaseApplication;
import com.jb.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Names that arrive in intents are relative; every remote key is built as userPrefix, the file
 * separator, then that name.
 */
public class AWSTransferService extends Service {
    /**
     * The storage and token service addresses; requests go to NetworkUtils.serverUrl of these.
     */
    static final String S3_ENDPOINT = "https://s3.ap-northeast-1.amazonaws.com";
    /**
     * TokenCheckTask reads this too, so both credential paths reach the same token service.
     */
    static final String STS_ENDPOINT = "https://sts.amazonaws.com";

    /**
     * Rebuilt by initClients and set to null when CredentialsTask gets nothing; the runnable tasks
     * read it when they run, not when they are queued.
     */
    AmazonS3Client s3Client;
    /**
     * Null until a CredentialsTask has succeeded in this instance; while it is null,
     * fetchCredentials skips the token check and goes straight to account verification.
     */
    private TransferUtility transferUtility;
    /**
     * True from refreshCredentials until a credential path finishes; while it is true, start
     * commands only queue their intents, so a second start does not launch another fetch.
     */
    boolean credentialsPending;
    /**
     * The account's identity id; it prefixes every object key and is stripped again when a listing
     * is turned into a tree.
     */
    String userPrefix;
    /**
     * One background thread, so token checks, deletes, renames and listings run one after another
     * in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Uploads held off wifi. A pause that lands while the library starts the upload leaves it
     * PENDING_PAUSE (never run) or FAILED (interrupted) instead of PAUSED; it is still held.
     */
    private final Set<Integer> heldUploads = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Start intents that carry an action and wait for credentials; drained by
     * processPendingIntents.
     */
    private ArrayList pendingIntents;
    /**
     * Web identity token sent to STS; reloaded from the account after a successful verification.
     */
    String identityToken;
    /**
     * Makes the listener attachment in initClients happen once per service instance.
     */
    private boolean clientsInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onStartCommand adds to it on the first start.
        pendingIntents = new ArrayList();

        // With no signed-in account the token stays null, so the first fetch goes through account
        // verification.
        AccountEntity account = AccountManager2.currentAccount();

        if (account != null) {
            identityToken = account.token;
            userPrefix = account.identityId;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents without an action are dropped here, so processPendingIntents can call getAction
        // without a null check.
        if (intent != null && intent.getAction() != null) {
            pendingIntents.add(intent);
        }

        // A fetch that is already running drains the queue when it succeeds, so this intent just
        // waits for it.
        if (!credentialsPending) {
            refreshCredentials();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void refreshCredentials() {
        // Set before the fetch because fetchCredentials can report failure synchronously, on this
        // thread, before it returns.
        credentialsPending = true;

        // With no token or no clients this reports failure at once; ServiceStartCallback then
        // verifies the account and requests new credentials.
        fetchCredentials(identityToken, new ServiceStartCallback(this));
    }

    /**
     * Copies, then clears the queue, so each queued intent is handled once; an action that matches
     * none of the branches is dropped without effect.
     */
    final synchronized void processPendingIntents() {
        ArrayList intentsCopy = (ArrayList) pendingIntents.clone();
        pendingIntents.clear();

        for (Object obj : intentsCopy) {
            Intent intent = (Intent) obj;
            String action = intent.getAction();

            // Extras are passed as the caller gave them; the start methods add the user prefix.
            if (action.equals("action_download")) {
                startDownload(intent.getStringExtra("extra_download_key"),
                        intent.getStringExtra("extra_download_target"));
            } else if (action.equals("action_upload")) {
                startUpload(intent.getStringExtra("extra_upload_filepath"),
                        intent.getStringExtra("extra_upload_name"));
            } else if (action.equals("action_delete")) {
                startDelete(intent.getStringExtra("extra_delete_key"));
            } else if (action.equals("action_fetch_all_data")) {
                startFetchList(intent.getStringExtra("extra_fetch_dir"));
            } else if (action.equals("action_rename")) {
                startRename(intent.getStringExtra("extra_rename_oldkey"), intent.getStringExtra("extra_rename_newkey"));
            } else if (action.equals("action_wifi_sync")) {
                // A missing extra reads as false, which resumes held uploads.
                applyWifiSync(intent.getBooleanExtra("extra_wifi_sync", false));
            }
        }
    }

    /**
     * isOn true holds uploads and false resumes the held and PAUSED ones. syncIfEligible sends isOn as "not
     * on wifi". Only keys ending in ".gosafebox" are touched.
     */
    private void applyWifiSync(boolean isOn) {
        // All upload transfers that TransferUtility has recorded, including any left from earlier
        // runs.
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver observer : observers) {
            String key = observer.getKey();
            // consider only real files to sync
            if (key.endsWith(".gosafebox")) {
                if (isOn) {
                    // hold the upload while off wifi
                    hold(observer.getId());
                } else {
                    TransferState state = observer.getState();
                    // Removed before the resume, so the listener no longer ignores a FAILED state
                    // for this id; if the resumed upload fails again, the failure is reported.
                    boolean held = heldUploads.remove(observer.getId());
                    // A held upload is resumed whatever its state, including PENDING_PAUSE and
                    // FAILED; an upload that was not held is resumed only when it is PAUSED.
                    if (held || state.equals(TransferState.PAUSED)) {
                        if (state.equals(TransferState.FAILED)) {
                            // the library drops a transfer's listeners when it fails
                            observer.setTransferListener(new TransferEventListener("action_upload",
                                    observer.getAbsoluteFilePath()));
                        }
                        // continue a held upload
                        transferUtility.resume(observer.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only by start commands.
        return null;
    }

    /**
     * file is the relative remote name; path is the local target and also becomes the listener's
     * event target.
     */
    private void startDownload(String file, String path) {
        File target = new File(path);
        TransferObserver observer = null;
        String key = ObjectTreeBuilder.joinPath(userPrefix, file);
        try {
            observer = transferUtility.download("bucket.example", key, target);
            observer.setTransferListener(new TransferEventListener("action_download", path));
        } catch (Exception e) {
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(2, file);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

        }
    }

    private void startUpload(String localPath, String key) {
        // A missing local path drops the request without any event.
        if (localPath == null) {
            return;
        }

        final File file = new File(localPath);
        TransferObserver observer = null;
        String dataKey = ObjectTreeBuilder.joinPath(userPrefix, key);
        try {
            observer = transferUtility.upload("bucket.example", dataKey, file);
            // The listener is attached before the wifi check. Because hold records the id before
            // pausing, a FAILED state caused by that pause is not reported as an upload failure.
            observer.setTransferListener(new TransferEventListener("action_upload", localPath));
            // pause if not wifi
            pauseUploadIfNotWifi(observer);
        } catch (Exception e) {
            // If the upload cannot start, code 1 is posted with the name as given, without the
            // user prefix.
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(1, key);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }

    }

    /**
     * An upload is held only when the wifi-only setting is on and a network is up but is not wifi;
     * with no network at all the upload is not held.
     */
    private void pauseUploadIfNotWifi(TransferObserver observer) {
        String key = observer.getKey();
        // consider only real files to sync
        if (key.endsWith(".gosafebox")) {
            boolean isCloudWifi = SettingsPreferences.getInstance().isCloudWifiSync();

            if (isCloudWifi && NetworkUtils.isNetworkAvailable(AWSTransferService.this)
                    && !NetworkUtils.isWifi(AWSTransferService.this)) {
                hold(observer.getId());
            }
        }
    }

    /**
     * The id is recorded before the pause, so any state change the pause triggers already sees it
     * as held.
     */
    private void hold(int id) {
        heldUploads.add(id);
        transferUtility.pause(id);
    }

    private void startDelete(final String file) {
        // file stays unprefixed for the task, so its failure event names the object the way the
        // caller did.
        final String key = ObjectTreeBuilder.joinPath(userPrefix, file);

        executor.execute(new DeleteTask(this, key, file));

    }

    private void startRename(String oldKey, String newKey) {

        // Both names are prefixed here; the task gets the unprefixed old name only for its failure
        // event.
        final String oldObjectKey = ObjectTreeBuilder.joinPath(userPrefix, oldKey);
        final String newObjectKey = ObjectTreeBuilder.joinPath(userPrefix, newKey);
        executor.execute(new RenameTask(this, oldObjectKey, newObjectKey, oldKey));

    }

    private void startFetchList(String folder) {
        // The folder, not the full prefix, becomes the request id. For example, userPrefix u1 and
        // folder docs give the prefix u1/docs where the separator is /, and the event is tagged
        // docs.
        final String key = ObjectTreeBuilder.joinPath(userPrefix, folder);
        executor.execute(new ListTask(this, key, folder));
    }

    void onListFetched(List<S3ObjectSummary> summaries) {
    }

    private void fetchCredentials(String token, final ResultCallback callback) {
        // Both early returns call back on the calling thread before any network work; otherwise
        // the check runs on the executor and a notifier reports later.
        if (TextUtils.isEmpty(token)) {
            callback.onResult(false);
            return;
        }
        // Clients exist only after a CredentialsTask has succeeded in this instance, so the first
        // fetch of each instance always goes through account verification.
        if (transferUtility == null || s3Client == null) {
            callback.onResult(false);
            return;
        }

        // The task reports through LauncherApplication.post rather than calling the callback on
        // the executor thread.
        executor.execute(new TokenCheckTask(this, token, callback));
    }

    /**
     * Clients are replaced on every successful fetch or token check. Listeners are attached to recorded transfers
     * only once per service instance, so later refreshes do not add them again.
     */
    void initClients(AWSSessionCredentials credentials) {

        // A new client and TransferUtility are built each time, so later transfers and tasks use
        // the new session credentials.
        s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        s3Client.setEndpoint(NetworkUtils.serverUrl(S3_ENDPOINT));
        // The bucket goes in the path, so any endpoint the server setting names can serve it.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // The SDK's transfers ask for its network-loss handler, which must exist first.
        TransferNetworkLossHandler.getInstance(getApplicationContext());
        transferUtility = new TransferUtility(s3Client, getApplicationContext());

        if (!clientsInitialized) {
            // attach listeners to the transfers already recorded
            clientsInitialized = true;
            // Uploads and downloads recorded by earlier runs get listeners again, with their local
            // file path as the event target, so their later state changes are still reported.
            List<TransferObserver> uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

            List<TransferObserver> downloadObservers = transferUtility.getTransfersWithType(TransferType.DOWNLOAD);

            for (TransferObserver observer : uploadObservers) {
                observer.setTransferListener(new TransferEventListener("action_upload", observer.getAbsoluteFilePath()));
            }

            for (TransferObserver observer : downloadObservers) {
                observer.setTransferListener(new TransferEventListener("action_download", observer.getAbsoluteFilePath()));
            }

        }
    }

    /**
     * The context is used only to build the intent; the stop request goes through the application
     * instance.
     */
    public static void stopService2(Context context) {
        Intent intent = new Intent(context, AWSTransferService.class);
        BaseApplication.getInstance().stopService(intent);
    }

    /**
     * Uses AsyncTask to run the token exchange off the main thread and handle its result in
     * onPostExecute on the main thread.
     */
    public class CredentialsTask extends AsyncTask {

        @Override
        protected AWSSessionCredentials doInBackground(Object[] params) {
            return requestCredentials((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCredentialsFetched((AWSSessionCredentials) o);
        }

        /**
         * params[0] is the web identity token; a rejected token or a network error makes this
         * return null.
         */
        protected AWSSessionCredentials requestCredentials(String... params) {
            String identityToken = params[0];
            String roleArn = "arn:aws:iam::000000000000:role/Cognito_GOSafeboxAuth_Role";
            Credentials credentials = null;

            BasicSessionCredentials sessionCredentials = null;
            try {
                // Anonymous credentials are enough, because the web identity token itself
                // authorizes the role request.
                AWSSecurityTokenService stsClient = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
                stsClient.setEndpoint(NetworkUtils.serverUrl(STS_ENDPOINT));
                AssumeRoleWithWebIdentityRequest assumeRoleWithWebIdentityRequest = new AssumeRoleWithWebIdentityRequest();
                assumeRoleWithWebIdentityRequest.setRoleArn(roleArn);
                assumeRoleWithWebIdentityRequest.setWebIdentityToken(identityToken);
                assumeRoleWithWebIdentityRequest.setRoleSessionName("appSession");
                // Throws when STS rejects the token or cannot be reached; the catch then leaves
                // sessionCredentials null.
                AssumeRoleWithWebIdentityResult assumeRoleWithWebIdentityResult = stsClient.assumeRoleWithWebIdentity(assumeRoleWithWebIdentityRequest);
                credentials = assumeRoleWithWebIdentityResult.getCredentials();

                sessionCredentials = new BasicSessionCredentials(credentials.getAccessKeyId(),
                        credentials.getSecretAccessKey(),
                        credentials.getSessionToken());
            } catch (Exception e) {
                e.printStackTrace();
            }


            return sessionCredentials;
        }

        protected void onCredentialsFetched(AWSSessionCredentials sessionCredentials) {
            // The flag is cleared before the outcome is checked, so the next start command can
            // retry whichever way this ends.
            credentialsPending = false;

            if (sessionCredentials != null) {
                // Clients are built before the queue is drained, since every queued action uses
                // them.
                initClients(sessionCredentials);

                processPendingIntents();

            } else {
                // With the clients cleared, the next fetchCredentials skips the token check and
                // verifies the account again; queued intents wait for a later start command.
                s3Client = null;
                transferUtility = null;
            }
        }
    }

    /**
     * Turns library state changes into EventBus events; target is the local file path that the
     * events carry.
     */
    private class TransferEventListener implements TransferListener {

        String action;
        String target;

        public TransferEventListener(String action, String target) {
            this.action = action;
            this.target = target;
        }


        @Override
        public void onStateChanged(int id, TransferState state) {
            // Uploads: COMPLETED posts code 2 and a FAILED upload that is not held posts code 1,
            // both on ItemLongPressEvent; IN_PROGRESS posts ItemSelectedEvent code 1. Other states
            // post nothing.
            if (action.equals("action_upload")) {
                if (state.equals(TransferState.COMPLETED)) {
                    EventMessages.ItemLongPressEvent event = new EventMessages.ItemLongPressEvent(2, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                } else if (state.equals(TransferState.FAILED) && !heldUploads.contains(id)) {
                    EventMessages.ItemLongPressEvent event = new EventMessages.ItemLongPressEvent(1, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                } else if (state.equals(TransferState.IN_PROGRESS)) {
                    EventMessages.ItemSelectedEvent event = new EventMessages.ItemSelectedEvent(1, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                }
            } else if (action.equals("action_download")) {
                // Downloads use the same codes on TabSelectedEvent, with ItemSelectedEvent code 2
                // for progress; downloads are never held, so every FAILED is reported.
                if (state.equals(TransferState.COMPLETED)) {
                    EventMessages.TabSelectedEvent event = new EventMessages.TabSelectedEvent(2, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                } else if (state.equals(TransferState.FAILED)) {
                    EventMessages.TabSelectedEvent event = new EventMessages.TabSelectedEvent(1, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                } else if (state.equals(TransferState.IN_PROGRESS)) {
                    EventMessages.ItemSelectedEvent event = new EventMessages.ItemSelectedEvent(2, target);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                }
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int i, Exception e) {

        }
    }

    /**
     * true means the clients hold current credentials and the queue may be drained; false starts
     * account verification.
     */
    interface ResultCallback {
        void onResult(boolean result);
    }

}
