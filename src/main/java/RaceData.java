import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// The game's saved state, kept in the phone's record store between runs
final class RaceData {

   static int levelsUnlocked = 1;    // Cities open
   static int unlockedStages = 1;    // Stages open, counted over all cities
   static String[] scoreNames = new String[6];   // The five best, highest first, and slot 5 for a new entry
   static int[] scoreValues = new int[6];

   // Load the progress and the top scores
   static final void load() {
      DataInputStream in = read("progress");
      try {
         // An empty record makes readInt throw EOFException, so both fields keep their current
         // values (1 on a first run).
         levelsUnlocked = in.readInt();
         unlockedStages = in.readInt();

      // Nothing saved yet
      } catch(IOException e) {
      }
      // Five pairs are stored at most, so slot 5 always loads as "" and 0.
      loadScores(scoreNames, scoreValues);
   }

   // Save the progress
   static final void save() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         out.writeInt(levelsUnlocked);
         out.writeInt(unlockedStages);
      } catch(IOException e) {
      }
      write("progress", bytes.toByteArray());
   }

   // Fill the names and scores from the store, empty where none is stored
   static final void loadScores(String[] names, int[] values) {
      DataInputStream in = read("scores");
      // Once the stream runs out, each later read fails too, so every remaining slot gets "" and
      // 0.
      for(int i = 0; i < names.length; i++) {
         try {
            names[i] = in.readUTF();
            values[i] = in.readInt();
         } catch(IOException e) {
            names[i] = "";
            values[i] = 0;
         }
      }
   }

   // Sort the names and scores and store the five best
   static final void saveScores(String[] names, int[] values) {
      // This sorts the caller's arrays in place, before any writing.
      sortScores(names, values);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         // The last slot, lowest after sorting, is left out: with 6 slots, five pairs are stored.
         for(int i = 0; i < names.length - 1; i++) {
            out.writeUTF(names[i]);
            out.writeInt(values[i]);
         }
      } catch(IOException e) {
      }
      write("scores", bytes.toByteArray());
   }

   // Sort the scores highest first, each name kept beside its score
   static final void sortScores(String[] names, int[] values) {
      // Insertion sort, highest first. The strict > keeps equal scores in their order, so an
      // existing score stays ahead of a new equal one in a later slot. For example, {900, 700,
      // 500, 300, 100, 600} becomes {900, 700, 600, 500, 300, 100}.
      for(int i = 1; i < values.length; i++) {
         for(int j = i; j > 0 && values[j] > values[j - 1]; j--) {
            int value = values[j];
            values[j] = values[j - 1];
            values[j - 1] = value;
            String name = names[j];
            names[j] = names[j - 1];
            names[j - 1] = name;
         }
      }
   }

   // Read the record of a store, empty when there is none
   private static final DataInputStream read(String storeName) {
      byte[] data = new byte[0];
      try {
         // Passing true creates the store when it is missing. Any failure leaves data empty, so
         // callers always get a stream.
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         // Each store keeps a single record, and only record 1 is read.
         if(store.getNumRecords() > 0) data = store.getRecord(1);
         store.closeRecordStore();
      } catch(Exception e) {
      }
      return new DataInputStream(new ByteArrayInputStream(data));
   }

   // Write the record of a store
   private static final void write(String storeName, byte[] data) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
         // On an empty store, addRecord gives the first record ID 1, which is the record read()
         // looks for.
         if(store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
         else store.addRecord(data, 0, data.length);

      // For debugging purpose in emulator
      } catch(Exception e) {
         e.printStackTrace();
      } finally {
         try {
            // The store is closed even when the write failed.
            if(store != null) store.closeRecordStore();
         } catch(Exception e) {
         }
      }
   }

}
