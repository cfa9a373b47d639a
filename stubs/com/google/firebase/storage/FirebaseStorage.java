// Stand-in for Firebase Cloud Storage (the cloud service can't be had here): objects are files in a
// folder of this machine, taken from the system property "mysociety.storageDir"
// (default <java.io.tmpdir>/mysociety-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("mysociety.storageDir",
                new File(System.getProperty("java.io.tmpdir"), "mysociety-storage").getPath())));
    }
}
