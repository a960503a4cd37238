/*
 * Renames an object on the service's executor thread by copying it to the new key and then
 * deleting the old one. If the copy fails, nothing is deleted. If the delete fails, the object
 * exists under both keys. Either failure posts ItemRenamedEvent code 5 with the old name as the
 * caller gave it.
 */
package com.jb.safebox.amazon.network;

import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.jb.safebox.EventMessages;

class RenameTask implements Runnable{

    final AWSTransferService service;
    final String sourceKey;
    final String destKey;
    /**
     * The unprefixed old name, used only in the failure event.
     */
    final String originalKey;

    RenameTask(AWSTransferService service, String sourceKey, String destKey, String originalKey){
        this.service = service;
        this.sourceKey = sourceKey;
        this.destKey = destKey;
        this.originalKey = originalKey;
    }

    @Override
    public void run() {
        // copy to the new key, then delete the old one
        try {
            service.s3Client.copyObject(new CopyObjectRequest("bucket.example",
                    sourceKey, "bucket.example", destKey));
            service.s3Client.deleteObject(new DeleteObjectRequest("bucket.example", sourceKey));
        } catch (Exception e) {
            e.printStackTrace();
            EventMessages.ItemRenamedEvent event = new EventMessages.ItemRenamedEvent(5, originalKey);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
