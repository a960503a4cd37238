/*
 * Holds the process-wide key chain and PIN, and coordinates account sign-up, login, key checks and
 * the encrypted "secret" file kept in the remote config folder. Static methods start HTTP requests
 * whose callbacks report back through EventBus, or change keys and then re-initialise CryptUtil.
 * Each nested helper writes or downloads one temp file named secretPath plus System.nanoTime(),
 * registers on EventBus, hands the transfer to TransferCommands and finishes only once, either on
 * a matching event or from a delayed task. The secret file holds Base64 lines: a fixed marker
 * string and the data key, each encrypted under the PIN and, in the four-line form, also under the
 * custom key.
 */
package com.jb.safebox.account;

import android.text.TextUtils;
import android.util.Base64;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.account.view.CustomKeyDialog;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.UserProfileManager;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.filetree.Node;
import com.jb.safebox.amazon.filetree.RemoteFile;
import com.jb.safebox.amazon.network.TransferCommands;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.crypto.CustomKeyChain;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.FileUtils;
import com.jb.utils.LogUtil;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountManager2 {
    /**
     * Its parent directory also holds the per-transfer temp files, whose names are this path with
     * a nanoTime suffix.
     */
    public static final String secretPath = NetworkUtils.ROOT_DIR + "config/secret";
    /**
     * Shared by every static method and nested helper, so any key change here is seen by all
     * pending transfers.
     */
    private static CustomKeyChain keyChain = new CustomKeyChain();
    /**
     * Stays null until setPin gets a non-empty value; a null value is what lets the next setPin
     * run the decrypt-and-start sequence again.
     */
    private static String pin = null;

    /**
     * Mirrors the persisted "account_customer_key_crash" preference; it is loaded in
     * checkCustomerKeyCrash and reset in clearCustomerKeyCrash.
     */
    private static boolean customerKeyCrash = false;

    /**
     * True once either a PIN has been set in this process or the key chain holds a customer key.
     */
    public static boolean hasCredentials() {
        return !TextUtils.isEmpty(pin) || !TextUtils.isEmpty(keyChain.getCustomer());
    }

    public static void setPin(String pin) {
        // Only the first non-empty PIN after a null one decrypts the chain, initialises CryptUtil
        // and starts AppDataManager; a later PIN change only replaces the field.
        if (AccountManager2.pin == null && !TextUtils.isEmpty(pin)) {
            keyChain.pinDecryptAll(pin);
            CryptUtil.getInstance(LauncherApplication.getInstance()).init(keyChain);
            AppDataManager.getInstance().start();
        }
        // Runs on every call, so passing null or an empty string clears the stored PIN.
        AccountManager2.pin = pin;
    }

    /**
     * Acts only while the key chain has no customer key, so a second call with a different key
     * does nothing.
     */
    public static void setCustomerKey(String customerKey) {
        if (TextUtils.isEmpty(keyChain.getCustomer())) {
            keyChain.customerKeyDecryptAll(customerKey);
            CryptUtil.getInstance(LauncherApplication.getInstance()).init(keyChain);
            AppDataManager.getInstance().start();
        }
    }

    public static void sendRegisterCode(String email) {
        AccountApi.sendRegisterCode(email, new AccountEventCallback());
    }

    public static void loginAccount(String email) {
        // The reply is turned into an AccountEvent, or into LoginStateEvent(-1) on failure, by
        // AccountInfoCallback.
        AccountApi.registerAccountV2(email, new AccountInfoCallback(email));
    }

    public static void uploadAccountInfo(AccountEntity account) {
        // The reply's "status" is posted as a LoginStateEvent by AccountStatusCallback.
        AmazonApi.authenticate(account.accessToken, new AccountStatusCallback());
    }

    /**
     * With no current account the callback gets onFailure(0, 0, "") at once. Otherwise
     * ChainedCallback updates the account tokens before passing the result on.
     */
    public static void fetchRemoteAccount(String password, HttpCallback callback) {
        AccountEntity account = currentAccount();
        if (account == null) {
            callback.onFailure(0, 0, "");
        } else {
            AmazonApi.loginWithPassword(account.accessToken, password,
                    new ChainedCallback(account, callback));
        }
    }

    public static void registerAccount(String email, String code) {
        // AccountCreateCallback caches the new account and then looks up the remote secret.
        AccountApi.registerAccount(email, code, new AccountCreateCallback(email));
    }

    /**
     * Reacts only to event -3; it re-checks the customer key, refreshes the profile and posts the
     * store's account as an AccountSelectedEvent. Every other event value is ignored.
     */
    public static void onAccountEvent(AccountStore store, int event, Object... args) {
        switch (event) {
            case -3:
                checkCustomerKeyCrash();
                UserProfileManager.refreshProfile();
                EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(store.getAccount()));
                break;
            default:
                break;
        }
    }

    /**
     * With no current account or an empty access token, the callback, if it is non-null, gets
     * false at once and no request is sent.
     */
    public static void verifyAccount(final BooleanCallback callback) {
        final AccountEntity account = currentAccount();
        if (account == null || TextUtils.isEmpty(account.accessToken)) {
            if (callback != null) callback.onResult(false);
        } else {
            AccountApi.flushAccessToken(account.accessToken,
                    new AccountVerifyCallback(account, callback));
        }
    }

    public static boolean hasCustomKey() {
        return keyChain.hasCustomSHA1();
    }

    public static boolean hasPin() {
        return keyChain.hasPinSHA1();
    }


    public static boolean verifyPin(String tempPin) {
        // Short-circuits to false for an empty input or when no PIN hash is stored, before the key
        // chain is asked.
        return !TextUtils.isEmpty(tempPin) && hasPin() && keyChain.verifyPin(tempPin);
    }

    public static boolean verifyCustomKey(String customKey) {
        return keyChain.verifyCustomKey(customKey);
    }

    /**
     * setPin(null) resets the field, so the next non-empty PIN runs the full decrypt-and-start
     * path again.
     */
    public static synchronized void removePin() {
        keyChain.removePin();
        setPin(null);
    }

    public static synchronized void changePin(String pin, String key) {
        // Does nothing, and reports nothing, unless the key is non-empty and verifies as the
        // custom key and the new PIN is non-empty.
        if (!TextUtils.isEmpty(key) && AccountManager2.verifyCustomKey(key)) {
            if (!TextUtils.isEmpty(pin)) {
                keyChain.updatePin(pin, key);
                setPin(pin);
            }
        }
    }

    /**
     * Returns false for an empty PIN. Otherwise it returns true; setPin re-initialises only when
     * no PIN was set before.
     */
    public static synchronized boolean updatePin(String pin) {
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        keyChain.updatePin(pin);
        setPin(pin);
        return true;
    }

    public static synchronized boolean updateCustomKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The current PIN, which may be null, is passed so the chain can protect the new key with
        // it.
        keyChain.updateCustomKey(key, pin);
        CryptUtil.getInstance(LauncherApplication.getInstance()).init(keyChain);
        return true;
    }

    public static synchronized void replaceKeys(String dataKey, String customKey) {
        // Like updateCustomKey, this uses the current PIN and re-initialises CryptUtil so later
        // encryption uses the new keys.
        keyChain.replaceCipherAndPrimaryKey(dataKey, customKey, pin);
        CryptUtil.getInstance(LauncherApplication.getInstance()).init(keyChain);
    }

    public static void uploadKeys(String pin, CredentialCallback callback) {
        // Each call makes a fresh helper because every helper's finished flag and temp path allow
        // only one transfer.
        KeyUploader uploader = new KeyUploader();
        uploader.uploadKey(pin, callback);
    }

    public static void restoreWithPin(String pin, String path, CredentialCallback callback) {
        PinSecretDownloader downloader = new PinSecretDownloader();
        downloader.downloadSecret(pin, path, callback);
    }

    public static void uploadSecret(String custom, String pin, CredentialCallback callback) {
        SecretUploader uploader = new SecretUploader();
        uploader.uploadEncryptedSecret(custom, pin, callback);
    }

    /**
     * Returns without a current account, and does nothing while PrivacyTimer allows locking.
     * Otherwise a persisted crash flag shows the key dialog again; with no flag, the remote secret
     * is checked.
     */
    public static void checkCustomerKeyCrash() {
        if (currentAccount() == null) return;

        if (!PrivacyTimer.isLockAllowed()) {
            customerKeyCrash = PreferenceHelper.getInstance("default_preference_file")
                    .getBoolean("account_customer_key_crash", false);
            if (customerKeyCrash) {
                CustomKeyDialog.show();
                StatisticsManager.getInstance().trackEvent("password_out_show");
            } else {
                SecretDownloadChecker checker = new SecretDownloadChecker();
                checker.checkRemote();
            }
        }
    }

    /**
     * Clears both the in-memory flag and the persisted preference before dismissing the dialog, so
     * the next check does not show the dialog again.
     */
    public static void clearCustomerKeyCrash() {
        customerKeyCrash = false;
        PreferenceHelper.getInstance("default_preference_file")
                .putBoolean("account_customer_key_crash", customerKeyCrash);
        CustomKeyDialog.dismissInstance();
    }

    public static AccountEntity currentAccount() {
        // Returns null while AppDataManager has no account store.
        AccountStore store = AppDataManager.getInstance().getAccountManager();
        return store == null ? null : store.getAccount();
    }

    // Deletes every local file whose name starts with "secret" next to secretPath
    public static void clearSecretFiles() {
        // listFiles returns null when the directory is missing, which the check below handles.
        // Temp files such as secret123456789 also match the prefix and are removed.
        File[] files = new File(secretPath).getParentFile().listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith("secret") && file.exists()) {
                    FileUtils.deleteFile(file.getPath());
                }
            }
        }
    }

    /**
     * Runs in the background to check whether the current customer key still opens the remote
     * secret file. If it does not, it persists the crash flag and shows CustomKeyDialog. If no
     * remote secret exists, it uploads the keys instead.
     */
    public static class SecretDownloadChecker implements CredentialCallback {
        /**
         * Makes verifyFile run at most once per checker.
         */
        private boolean checked = false;
        /**
         * Unique per instance, for example secretPath followed by 123456789, so concurrent
         * downloads do not share a file and the download event can be matched by path.
         */
        private final String tempPath = secretPath + System.nanoTime();

        public void checkRemote() {
            if (currentAccount() == null) {
                return;
            }
            // Fetches only when the account store is not loaded and a customer key is present;
            // verifyFile repeats these checks when the download arrives.
            if (!AppDataManager.getInstance().getAccountManager().isLoaded()
                    && !TextUtils.isEmpty(keyChain.getCustomer())) {
                AccountFetcher fetcher = new AccountFetcher();
                fetcher.fetch(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDownloaded(EventMessages.TabSelectedEvent evt) {
            if (evt.index == 2 && evt.label.equals(tempPath)) {
                EventBus.getDefault().unregister(this);
                verifyFile(evt.index == 2);
            }
        }

        final void verifyFile(boolean succeed) {
            if (checked) return;
            checked = true;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // Exits without reading when the download failed, the file is missing, the store has
            // since loaded, or the customer key is gone.
            File tempFile = new File(tempPath);
            if (!succeed || !tempFile.exists() ||
                    AppDataManager.getInstance().getAccountManager().isLoaded() ||
                    TextUtils.isEmpty(keyChain.getCustomer())) {
                return;
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(tempFile));
                // The file may hold two or four lines; the missing lines of a two-line file read
                // as null.
                String encrypted1 = reader.readLine();
                String encrypted2 = reader.readLine();
                String encrypted3 = reader.readLine();
                String encrypted4 = reader.readLine();
                String name = new String(Base64.decode(encrypted1, Base64.URL_SAFE | Base64.NO_WRAP),
                        CommonUtils.utf8Charset);
                String value = new String(Base64.decode(encrypted2, Base64.URL_SAFE | Base64.NO_WRAP),
                        CommonUtils.utf8Charset);

                if (TextUtils.isEmpty(encrypted3)) {// 兼容老版本，没有以customKey加密的文件
                    String temp = keyChain.decrypt(name, keyChain.getCustomer());
                    // The first decoded line must decrypt to the fixed marker and the second to a
                    // non-empty key. Otherwise the customer key does not open this file, so the
                    // flag is persisted for later launches and the dialog is shown.
                    if (!"abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)
                            || TextUtils.isEmpty(
                            keyChain.decrypt(value, keyChain.getCustomer()))) {//解密key验证
                        PreferenceHelper.getInstance("default_preference_file")
                                .putBoolean("account_customer_key_crash", true);
                        CustomKeyDialog.show();
                        StatisticsManager.getInstance()
                                .trackEvent("password_out_show");
                    }
                    return;
                }

                String decrypted1 = new String(Base64.decode(encrypted3, Base64.URL_SAFE | Base64.NO_WRAP),
                        CommonUtils.utf8Charset);
                String decrypted2 = new String(Base64.decode(encrypted4, Base64.URL_SAFE | Base64.NO_WRAP),
                        CommonUtils.utf8Charset);
                String temp = keyChain.decrypt(decrypted1, keyChain.getCustomer());
                if (!"abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)
                        || TextUtils.isEmpty(
                        keyChain.decrypt(decrypted2, keyChain.getCustomer()))) {
                    temp = keyChain.decrypt(name, keyChain.getCustomer());
                    if (!"abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)
                            || TextUtils.isEmpty(
                            keyChain.decrypt(value, keyChain.getCustomer()))) {
                        PreferenceHelper.getInstance("default_preference_file")
                                .putBoolean("account_customer_key_crash", true);
                        CustomKeyDialog.show();
                        StatisticsManager.getInstance()
                                .trackEvent("password_out_show");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The temp file is deleted after every read attempt, whatever the outcome.
                FileUtils.deleteFile(tempPath);
            }
        }

        @Override
        public void onResult(boolean success, String transferKey) {
            if (success) {
                if (TextUtils.isEmpty(transferKey)) {
                    AccountManager2.uploadKeys(keyChain.getCustomer(), null);
                } else {
                    // A ReloadAccountTask is posted with a delay of 40000 before the download is
                    // queued.
                    LauncherApplication.postDelayed(new ReloadAccountTask(this), 40000);

                    File tempFile = new File(tempPath);
                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }
                    if (tempFile.exists()) {
                        // Removes a leftover file at this path so that an existing file can only
                        // come from this download.
                        tempFile.delete();
                    }

                    // Registered before the download is queued, so the completion event cannot
                    // arrive before the subscription exists.
                    EventBus.getDefault().register(this);
                    TransferCommands.enqueueDownload(LauncherApplication.getInstance(),
                            transferKey, tempFile.getPath());
                }
            }
        }
    }

    /**
     * Restores the data key from a remote secret file using the given PIN. The callback gets true
     * with the decrypted key, or false with a wrong-password or connection-timeout message.
     */
    public static class PinSecretDownloader {
        private boolean finished = false;
        private final String tempPath = secretPath + System.nanoTime();
        private String pin;
        private CredentialCallback callback;

        public void downloadSecret(String pin, String path, CredentialCallback callback) {
            this.callback = callback;
            this.pin = pin;

            // A SyncAccountTask is posted with a delay of 20000; processDownload's finished flag
            // makes sure only the first outcome reaches the callback.
            LauncherApplication.postDelayed(new SyncAccountTask(this), 20000);

            File tempFile = new File(tempPath);
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }

            TransferCommands.enqueueDownload(LauncherApplication.getInstance(), path, tempFile.getPath());
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDownloaded(EventMessages.TabSelectedEvent evt) {
            // Unlike the checker, any index is accepted here; index 2 counts as success and every
            // other value as failure.
            if (evt.label.equals(tempPath)) {
                processDownload(evt.index == 2, false);
            }
        }

        final void processDownload(boolean succeed, boolean customKey) {
            // Guards against a second completion, for example the event arriving after the delayed
            // task has already run.
            if (finished) return;
            finished = true;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            File tempFile = new File(tempPath);
            if (succeed && tempFile.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(tempFile));
                    String encrypted1 = reader.readLine();
                    String encrypted2 = reader.readLine();
                    String encrypted3 = reader.readLine();
                    String encrypted4 = reader.readLine();
                    String name = new String(Base64.decode(encrypted1, Base64.URL_SAFE | Base64.NO_WRAP),
                            CommonUtils.utf8Charset);
                    String value = new String(Base64.decode(encrypted2, Base64.URL_SAFE | Base64.NO_WRAP),
                            CommonUtils.utf8Charset);
                    String temp;

                    if (TextUtils.isEmpty(encrypted3)) {// 兼容老版本，没有以customKey加密的文件
                        temp = keyChain.decrypt(name, pin);
                        if ("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)) {
                            temp = keyChain.decrypt(value, pin);
                            if (!TextUtils.isEmpty(temp)) {
                                callback.onResult(true, temp);
                                return;
                            }
                        }
                        callback.onResult(false,
                                LauncherApplication.getInstance().getString(
                                        R.string.login_wrong_password));
                        return;
                    }

                    String decrypted1 = new String(Base64.decode(encrypted3, Base64.URL_SAFE | Base64.NO_WRAP),
                            CommonUtils.utf8Charset);
                    String decrypted2 = new String(Base64.decode(encrypted4, Base64.URL_SAFE | Base64.NO_WRAP),
                            CommonUtils.utf8Charset);
                    temp = keyChain.decrypt(decrypted1, pin);
                    if ("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)) {
                        temp = keyChain.decrypt(decrypted2, pin);
                        if (!TextUtils.isEmpty(temp)) {
                            callback.onResult(true, temp);
                            return;
                        }
                    }

                    temp = keyChain.decrypt(name, pin);
                    if ("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(temp)) {
                        temp = keyChain.decrypt(value, pin);
                        if (!TextUtils.isEmpty(temp)) {
                            callback.onResult(true, temp);
                            return;
                        }
                    }
                    callback.onResult(false,
                            LauncherApplication.getInstance().getString(
                                    R.string.login_wrong_password));
                    // The finally block still deletes the temp file before this return.
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtils.deleteFile(tempPath);
                }
            }
            // Reached when the download failed, the file is missing, or reading threw an
            // IOException.
            callback.onResult(false,
                    LauncherApplication.getInstance().getString(R.string.connection_timeout));
        }
    }

    /**
     * Writes a four-line secret file and uploads it to the config folder as "secret". The callback
     * gets the success flag and a null result.
     */
    public static class SecretUploader {
        private boolean finished = false;
        private final String tempPath = secretPath + System.nanoTime();
        private CredentialCallback callback;

        public void uploadEncryptedSecret(String custom, String pin, CredentialCallback callback) {
            File tempFile = new File(tempPath);
            this.callback = callback;

            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }

            // The UploadTimeoutTask calls finish(false). If writing throws below, that delayed
            // call is the only way the callback is reached.
            LauncherApplication.postDelayed(new UploadTimeoutTask(this), 20000);
            BufferedWriter writer = null;
            try {
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                writer = new BufferedWriter(new FileWriter(tempFile));
                String encrypted1 = keyChain.encrypt(
                        "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", pin);
                String encrypted2 = keyChain.encrypt(keyChain.getKey(), pin);
                String encrypted3 = keyChain.encrypt(
                        "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", custom);
                String encrypted4 = keyChain.encrypt(keyChain.getKey(), custom);

                // Each line is URL-safe Base64 without wrapping, so no line contains a newline.
                // Lines are joined by "\n" with no trailing newline.
                writer.write(Base64.encodeToString(encrypted1.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.write("\n");
                writer.write(Base64.encodeToString(encrypted2.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.write("\n");
                writer.write(Base64.encodeToString(encrypted3.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.write("\n");
                writer.write(Base64.encodeToString(encrypted4.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.flush();
                writer.close();

                // Registered before the upload starts so the completion event is not missed.
                EventBus.getDefault().register(this);
                TransferCommands.uploadToConfig(LauncherApplication.getInstance(),
                        tempFile.getPath(), "secret");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventUploaded(EventMessages.ItemLongPressEvent evt) {
            // Accepts only an ItemLongPressEvent whose title is this temp path; position 2 means
            // success and any other value means failure.
            if (!TextUtils.isEmpty(evt.title) && evt.title.equals(tempPath)) {
                if (evt.position == 2) {
                    finish(true);
                } else {
                    finish(false);
                }
            }
        }

        final void finish(boolean succeed) {
            // Only the first of the upload event and the timeout is acted on; it unregisters the
            // helper, deletes the temp file and notifies the callback.
            if (finished) return;
            finished = true;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            FileUtils.deleteFile(tempPath);
            if (callback != null) {
                callback.onResult(succeed, null);
            }
        }
    }

    /**
     * Uploads a two-line secret file protected only by the given PIN. finish hands the callback
     * the chain's data key.
     */
    public static class KeyUploader {
        private boolean finished = false;
        private final String tempPath = secretPath + System.nanoTime();
        private CredentialCallback callback;

        public void uploadKey(String pin, CredentialCallback callback) {
            File tempFile = new File(tempPath);
            this.callback = callback;

            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }

            LauncherApplication.postDelayed(new KeyUploadTimeoutTask(this), 20000);
            BufferedWriter writer = null;
            try {
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }

                // Runs before getKey is read below, so the encrypted key line is written from the
                // chain's current key.
                keyChain.ensureCipherKey();

                writer = new BufferedWriter(new FileWriter(tempFile));
                String encrypted1 = keyChain.encrypt(
                        "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", pin);
                String encrypted2 = keyChain.encrypt(keyChain.getKey(), pin);

                writer.write(Base64.encodeToString(encrypted1.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.write("\n");
                writer.write(Base64.encodeToString(encrypted2.getBytes(CommonUtils.utf8Charset),
                        Base64.URL_SAFE | Base64.NO_WRAP));
                writer.flush();
                writer.close();

                EventBus.getDefault().register(this);
                TransferCommands.uploadToConfig(LauncherApplication.getInstance(),
                        tempFile.getPath(), "secret");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventUploaded(EventMessages.ItemLongPressEvent evt) {
            if (!TextUtils.isEmpty(evt.title) && evt.title.equals(tempPath)) {
                if (evt.position == 2) {
                    finish(true);
                } else {
                    finish(false);
                }
            }
        }

        final void finish(boolean succeed) {
            if (finished) return;
            finished = true;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            FileUtils.deleteFile(tempPath);
            if (callback != null) {
                // The key is read from the chain at finish time and is passed even when the upload
                // failed.
                callback.onResult(succeed, keyChain.getKey());
            }
        }
    }

    /**
     * Lists the remote config folder and reports the download key of its "secret" file, or null
     * when no such file exists.
     */
    public static class AccountFetcher {
        public boolean finished = false;
        private CredentialCallback callback;

        public void fetch(CredentialCallback callback) {
            this.callback = callback;

            // Registered before the listing request so the reply event cannot be missed.
            EventBus.getDefault().register(this);
            TransferCommands.fetchConfigListing(LauncherApplication.getInstance());

            // A FlushAccountTask is posted with a delay of 20000; notifyResult's finished flag
            // allows only one result.
            LauncherApplication.postDelayed(new FlushAccountTask(this), 20000);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventFetchData(EventMessages.PurchaseEvent evt) {
            // Listings of other directories are ignored, and the fetcher stays registered for the
            // right one.
            if (StoragePaths.CONFIG_DIR.equals(evt.dir)) {
                EventBus.getDefault().unregister(this);
                LogUtil.logDebug("accountFetch= " + evt.root);
                // A null root still counts as success and reports a null key, so callers treat it
                // as no secret.
                if (evt.root == null) {
                    notifyResult(true, null);
                } else {
                    String secretPath = null;
                    if (evt.root.getChildren() != null) {
                        evt.root.getChildren();
                        for (int i = 0; i < evt.root.getChildren().size(); i++) { // 子文件、文件夹
                            Node child = evt.root.getChildren().get(i);
                            // Looks for a child folder named "config" and then for its first child
                            // named "secret"; the break leaves only the inner loop.
                            if (child.isFolder() && "config".equals(child.getName())) {
                                Folder folder = (Folder) child;
                                if (folder.getChildren() != null && folder.getChildren().size() > 0) {
                                    Iterator<Node> it = folder.getChildren().iterator();
                                    while (it.hasNext()) { // 子文件、文件夹
                                        Node child2 = it.next();
                                        if ("secret".equals(child2.getName())) {
                                            RemoteFile file = (RemoteFile) child2;
                                            secretPath = file.getDownloadKey();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported even when no "secret" file was found, with a null key in
                    // that case.
                    notifyResult(true, secretPath);
                }
            }
        }

        final void notifyResult(boolean succeed, String value) {
            // Ensures the callback runs once, whether the listing event or the delayed task comes
            // first.
            if (finished) return;
            finished = true;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (callback != null) callback.onResult(succeed, value);
        }
    }

    public interface CredentialCallback {
        /**
         * The result string depends on the helper: a download key, a decrypted key, the chain's
         * key, an error message or null.
         */
        void onResult(boolean succeed, String result);
    }

    public interface BooleanCallback {
        /**
         * Used by verifyAccount, which may also be given a null BooleanCallback.
         */
        void onResult(boolean succeed);
    }

}
