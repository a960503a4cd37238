/*
 * Keeps password entries stored on the device in step with a remote folder named password, using
 * short-lived task objects that register on EventBus when built, request a transfer or a listing,
 * and act on the matching result event on the main thread. Each entry lives as a JSON file named
 * by its key under UrlAccountPaths.Paths.dirPath, and uploads and downloads move these files. A
 * listing of the remote folder drives the choices: mergeState weighs an entry's update state and
 * time against the remote file's last-modified time to keep the local copy, take the cloud one, or
 * ask the user through a MergeDialogTask. After a successful transfer, SyncStateTask copies the
 * remote timestamp into the entry and sets state 1, which the other tasks treat as synced. Tasks
 * unregister after acting on their event or giving up on retries.
 */
package com.jb.safebox.main.password;

import android.content.Context;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.filetree.Node;
import com.jb.safebox.amazon.filetree.RemoteFile;
import com.jb.safebox.amazon.network.TransferCommands;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.utils.FileUtils;
import com.jb.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PasswordSync {
    /**
     * Returns every account from UrlAccountHelper in a new list and, as a side effect, rewrites
     * each one's JSON file, so later uploads send current content. A write or JSON failure for one
     * entry is only logged; the entry still goes into the returned list and the loop moves on.
     */
    public static List loadAccounts() {
        List accounts = UrlAccountHelper.getAccounts();
        List beans = new ArrayList();
        Iterator iterator = accounts.iterator();
        while (iterator.hasNext()) {
            UrlAccount b = (UrlAccount) iterator.next();
            LogUtil.logDebug("b.getAccount:" + b.getAccount());
            beans.add(b);
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // The file name is the entry's key as a decimal string; remote files are matched
                // to entries by this same name throughout the class.
                fw = new FileWriter(FileUtils.createFile(UrlAccountPaths.Paths.dirPath + String.valueOf(b.getKey()), true));
                bw = new BufferedWriter(fw);
                // The inner catch separates a failed serialization or write, logged as FAIL, from
                // a failure to create or open the file, which reaches the outer catch.
                try {
                    bw.write(b.toJson().toString());
                    bw.flush();
                    LogUtil.logDebug("G " + b.getKey() + " " + b.getAccount() + " JSON DONE");
                } catch (Exception ex) {
                    LogUtil.logDebug("G " + b.getKey() + " " + b.getAccount() + " JSON FAIL");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return beans;
    }

    /**
     * Writes one entry the same way loadAccounts writes each; failures are only logged, so callers
     * cannot tell whether the file was written.
     */
    public static void writeBeanFile(UrlAccount bean) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        LogUtil.logDebug("preparedFile");
        try {
            fw = new FileWriter(FileUtils.createFile(UrlAccountPaths.Paths.dirPath + String.valueOf(bean.getKey()), true));
            bw = new BufferedWriter(fw);
            try {
                bw.write(bean.toJson().toString());
                bw.flush();
                LogUtil.logDebug("G " + bean.getKey() + " " + bean.getAccount() + " JSON DONE");
            } catch (Exception ex) {
                LogUtil.logDebug("G " + bean.getKey() + " " + bean.getAccount() + " JSON FAIL");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Never returns null: if the file cannot be opened or its text is not valid JSON, the
     * UrlAccount built at the start comes back with whatever its constructor set, and only a log
     * line marks the failure.
     */
    public static UrlAccount readBeanFile(File file) {
        UrlAccount bean = new UrlAccount();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            try {
                StringBuffer result = new StringBuffer();
                // Lines are joined without separators and reading stops at the first empty line as
                // well as at end of file, so any text after a blank line is not parsed; the single
                // line writeBeanFile writes is read whole.
                for (String txt = br.readLine(); txt != null && !txt.isEmpty(); txt = br.readLine()) {
                    result.append(txt);
                }
                bean.readJson(new JSONObject(result.toString()));
            } catch (Exception ex) {
                LogUtil.logDebug("解析文件 " + file.getName() + " 出错");
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            LogUtil.logDebug("解析文件 " + file.getName() + " 出错");
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bean;
    }

    /**
     * UploadSyncTask's constructor rewrites the local file and registers for the listing before
     * start requests it; the application instance serves as context.
     */
    public static void syncBean(UrlAccount bean) {
        new UploadSyncTask(bean, LauncherApplication.getInstance()).start();
    }

    // 0: keep the local file, 1: take the cloud file, 2: conflict to be resolved by the user
    public static int mergeState(UrlAccount srcBean, long dstTime) {
        int merge = 1;
        LogUtil.logDebug("mergeBean:srcBean.getUpdateState():" + srcBean.getUpdateState() + " srcBean.getUpdateTime():" + srcBean.getUpdateTime() + " dstTime:" + dstTime);
        // State 1: a newer remote file wins, e.g. local time 1000 and remote 2000 give 1. State 2
        // (pending local changes): the same times give 2, a conflict. In both, a local time equal
        // to or after the remote one gives 0, as does any other state such as 0.
        if (srcBean.getUpdateState() == 1) {
            merge = srcBean.getUpdateTime() < dstTime ? 1 : (srcBean.getUpdateTime() == dstTime) ? 0 : 0;
        } else if (srcBean.getUpdateState() == 2) {
            merge = srcBean.getUpdateTime() < dstTime ? 2 : (srcBean.getUpdateTime() == dstTime) ? 0 : 0;
        } else {
            merge = 0;
        }
        LogUtil.logDebug("mergeBean res:" + merge);
        return merge;
    }

    /**
     * Only the remote copy is targeted: the task lists the cloud folder and queues deletion of the
     * file named by the key; nothing here touches the local database or file.
     */
    public static void deleteAccount(UrlAccount bean, Context mcontext) {
        new DeleteAccountTask(bean, mcontext).start();
    }

    /**
     * DownloadSyncTask snapshots local entries, rewriting their files, in its constructor, before
     * the listing is requested.
     */
    public static void syncAll(Context mcontext) {
        new DownloadSyncTask(mcontext).start();
    }

    /**
     * Builds a local-versus-cloud confirm dialog and posts it; it never registers on EventBus
     * itself, and the callback it builds is given this task and the dialog.
     */
    static class MergeDialogTask {
        Context context;
        String downloadKey;
        UrlAccount bean;
        private final ConfirmDialog dialog;

        public MergeDialogTask(Context mcontext, UrlAccount mBean, String downloadKey) {
            context = mcontext;
            bean = mBean;
            this.downloadKey = downloadKey;
            dialog = new ConfirmDialog();
            // The two choice labels are the local and the cloud strings; this single-entry form
            // hands DialogActionCallback only this task and the dialog.
            dialog.setConfirmParams(context.getResources().getString(R.string.confirm_merge), context.getResources().getString(R.string.confirm_merge_content), context.getResources().getString(R.string.local_str), context.getResources().getString(R.string.cloud_str), new DialogActionCallback(this, dialog));
        }

        /**
         * The map must not be empty: the first key is taken with iterator.next(), which throws
         * NoSuchElementException on an empty map; DownloadSyncTask checks isEmpty before calling
         * this.
         */
        public MergeDialogTask(Context mcontext, Map map) {
            context = mcontext;
            Iterator iterator = map.keySet().iterator();
            bean = (UrlAccount) iterator.next();
            // Each map value is the RemoteFile matched to its key entry, which supplies the
            // download key for the cloud side.
            downloadKey = ((RemoteFile) map.get(bean)).getDownloadKey();
            dialog = new ConfirmDialog();
            // DialogBatchCallback receives the whole map and the same iterator, already past the
            // first entry, so the remaining conflicts are reachable from it; only the batch dialog
            // gets check text.
            dialog.setConfirmParams(context.getResources().getString(R.string.confirm_merge), context.getResources().getString(R.string.confirm_merge_content), context.getResources().getString(R.string.local_str), context.getResources().getString(R.string.cloud_str), new DialogBatchCallback(this, dialog, map, iterator));
            dialog.setCheckText(context.getResources().getString(R.string.same_operation_str));
        }

        /**
         * LauncherActivity shows the dialog of every ViewEvent.
         */
        public void start() {
            EventBus.getDefault().post(new EventMessages.ViewEvent(dialog));
        }
    }

    /**
     * Registration in the constructor puts the subscriber in place before start requests the
     * listing.
     */
    public static class DeleteAccountTask {
        Context context;
        UrlAccount bean;
        /**
         * Taken when the task is built and compared with event.listedAt; System.nanoTime readings
         * only mean something relative to other nanoTime readings in the same process, so listedAt
         * has to come from that clock.
         */
        private final long asked = System.nanoTime();

        public DeleteAccountTask(UrlAccount mBean, Context mcontext) {
            context = mcontext;
            bean = mBean;
            EventBus.getDefault().register(this);
        }

        public void start() {
            TransferCommands.fetchPasswordListing(context);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSFetchData(EventMessages.PurchaseEvent event) {
            // Listings for other folders arrive as the same event type and are ignored here, as is
            // one begun before this task asked (another task's, older than the cloud).
            if (!event.dir.equals(StoragePaths.PASSWORD_DIR) || event.listedAt < asked) {
                return;
            }
            LogUtil.logDebug("DeleteTask onEventAWSFetchData getAccountKey\uff1a" + bean.getKey());
            // Unregistering comes before the null check, so a listing with no root ends this task
            // without deleting anything.
            EventBus.getDefault().unregister(this);
            Folder dir = event.root;
            if (dir == null) {
                return;
            }
            for (Node folder : dir.getChildren()) {
                // Only a top-level child named password is searched, and every child inside it
                // must be a RemoteFile, since each one is cast.
                if (folder.getName().equals("password")) {
                    for (Node node : ((Folder) folder).getChildren()) {
                        RemoteFile file = (RemoteFile) node;
                        LogUtil.logDebug("DeleteTask file\uff1a" + file.getName());
                        // Every file with a matching name is queued, not just the first.
                        if (file.getName().equals(String.valueOf(bean.getKey()))) {
                            LogUtil.logDebug("DeleteTask file c\uff1a" + file.getName());
                            TransferCommands.enqueueDelete(context, file.getDownloadKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the remote file named by the entry's key and stores its last-modified time as the
     * entry's update time with state 1. Upload and download tasks start it after a transfer
     * succeeds, so the stored time equals the cloud's and mergeState returns 0 for this entry
     * until the cloud copy gets a later time.
     */
    public static class SyncStateTask {
        private Context context;
        private UrlAccount bean;
        private final long asked = System.nanoTime();

        public SyncStateTask(Context mcontext, UrlAccount mbean) {
            context = mcontext;
            bean = mbean;
            EventBus.getDefault().register(this);
        }

        public void start() {
            LogUtil.logDebug("start sync");
            TransferCommands.fetchPasswordListing(context);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSFetchData(EventMessages.PurchaseEvent event) {
            // Listings for other folders arrive as the same event type and are ignored here, as is
            // one begun before this task asked (another task's, older than the cloud).
            if (!event.dir.equals(StoragePaths.PASSWORD_DIR) || event.listedAt < asked) {
                return;
            }
            Folder dir = event.root;
            if (dir != null) {
                // Unregistering only when a root is present means a listing with a null root
                // leaves this task waiting for the next password listing.
                EventBus.getDefault().unregister(this);
                // The label lets an exhausted password folder continue with the next top-level
                // child instead of ending the handler.
                folders:
                for (Node folder : dir.getChildren()) {
                    if (folder.getName().equals("password")) {
                        Iterator iterator = ((Folder) folder).getChildren().iterator();
                        while (true) {
                            Node node;
                            RemoteFile file;
                            // Skips files until one's name equals the key; if the entry has no
                            // remote file, nothing is saved and the task has already unregistered.
                            do {
                                if (!iterator.hasNext()) {
                                    continue folders;
                                }
                                node = (Node) iterator.next();
                                file = (RemoteFile) node;
                            } while (!file.getName().equals(String.valueOf(bean.getKey())));
                            bean.setUpdateState(1);
                            LogUtil.logDebug("sync：mBean.getAccount()：" + bean.getAccount() + " getMlastModified:" + file.getLastModified().getTime());
                            bean.setUpdateTime(file.getLastModified().getTime());
                            // True is passed here as for other existing entries; only
                            // DownloadTask's new-entry path passes false.
                            UrlAccountHelper.saveOrUpdate(bean, true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the entry's local file under its key and waits on the main thread for the result
     * event; position 2 is handled as success and 1 as failure.
     */
    public static class UploadTask {
        private Context context;
        private UrlAccount bean;
        private int retryCount;

        public UploadTask(Context mcontext, UrlAccount mbean) {
            context = mcontext;
            bean = mbean;
            retryCount = 0;
            EventBus.getDefault().register(this);
        }

        public void start() {
            LogUtil.logDebug("upload start");
            TransferCommands.uploadToPasswords(context, UrlAccountPaths.Paths.dirPath + String.valueOf(bean.getKey()), String.valueOf(bean.getKey()));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSUploadState(EventMessages.ItemLongPressEvent event) {
            LogUtil.logDebug("onEventAWSUploadState");
            // event.title carries a path; only its last segment is compared with the key, so
            // results for other entries' uploads pass through.
            if (event.position == 2) {
                if (new File(event.title).getName().equals(String.valueOf(bean.getKey()))) {
                    LogUtil.logDebug("upload success mBean.getAccount()\uff1a" + bean.getAccount());
                    // Done: a later upload of the same entry has its own task.
                    EventBus.getDefault().unregister(this);
                    // SyncStateTask then reads the new remote last-modified time, so the entry
                    // ends with state 1 and a time equal to the cloud's.
                    new PasswordSync.SyncStateTask(context, bean).start();
                }
            } else if (event.position == 1 && new File(event.title).getName().equals(String.valueOf(bean.getKey()))) {
                // Five attempts in all: the first upload plus up to four retries. Failures 1 to 4
                // raise retryCount to 1 to 4 and upload again; the fifth makes it 5, and the task
                // unregisters, leaving the entry's state as it was.
                ++retryCount;
                if (retryCount < 5) {
                    TransferCommands.uploadToPasswords(context, UrlAccountPaths.Paths.dirPath + String.valueOf(bean.getKey()), String.valueOf(bean.getKey()));
                } else {
                    EventBus.getDefault().unregister(this);
                    LogUtil.logDebug("upload fail 5 more times!");
                }
            }
        }
    }

    /**
     * Fetches one cloud file into dirPath plus fileName and applies it either as a new entry (name
     * constructor) or onto an existing one (bean constructor, where fileName is the bean's key).
     */
    public static class DownloadTask {
        private Context context;
        private String downloadKey;
        private String fileName;
        private UrlAccount bean;
        private boolean isExistingBean;
        private int retryCount;

        public DownloadTask(Context mcontext, String name, String key) {
            context = mcontext;
            downloadKey = key;
            fileName = name;
            retryCount = 0;
            isExistingBean = false;
            EventBus.getDefault().register(this);
        }

        public DownloadTask(Context mcontext, UrlAccount mbean, String key) {
            context = mcontext;
            downloadKey = key;
            bean = mbean;
            fileName = String.valueOf(mbean.getKey());
            retryCount = 0;
            isExistingBean = true;
            EventBus.getDefault().register(this);
        }

        public void start() {
            LogUtil.logDebug("download start");
            TransferCommands.enqueueDownload(context, downloadKey, UrlAccountPaths.Paths.dirPath + fileName);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSDownloadState(EventMessages.TabSelectedEvent event) {
            LogUtil.logDebug("onEventAWSDownloadState");
            LogUtil.logDebug("mstate:" + event.index);
            LogUtil.logDebug("mFilePath:" + event.label);
            // index 2 is handled as a finished download and index 1 as a failed one; event.label
            // is the local path, matched by its file name.
            if (event.index == 2) {
                File file = new File(event.label);
                if (file.getName().equals(fileName)) {
                    EventBus.getDefault().unregister(this);
                    // The download was written to the entry's local file, so the parsed JSON is
                    // the cloud's version of the entry.
                    UrlAccount newBean = PasswordSync.readBeanFile(file);
                    LogUtil.logDebug("newBean:" + newBean.getKey());
                    // This state is saved only with a new entry; an existing bean changes just the
                    // five copied fields here, and its state becomes 1 when SyncStateTask finds
                    // the remote file.
                    newBean.setUpdateState(1);
                    if (isExistingBean) {
                        // Copying into the existing bean keeps its object and key; fields other
                        // than these five stay as they were.
                        bean.setAccount(newBean.getAccount());
                        bean.setPassword(newBean.getPassword());
                        bean.setName(newBean.getName());
                        bean.setUrl(newBean.getUrl());
                        bean.setMark(newBean.getMark());
                        UrlAccountHelper.saveOrUpdate(bean, true);
                        new SyncStateTask(context, bean).start();
                    } else {
                        UrlAccountHelper.saveOrUpdate(newBean, false);
                        new SyncStateTask(context, newBean).start();
                    }
                }
            } else if (event.index == 1 && new File(event.label).getName().equals(fileName)) {
                // Same limit as UploadTask: five download attempts, then the task unregisters.
                ++retryCount;
                if (retryCount < 5) {
                    TransferCommands.enqueueDownload(context, downloadKey, UrlAccountPaths.Paths.dirPath + fileName);
                } else {
                    EventBus.getDefault().unregister(this);
                    LogUtil.logDebug("download fail 5 more times!");
                }
            }
        }
    }

    /**
     * Local entries loaded in the constructor are compared with one listing of the cloud password
     * folder. Each remote file is downloaded, kept, or held for a conflict dialog; each local
     * entry is then uploaded, deleted locally, or marked synced depending on whether the cloud has
     * it.
     */
    public static class DownloadSyncTask {
        private Context context;
        /**
         * Snapshot taken when the task is built; entries added afterwards are not part of this
         * run.
         */
        private List beans;
        private final long asked = System.nanoTime();

        public DownloadSyncTask(Context mcontext) {
            context = mcontext;
            beans = PasswordSync.loadAccounts();
            EventBus.getDefault().register(this);
        }

        public void start() {
            LogUtil.logDebug("DownloadSyncTask sync:");
            TransferCommands.fetchPasswordListing(context);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSFetchData(EventMessages.PurchaseEvent event) {
            // Listings for other folders arrive as the same event type and are ignored here, as is
            // one begun before this task asked (another task's, older than the cloud).
            if (event.dir.equals(StoragePaths.PASSWORD_DIR) && event.listedAt >= asked) {
                LogUtil.logDebug("onEventAWSFetchDownloadSyncData");
                Folder dir = event.root;
                // Unregistering before looking at the root means one listing ends the task
                // whatever it contains.
                EventBus.getDefault().unregister(this);
                if (dir != null) {
                    Iterator folderIterator = dir.getChildren().iterator();
                    while (true) {
                        // Walks top-level children until one is named password; when none is, this
                        // loop ends and the outer loop returns at once, so nothing is uploaded or
                        // deleted.
                        while (folderIterator.hasNext()) {
                            Node child = (Node) folderIterator.next();
                            if (child.getName().equals("password")) {
                                Folder folder = (Folder) child;
                                Map conflicts = new HashMap();
                                Iterator fileIterator = folder.getChildren().iterator();
                                while (fileIterator.hasNext()) {
                                    Node node = (Node) fileIterator.next();
                                    RemoteFile file = (RemoteFile) node;
                                    LogUtil.logDebug("onEventAWSFetchData file.getName()：" + file.getName());
                                    boolean hasLocalBean = false;
                                    Iterator beanIterator = beans.iterator();
                                    while (beanIterator.hasNext()) {
                                        UrlAccount mBean = (UrlAccount) beanIterator.next();
                                        LogUtil.logDebug("onEventAWSFetchData String.valueOf(bean.getAccountKey())：" + String.valueOf(mBean.getKey()));
                                        // Names are matched against the key in decimal, the form
                                        // writeBeanFile uses.
                                        if (file.getName().equals(String.valueOf(mBean.getKey()))) {
                                            hasLocalBean = true;
                                            // Every remote file is compared with every local bean.
                                            // Conflicts (2) are gathered so one
                                            // dialog covers them all.
                                            int merge = PasswordSync.mergeState(mBean, file.getLastModified().getTime());
                                            switch (merge) {
                                                case 0:
                                                    LogUtil.logDebug("merge:0 使用客户端文件");
                                                    // A kept entry is uploaded only if it has pending
                                                    // changes; state 1 with a local time at or after the
                                                    // remote one needs no transfer, and state 0 entries
                                                    // found in the cloud are marked synced further down
                                                    // instead.
                                                    if (mBean.getUpdateState() == 2) {
                                                        new PasswordSync.UploadTask(context, mBean).start();
                                                    }
                                                    break;
                                                case 1:
                                                    LogUtil.logDebug("merge:1 使用云端文件 本地文件打上更新时间");
                                                    // The existing bean receives the cloud fields, then
                                                    // SyncStateTask stores the remote time.
                                                    new PasswordSync.DownloadTask(context, mBean, file.getDownloadKey()).start();
                                                    break;
                                                case 2:
                                                    LogUtil.logDebug("merge:2 异议！！");
                                                    // Keyed by the local entry with its remote file as
                                                    // value, the shape the batch MergeDialogTask
                                                    // constructor reads.
                                                    conflicts.put(mBean, file);
                                            }
                                        }
                                    }
                                    // A remote file with no local entry of the same key is fetched
                                    // as a new entry; its name becomes the local file name.
                                    if (!hasLocalBean) {
                                        LogUtil.logDebug("本地没有的话就要拉下来了：" + file.getName() + "  DownloadKey:" + file.getDownloadKey());
                                        new PasswordSync.DownloadTask(context, file.getName(), file.getDownloadKey()).start();
                                    }
                                }
                                if (!conflicts.isEmpty()) {
                                    // One dialog is built for all conflicts found in this run.
                                    new MergeDialogTask(context, conflicts).start();
                                }
                                Iterator localIterator = beans.iterator();
                                while (localIterator.hasNext()) {
                                    UrlAccount localBean = (UrlAccount) localIterator.next();
                                    boolean inCloud = false;
                                    for (Node remoteNode : folder.getChildren()) {
                                        RemoteFile file = (RemoteFile) remoteNode;
                                        // The "|| inCloud" keeps the flag true once any file
                                        // matched, since the loop never breaks.
                                        inCloud = file.getName().equals(String.valueOf(localBean.getKey())) || inCloud;
                                    }
                                    // Worked cases: an entry absent from the cloud with state 0 or
                                    // 2 is uploaded; absent with state 1 it was synced before, so
                                    // it is removed locally. Present with state 0 it is only
                                    // marked 1 and saved, without an upload.
                                    if (!inCloud && localBean.getUpdateState() != 1) {
                                        new PasswordSync.UploadTask(context, localBean).start();
                                    } else if (!inCloud && localBean.getUpdateState() == 1) {
                                        UrlAccountHelper.deleteAccount(localBean);
                                    }
                                    if (inCloud && localBean.getUpdateState() == 0) {
                                        localBean.setUpdateState(1);
                                        UrlAccountHelper.saveOrUpdate(localBean, true);
                                        LogUtil.logDebug("由于某种未知原因，该项" + localBean.getName() + "云端已有，但本地端显示为未上传，直接将本地端同步标志设置为已同步：" + 1);
                                    }
                                }
                                // Only the first password folder is processed.
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    LogUtil.logDebug("dir == null");
                    // With no root, every entry not in state 1 is uploaded and synced entries are
                    // left alone; nothing is downloaded or deleted.
                    Iterator iterator = beans.iterator();
                    while (iterator.hasNext()) {
                        UrlAccount localBean = (UrlAccount) iterator.next();
                        if (localBean.getUpdateState() != 1) {
                            LogUtil.logDebug("bean.getUpdateState() == 0 or 2");
                            new PasswordSync.UploadTask(context, localBean).start();
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Pushes one entry after a local change: its file is rewritten in the constructor, then the
     * cloud listing decides whether to upload, download, ask the user, or delete locally.
     */
    public static class UploadSyncTask {
        private Context context;
        private UrlAccount bean;
        private final long asked = System.nanoTime();

        public UploadSyncTask(UrlAccount mBean, Context mcontext) {
            context = mcontext;
            bean = mBean;
            // Writing before registering and before start means any upload this task triggers
            // sends the entry's current fields.
            PasswordSync.writeBeanFile(mBean);
            EventBus.getDefault().register(this);
        }

        public void start() {
            LogUtil.logDebug("UploadSyncTask sync:");
            TransferCommands.fetchPasswordListing(context);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAWSFetchData(EventMessages.PurchaseEvent event) {
            // Listings for other folders, or begun before this task was built, are skipped, and
            // the task stays registered for the next one.
            if (event.dir.equals(StoragePaths.PASSWORD_DIR) && event.listedAt >= asked) {
                LogUtil.logDebug("UploadSyncTask onEventAWSFetchData");
                Folder dir = event.root;
                EventBus.getDefault().unregister(this);
                // A null root or an entry in state 0 skips the comparison and goes straight to the
                // upload in the else branch.
                if (dir != null && bean.getUpdateState() != 0) {
                    Iterator folderIterator = dir.getChildren().iterator();
                    Node child;
                    // If the root has no password child, the handler returns without uploading or
                    // deleting.
                    do {
                        if (!folderIterator.hasNext()) {
                            return;
                        }
                        child = (Node) folderIterator.next();
                    } while (!child.getName().equals("password"));
                    Iterator fileIterator = ((Folder) child).getChildren().iterator();
                    while (fileIterator.hasNext()) {
                        Node node = (Node) fileIterator.next();
                        RemoteFile file = (RemoteFile) node;
                        LogUtil.logDebug("file.getName()：" + file.getName() + " file.getMlastModified().getTime():" + file.getLastModified().getTime());
                        if (file.getName().equals(String.valueOf(bean.getKey()))) {
                            // Only the first file whose name matches is used; every case returns.
                            int merge = PasswordSync.mergeState(bean, file.getLastModified().getTime());
                            switch (merge) {
                                case 0:
                                    LogUtil.logDebug("merge:0 使用客户端文件");
                                    // Merge 0 uploads whatever the state, so a synced entry whose
                                    // local time is at or after the remote one is sent again.
                                    new PasswordSync.UploadTask(context, bean).start();
                                    return;
                                case 1:
                                    LogUtil.logDebug("merge:1 使用云端文件 本地文件打上更新时间");
                                    new PasswordSync.DownloadTask(context, bean, file.getDownloadKey()).start();
                                    return;
                                case 2:
                                    LogUtil.logDebug("merge:2 异议！！");
                                    // The dialog offers keeping the local copy or taking the cloud
                                    // file behind this download key.
                                    EventBus.getDefault().unregister(this);
                                    new PasswordSync.MergeDialogTask(context, bean, file.getDownloadKey()).start();
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                    // not in the cloud folder: upload pending changes, or drop an entry that was already synced
                    if (bean.getUpdateState() == 2) {
                        new PasswordSync.UploadTask(context, bean).start();
                    } else if (bean.getUpdateState() == 1) {
                        UrlAccountHelper.deleteAccount(bean);
                    }
                    return;
                } else {
                    new PasswordSync.UploadTask(context, bean).start();
                }
            }
        }
    }
}
