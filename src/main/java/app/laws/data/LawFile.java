/*
 * Carries one law or index record between screens as a Parcelable intent extra. writeToParcel and
 * the Parcel constructor must keep the same field order (string, int, int, string), or every later
 * field is read shifted.
 */
package app.laws.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One record of an index or bookmark: the law's index name, where its packed zip lies in the OBB
 * (offset and length), and its title.
 */
public class LawFile implements Parcelable {

    public String indexName;
    public int offset;
    public int length;
    public String title;

    public LawFile(String indexName, int offset, int length, String title) {
        this.indexName = indexName;
        this.offset = offset;
        this.length = length;
        this.title = title;
    }

    protected LawFile(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readString());
    }

    public static final Creator<LawFile> CREATOR = new Creator<LawFile>() {
        @Override
        public LawFile createFromParcel(Parcel in) {
            return new LawFile(in);
        }

        @Override
        public LawFile[] newArray(int size) {
            return new LawFile[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexName);
        dest.writeInt(offset);
        dest.writeInt(length);
        dest.writeString(title);
    }

    /** List rows show the title. */
    @Override
    public String toString() {
        return title;
    }
}
