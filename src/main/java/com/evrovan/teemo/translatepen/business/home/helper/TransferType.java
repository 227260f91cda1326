/*
 * Three transfer kinds, each carrying a fixed integer id.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

public enum TransferType {
    Hardware(1),
    DownloadFromCloud(2),
    UploadToCloud(3);

    public final int id;

    TransferType(int id) {
        this.id = id;
    }

    /**
     * Maps 1, 2 and 3 back to their constants; any other id throws IllegalArgumentException.
     */
    public static TransferType getById(int id) {
        switch (id) {
            case 1:
                return Hardware;
            case 2:
                return DownloadFromCloud;
            case 3:
                return UploadToCloud;
            default:
                throw new IllegalArgumentException("Unknown type id.");
        }
    }
}
