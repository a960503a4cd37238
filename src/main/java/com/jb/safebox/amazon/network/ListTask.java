/*
 * Lists every object under one prefix, reading all pages, and posts the result as a folder tree.
 * The service's onListFetched gets the raw summaries first; ObjectTreeBuilder then strips the user
 * prefix and builds the tree. The tree goes out in a PurchaseEvent tagged with the request id and
 * the start time. An empty listing gives a null tree in that event. Any exception, including from
 * a key that does not start with the user prefix, posts ItemRenamedEvent code 3 instead.
 */
package com.jb.safebox.amazon.network;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.jb.safebox.EventMessages;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.tree.ObjectTreeBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

class ListTask implements Runnable {
    final AWSTransferService service;
    final String prefix;
    /**
     * The unprefixed folder name, sent back in both the success and the failure event.
     */
    final String requestId;

    ListTask(AWSTransferService service, String prefix, String requestId) {
        this.service = service;
        this.prefix = prefix;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Taken before the request from the monotonic clock, so it can only be compared with other
        // nanoTime values.
        long listedAt = System.nanoTime();
        try {
            // A listing comes in pages of at most 1000 keys; all pages are read.
            ObjectListing listing = service.s3Client.listObjects("bucket.example", prefix);
            List<S3ObjectSummary> summaries = new ArrayList<S3ObjectSummary>(listing.getObjectSummaries());
            while (listing.isTruncated()) {
                listing = service.s3Client.listNextBatchOfObjects(listing);
                summaries.addAll(listing.getObjectSummaries());
            }
            service.onListFetched(summaries);
            Folder filesRoot = ObjectTreeBuilder.buildTree(summaries, service.userPrefix);
            EventMessages.PurchaseEvent event = new EventMessages.PurchaseEvent(filesRoot, requestId);
            event.listedAt = listedAt;
            EventBus.getDefault().post(event);

        } catch (Exception e) {
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(3, requestId);
            EventBus.getDefault().post(event);
        }
    }
}
