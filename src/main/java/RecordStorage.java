/*
 * Keeps one record store named "jms" holding a 22-byte header record and a data record, and reads
 * resources bundled with the application. openStore creates both records or loads them and the
 * header fields into the static fields, then fully closes the store again, so later reads and
 * writes work on the in-memory header and data arrays. The resource helpers read string lists,
 * images and sound lists, passing each loaded item to an optional ProgressBar.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
		private static RecordStore store;
   public static byte[] header;
   public static byte[] data;
   public static int dataLength;
   public static long lastSaved;
   public static long createdTime;
   public static boolean flagStored;
   public static int savedLevel;

   /**
    * The header layout is an int written as 0, two longs, a boolean and a byte: 4 + 8 + 8 + 1 + 1
    * = 22 bytes, the size openStore gives the header record.
    */
   private static void writeHeader() throws IOException {
		DataOutputStream stream = StreamFactory.createRecordStream(1, header, 0, "jms");

		try {
        stream.writeInt(0);
        stream.writeLong(lastSaved);
        stream.writeLong(createdTime);
        stream.writeBoolean(flagStored);
        stream.writeByte(savedLevel);
        stream.flush();
      } finally {
        stream.close();
      }
   }

   public static final void openStore(int dataSize, String name, ProgressBar progress) throws IOException {
      try {
         // true lets RecordStore create the store when it does not exist yet.
         ensureStore(true);
         // On an empty store both records are added in order, so they become records 1 and 2,
         // which the other branch reads back; lastSaved and createdTime start equal.
         if (store.getNumRecords() < 2) {
            header = new byte[22];
            store.addRecord(header, 0, 22);
            dataLength = dataSize;
            data = new byte[dataSize];
            store.addRecord(data, 0, dataSize);
            lastSaved = createdTime = System.currentTimeMillis();
            writeHeader();
         } else {
            header = store.getRecord(1);
            data = store.getRecord(2);
            // dataLength comes from the caller in both branches and bounds what openInput exposes.
            dataLength = dataSize;
            DataInputStream headerInput = new DataInputStream(new ByteArrayInputStream(header, 0, 22));

            try {
            headerInput.readInt();
            lastSaved = headerInput.readLong();
            createdTime = headerInput.readLong();
            flagStored = headerInput.readBoolean();
            savedLevel = headerInput.readUnsignedByte();
            } finally {
               headerInput.close();
            }
         }
		} catch (RecordStoreException e) {
				// RecordStoreException is rethrown as IOException carrying only its message.
				throw new IOException(e.getMessage());
      } finally {
         // Runs on success and on failure; afterwards store is null, so the next ensureStore call
         // opens it afresh.
         closeStore(false);
      }
   }

   public static final DataOutputStream openOutput(int offset) throws IOException {
      return DialogUtil.openOutputStream(2, data, offset, "jms");
   }

   public static final DataInputStream openInput(int offset) throws IOException {
      // The stream covers data from offset up to dataLength, so offset 10 with dataLength 100
      // exposes 90 bytes.
      return new DataInputStream(new ByteArrayInputStream(data, offset, dataLength - offset));
   }


   public static final DataInputStream openResource(String name) throws IOException {
      return new DataInputStream(BaseScreen.midlet.getClass().getResourceAsStream("/" + name));
   }

   /**
    * Copies the whole resource into memory one byte at a time; the returned stream can be reset to
    * its start, which ScreenHelper.play relies on to feed a new player.
    */
   public static final ByteArrayInputStream readResource(String name) throws IOException {
      InputStream input = openResource(name);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      int read;
      try {
         while((read = input.read()) != -1) {
            buffer.write(read);
         }

         buffer.flush();
         return new ByteArrayInputStream(buffer.toByteArray());
      } finally {
         input.close();
         buffer.close();
      }
   }

   /**
    * The resource holds an unsigned 16-bit count followed by that many strings in
    * DataOutputStream.writeUTF form; each string read is passed to progress.update.
    */
   public static final String[] readLines(String name, ProgressBar progress) throws IOException {
      DataInputStream input = openResource(name);

      String[] lines;
      try {
         int count;
         lines = new String[count = input.readUnsignedShort()];

         for(int i = 0; i < count; ++i) {
            lines[i] = input.readUTF();
            if (progress != null) {
               progress.update(lines[i]);
            }
         }
      } finally {
         input.close();
      }

      return lines;
   }

   public static final Image loadImage(String name) throws IOException {
      // A name without a dot gets .png: "title" loads "/title.png", while "title.jpg" is used as
      // given.
      if (name.indexOf(".") == -1) {
         name = name + ".png";
      }

      return Image.createImage("/" + name);
   }

   public static final ScreenHelper[] loadSounds(String name, ProgressBar progress) throws IOException {
      String[] names;
      // progress is updated once per name read and again per sound loaded; a sound that fails to
      // load leaves a null entry and gets no second update.
      ScreenHelper[] sounds = new ScreenHelper[(names = readLines(name, progress)).length];

      for(int i = 0; i < names.length; ++i) {
         try {
            sounds[i] = ScreenHelper.load(names[i]);
            if (progress != null) {
               progress.update(sounds[i]);
            }
         } catch (Throwable e) {
         }
      }

      return sounds;
   }

   private static void closeStore(boolean once) {
      try {
         // false opens only an existing store; if it cannot be opened, the outer catch skips the
         // loop and store is still set to null.
         ensureStore(false);

         // unless asked to close once, keep closing until every open reference is released
         while(true) {
            try {
               // closeRecordStore throws once the store is no longer open, and that exception is
               // what ends the loop.
               store.closeRecordStore();
            } catch (RecordStoreException e) {
               break;
            }

            if (once) {
               break;
            }
         }
      } catch (RecordStoreException e) {
      }

      store = null;
   }

   private static void ensureStore(boolean create) throws RecordStoreException {
      // An already open store is reused; create only matters when store is null.
      if (store == null) {
         store = RecordStore.openRecordStore("jms", create);
      }

   }

   static {
      store = null;
   }
}
