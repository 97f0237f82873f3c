/*
 * Saves data written through a DataOutputStream into an RMS record. Writes collect in memory;
 * close copies them into a caller-supplied record array at the given offset, then stores the whole
 * array under the record id in the named store. The store must already exist, since it is opened
 * without create, and storage failures reach the caller of close as IOException.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class StreamFactory extends DataOutputStream
{

    public static final DataOutputStream createRecordStream(int recordId, byte record[], int offset, String recordStoreName)
    {
        return new StreamFactory(new ByteArrayOutputStream(), recordId, record, offset, recordStoreName);
    }

    /**
     * The written bytes overwrite record from offset onward, while the rest of the array keeps its
     * contents. The array should therefore hold the full current record before writing begins.
     */
    public final void close()
        throws IOException
    {
        RecordStore rms = null;
        try
        {
            try
            {
                buffer.flush();
                byte value[] = buffer.toByteArray();
                System.arraycopy(value, 0, record, offset, value.length);
                rms = RecordStore.openRecordStore(recordStoreName, false);
                rms.setRecord(recordId, record, 0, record.length);
            }
            catch(RecordStoreFullException ex)
            {
                throw new IOException("\u5132\u5B58\u7A7A\u9593\u5DF2\u6EFF");
            }
            catch(RecordStoreException ex)
            {
                throw new IOException(ex.getMessage());
            }
        }
        finally
        {
            // The store is closed even when writing fails. A close error is only printed, so it
            // does not replace the exception already thrown.
            if(rms != null)
                try
                {
					rms.closeRecordStore();
                }
                catch(RecordStoreException e)
                {
                    System.out.println("\u963F~~");
                }
        }
    }

    private StreamFactory(ByteArrayOutputStream out, int recordId, byte record[], int offset, String recordStoreName)
    {
        super(out);
        buffer = out;
        this.recordId = recordId;
        this.record = record;
        this.offset = offset;
        this.recordStoreName = recordStoreName;
    }

    public int recordId;
    public byte record[];
    public int offset;
    public String recordStoreName;
	public ByteArrayOutputStream buffer;
}
