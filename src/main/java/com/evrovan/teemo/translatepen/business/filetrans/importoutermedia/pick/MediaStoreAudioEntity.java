/*
 * Plain holder for one audio entry's fields; its identity is defined by the data field alone.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick;

public class MediaStoreAudioEntity {
    public String id;
    public String title;
    public Long duration;
    public String data;
    public String displayName;
    public String mimeType;
    public Long dateAdded;

    @Override
    public String toString() {
        return "MediaStoreAudioEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", data='" + data + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", dateAdded='" + dateAdded + '\'' +
                '}';
    }

    /**
     * Two entities are equal whenever their data strings match, whatever their id, title or dates;
     * hashCode uses the same field, so hash-based sets keep one entry per data value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof MediaStoreAudioEntity) return this.data.equals(((MediaStoreAudioEntity) o).data);
        else return false;
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }
}
