package com.jb.safebox.amazon.network;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.jb.safebox.EventMessages;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.tree.ObjectTreeBuilder;

import java.util.List;

class ListTask implements Runnable {
    final AWSTransferService service;
    final String prefix;
    final String requestId;

    ListTask(AWSTransferService service, String prefix, String requestId) {
        this.service = service;
        this.prefix = prefix;
        this.requestId = requestId;
    }

    /**
     * The tree is relative to userPrefix, so the requested folder stays as its first level. An
     * empty listing sends a null root. Exceptions, including ones thrown by buildTree, post code
     * 3.
     */
    @Override
    public void run() {
        try {
            List<S3ObjectSummary> summaries = service.s3Client.a("bucket.example", prefix).a();
            service.onListFetched(summaries);
            Folder filesRoot = ObjectTreeBuilder.buildTree(summaries, service.userPrefix);
            EventMessages.PurchaseEvent event = new EventMessages.PurchaseEvent(filesRoot, requestId);
            org.greenrobot.eventbus.c.a().d(event);

        } catch (Exception e) {
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(3, requestId);
            org.greenrobot.eventbus.c.a().d(event);
        }
    }
}
