package com.jb.safebox.amazon.tree;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.jb.safebox.amazon.StoragePaths;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.filetree.RemoteFile;

import java.io.File;
import java.util.List;

public class ObjectTreeBuilder {

    /**
     * Builds a folder tree under a folder named "root" from a listing whose entries all start with
     * currentDir plus a separator. Example: currentDir "u1", fullpath "u1/images/a.gosafebox"
     * gives localPath "images/a.gosafebox", a folder "images" and a file "a.gosafebox" inside it.
     * Returns null when nothing was added.
     */
    public static synchronized Folder buildTree(List<S3ObjectSummary> summaryList, String currentDir) {
        // Create Root
        Folder filesRoot = new Folder("root");

        // loop over each file
        for (S3ObjectSummary summary : summaryList) {
            String fullpath = (summary.getKey());
            // trim prefix, left with file name and folder names
            String interestingPart = currentDir + File.separator;
            // Throws IllegalArgumentException for an entry outside currentDir, which ends the
            // whole build.
            String localPath = stripPrefix(interestingPart, fullpath);
            // loop into the local path
            String[] arr = localPath.split(File.separator);
            int len = arr.length;
            int index = 0;

            // we compare each folder splitted in path
            Folder tmpFolder = filesRoot;
            while (index < len) {
                // if not last, then find corresponding folder and update tmpFolder; a key ending
                // in the separator is a folder marker, so its last name is a folder too
                if (index != len - 1 || fullpath.endsWith(File.separator)) {
                    Folder folder = new Folder(arr[index]);
                    // A false return means a child with that name already exists, and that
                    // existing child is reused. The cast requires it to be a Folder.
                    if (!tmpFolder.addChild(folder)) {
                        // could not add, since it was existing, find it
                        tmpFolder = (Folder) tmpFolder.findChild(arr[index]);
                    } else {
                        tmpFolder = folder;
                    }
                } else {
                    // is file, just add, no need to update tmpFolder
                    RemoteFile file = new RemoteFile(arr[index],
                            localPath,
                            summary.getSize(),
                    summary.getLastModified());
                    tmpFolder.addChild(file);
                }
                index++;
            }
        }

        // computeFolderStats reads the first entry, so it only runs when the root has children,
        // which implies a non-empty list.
        if (filesRoot.getChildren().size() == 0) {
            filesRoot = null;
        } else {
            computeFolderStats(filesRoot, summaryList);
        }

        return filesRoot;

    }

    // for the images listing, sums the object sizes and counts the stored files
    private static void computeFolderStats(Folder filesRoot, List<S3ObjectSummary> summaries) {
        // Only the first key decides whether the whole list is treated as the images listing.
        String key = summaries.get(0).getKey();
        if (key.contains(StoragePaths.IMAGES_DIR)) {
            // Images folder
            long totalSize = 0;
            int fileCount = 0;
            for (S3ObjectSummary objectSummary : summaries) {
                // Every entry's b() goes into the total, including the ones that are not counted.
                // Example: a.gosafebox, b.gosafebox and c.tmp give fileCount 2, and the total
                // covers all three.
                totalSize += objectSummary.getSize();
                key = objectSummary.getKey();
                if (key.endsWith(".gosafebox")) {
                    fileCount++;
                }
            }
            filesRoot.setTotalSize(totalSize);
            filesRoot.setFileCount(fileCount);
        }
    }

    /**
     * Example: parent "u1/" and child "u1/x/y" give "x/y".
     */
    private static String stripPrefix(String parent, String child) {
        if (!child.startsWith(parent)) {
            throw new IllegalArgumentException("Invalid child '" + child + "' for parent '" + parent + "'");
        }
        return child.substring(parent.length());
    }

    /**
     * Always inserts exactly one separator. Example: "u1" and "images/a" give "u1/images/a".
     */
    public static String joinPath(String parent, String child) {
        return parent + (File.separator + child);
    }
}
