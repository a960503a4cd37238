/*
 * Deletes one object from the bucket on the service's executor thread, using whichever client the
 * service holds when the task runs. Any exception posts ItemRenamedEvent code 4 with the name as
 * the caller gave it.
 */
package com.jb.safebox.amazon.network;

import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.jb.safebox.EventMessages;

class DeleteTask implements Runnable {
    final AWSTransferService service;
    final String objectKey;
    /**
     * The unprefixed name, used only in the failure event.
     */
    final String displayName;

    DeleteTask(AWSTransferService service, String objectKey, String displayName) {
        this.service = service;
        this.objectKey = objectKey;
        this.displayName = displayName;
    }

    @Override
    public void run() {
        try {
            service.s3Client.deleteObject(new DeleteObjectRequest("bucket.example", objectKey));
        } catch (Exception e) {
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(4, displayName);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
