/*
 * Reads and writes tagged fields within a region of a Parcel. Each field starts with an 8-byte
 * header, a length int and then an id int, followed by its payload. writeField writes a zero
 * length as a placeholder and patches it once the next field starts. seekToField hops from header
 * to header by those lengths. child opens a nested stream on the same Parcel that shares the
 * parent's three caches and indents the prefix by two spaces.
 */
package unnamed;

import android.os.Parcel;
import android.util.ArrayMap;
import android.util.SparseIntArray;

public final class ParcelStream extends VersionedStream {
    public final Parcel parcel;
    public final int startOffset;
    public final int endOffset;
    /**
     * Offset of the next header to read. After a read, it sits at the end of the field just found.
     */
    public int position;
    public final String prefix;
    /**
     * Maps each written field id to the offset of its header, so its length placeholder can be
     * patched later.
     */
    public final SparseIntArray offsetsByField = new SparseIntArray();
    /**
     * Id of the field currently being written, or -1 before the first writeField.
     */
    public int currentField = -1;
    /**
     * Id from the last header read, or -1 before any field has been read.
     */
    public int currentFieldId = -1;

    public ParcelStream(Parcel parcel) {
        // Reads from the Parcel's current position up to its data size, starting with fresh
        // caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    @Override
    public final ParcelStream child() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int position = this.position;
        // If no field has been read yet, the child keeps the parent's end. Otherwise it ends where
        // the current field ends.
        int end = position == this.startOffset ? this.endOffset : position;
        String childPrefix = this.prefix + "  ";
        return new ParcelStream(parcel, dataPosition, end, childPrefix, this.primaryCache, this.secondaryCache, this.tertiaryCache);
    }

    @Override
    public final boolean seekToField(int fieldId) {
        while (this.position < this.endOffset) {
            if (this.currentFieldId == fieldId) {
                return true;
            }

            String current = String.valueOf(this.currentFieldId);
            String wanted = String.valueOf(fieldId);
            // Stops early once the current id sorts after the wanted one, with both ids compared
            // as decimal strings.
            if (current.compareTo(wanted) > 0) {
                return false;
            }

            int start = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(start);
            int length = parcel.readInt();
            this.currentFieldId = parcel.readInt();
            // The stored length counts from the header start, so adding it lands exactly on the
            // next header.
            this.position += length;
        }

        return this.currentFieldId == fieldId;
    }

    @Override
    public final void writeField(int fieldId) {
        int previous = this.currentField;
        Parcel parcel;
        // A non-negative id means a field is open and its header still holds the zero placeholder.
        if (previous >= 0) {
            // Patch the length of the previous field now that its end is known.
            int start = this.offsetsByField.get(previous);
            parcel = this.parcel;
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            // The length includes the 8 header bytes. A header at offset 100 with data ending at
            // 140 gets 40 written at offset 100.
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }

        this.currentField = fieldId;
        SparseIntArray offsets = this.offsetsByField;
        Parcel target = this.parcel;
        int dataPosition = target.dataPosition();
        offsets.put(fieldId, dataPosition);
        parcel = this.parcel;
        // This zero is the placeholder that the next writeField call overwrites with the real
        // length.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    public ParcelStream(Parcel parcel, int startOffset, int endOffset, String prefix, ArrayMap primary, ArrayMap secondary, ArrayMap tertiary) {
        super(primary, secondary, tertiary);
        this.parcel = parcel;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = startOffset;
        this.prefix = prefix;
    }
}
