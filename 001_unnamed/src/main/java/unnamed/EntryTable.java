/*
 * Decodes a binary block of symbol records into five lists of StockQuote objects, one list per
 * record kind, and can empty all five with clear. readEntries reads a five-byte header of per-kind
 * counts, then the records of each kind in header order. Each record is a zero-terminated symbol,
 * a kind-specific numeric payload and five date bytes. It returns the offset just past the last
 * record, so a caller can keep parsing the same array from there, and each call replaces earlier
 * list contents rather than appending.
 */
package unnamed;

import java.util.ArrayList;
import java.util.GregorianCalendar;

final class EntryTable {
   /**
    * Each list starts with room for 50 records; readEntries recreates any list that has been set
    * to null.
    */
   ArrayList fixedEntries = new ArrayList(50);
   ArrayList variableEntries = new ArrayList(50);
   ArrayList dateEntries = new ArrayList(50);
   ArrayList rangeEntries = new ArrayList(50);
   ArrayList limitEntries = new ArrayList(50);

   /**
    * Keeps the list objects, so references held elsewhere see them emptied rather than replaced.
    */
   final void clear() {
      if (this.fixedEntries != null)
         this.fixedEntries.clear();

      if (this.variableEntries != null)
         this.variableEntries.clear();

      if (this.dateEntries != null)
         this.dateEntries.clear();

      if (this.rangeEntries != null)
         this.rangeEntries.clear();

      if (this.limitEntries != null)
         this.limitEntries.clear();

   }

   final int readEntries(byte[] data, int offset) {
      // Lists are reset first so a second read does not mix in records from an earlier block.
      if (this.fixedEntries == null) {
         this.fixedEntries = new ArrayList(50);
      } else {
         this.fixedEntries.clear();
      }

      if (this.variableEntries == null) {
         this.variableEntries = new ArrayList(50);
      } else {
         this.variableEntries.clear();
      }

      if (this.dateEntries == null) {
         this.dateEntries = new ArrayList(50);
      } else {
         this.dateEntries.clear();
      }

      if (this.rangeEntries == null) {
         this.rangeEntries = new ArrayList(50);
      } else {
         this.rangeEntries.clear();
      }

      if (this.limitEntries == null) {
         this.limitEntries = new ArrayList(50);
      } else {
         this.limitEntries.clear();
      }

      // The five count bytes sit consecutively at the given offset, in the same order as the
      // record sections that follow; a zero count skips its section entirely.
      int fixedCount = BinaryUtils.byteToInt(data[offset]);
      ++offset;
      int variableCount = BinaryUtils.byteToInt(data[offset]);
      ++offset;
      int dateCount = BinaryUtils.byteToInt(data[offset]);
      ++offset;
      int rangeCount = BinaryUtils.byteToInt(data[offset]);
      ++offset;
      int limitCount = BinaryUtils.byteToInt(data[offset]);
      ++offset;
      // One buffer is reused for every symbol and emptied right after each symbol is taken.
      StringBuffer buffer = new StringBuffer(256);

      // Each entry: zero-terminated symbol, value field(s), then year (offset from 1980), month, day, hour, minute
      for (int i = 0; i < fixedCount; ++i) {
         StockQuote tradeRecord = new StockQuote();

         // Copies bytes up to the zero terminator, stopping early if the end of data comes first.
         while(offset < data.length && data[offset] != 0) {
            if (offset < data.length && data[offset] != 0) {
               buffer.append(BinaryUtils.byteToChar(data[offset]));
            }

            ++offset;
         }

         tradeRecord.symbol = buffer.toString();
         buffer.setLength(0);
         // Skips the terminator. A fixed record occupies symbol length + 1 + 8 payload bytes + 5
         // date bytes, so a three-character symbol takes 17 bytes.
         ++offset;
         // The two payload floats are read through BinaryUtils.readFloatLe, each advancing the
         // offset by 4.
         tradeRecord.finalCapital = BinaryUtils.readFloatLe(data, offset);
         offset += 4;
         tradeRecord.previousFinal = BinaryUtils.readFloatLe(data, offset);
         offset += 4;
         byte year = data[offset];
         ++offset;
         byte month = data[offset];
         ++offset;
         byte day = data[offset];
         ++offset;
         byte hour = data[offset];
         ++offset;
         byte minute = data[offset];
         ++offset;
         // A year byte of n gives year 1980 + n, read as a signed Java byte. The month byte is
         // one-based, hence the minus 1 for Calendar's zero-based months, and seconds are always
         // 0.
         tradeRecord.date = new GregorianCalendar(1980 + year, month - 1, day, hour, minute, 0);
         this.fixedEntries.add(tradeRecord);
      }

      // Variable records use exactly the fixed-record layout and differ only in the list they
      // fill.
      for (int i = 0; i < variableCount; ++i) {
         StockQuote tradeRecord = new StockQuote();

         while(offset < data.length && data[offset] != 0) {
            if (offset < data.length && data[offset] != 0) {
               buffer.append(BinaryUtils.byteToChar(data[offset]));
            }

            ++offset;
         }

         tradeRecord.symbol = buffer.toString();
         buffer.setLength(0);
         ++offset;
         tradeRecord.finalCapital = BinaryUtils.readFloatLe(data, offset);
         offset += 4;
         tradeRecord.previousFinal = BinaryUtils.readFloatLe(data, offset);
         offset += 4;
         byte year = data[offset];
         ++offset;
         byte month = data[offset];
         ++offset;
         byte day = data[offset];
         ++offset;
         byte hour = data[offset];
         ++offset;
         byte minute = data[offset];
         ++offset;
         tradeRecord.date = new GregorianCalendar(1980 + year, month - 1, day, hour, minute, 0);
         this.variableEntries.add(tradeRecord);
      }

      for (int i = 0; i < dateCount; ++i) {
         StockQuote tradeRecord = new StockQuote();

         while(offset < data.length && data[offset] != 0) {
            if (offset < data.length && data[offset] != 0) {
               buffer.append(BinaryUtils.byteToChar(data[offset]));
            }

            ++offset;
         }

         tradeRecord.symbol = buffer.toString();
         buffer.setLength(0);
         ++offset;
         // Date records carry one 4-byte integer read by BinaryUtils.readIntLe, so each takes
         // symbol length + 1 + 4 + 5 bytes.
         tradeRecord.setCount(BinaryUtils.readIntLe(data, offset));
         offset += 4;
         byte year = data[offset];
         ++offset;
         byte month = data[offset];
         ++offset;
         byte day = data[offset];
         ++offset;
         byte hour = data[offset];
         ++offset;
         byte minute = data[offset];
         ++offset;
         tradeRecord.date = new GregorianCalendar(1980 + year, month - 1, day, hour, minute, 0);
         this.dateEntries.add(tradeRecord);
      }

      // Range records also carry a single 4-byte payload, giving them the same size as date
      // records.
      for (int i = 0; i < rangeCount; ++i) {
         StockQuote tradeRecord = new StockQuote();

         while(offset < data.length && data[offset] != 0) {
            if (offset < data.length && data[offset] != 0) {
               buffer.append(BinaryUtils.byteToChar(data[offset]));
            }

            ++offset;
         }

         tradeRecord.symbol = buffer.toString();
         buffer.setLength(0);
         ++offset;
         // Range records hold a single float, stored as the volume (maxDrawdown).
         tradeRecord.setMaxDrawdown(BinaryUtils.readFloatLe(data, offset));
         offset += 4;
         byte year = data[offset];
         ++offset;
         byte month = data[offset];
         ++offset;
         byte day = data[offset];
         ++offset;
         byte hour = data[offset];
         ++offset;
         byte minute = data[offset];
         ++offset;
         tradeRecord.date = new GregorianCalendar(1980 + year, month - 1, day, hour, minute, 0);
         this.rangeEntries.add(tradeRecord);
      }

      for (int i = 0; i < limitCount; ++i) {
         StockQuote tradeRecord = new StockQuote();

         while(offset < data.length && data[offset] != 0) {
            if (offset < data.length && data[offset] != 0) {
               buffer.append(BinaryUtils.byteToChar(data[offset]));
            }

            ++offset;
         }

         tradeRecord.symbol = buffer.toString();
         buffer.setLength(0);
         ++offset;
         // Limit records hold a single float, stored as the quantity.
         tradeRecord.quantity = (int) BinaryUtils.readFloatLe(data, offset);
         offset += 4;
         byte year = data[offset];
         ++offset;
         byte month = data[offset];
         ++offset;
         byte day = data[offset];
         ++offset;
         byte hour = data[offset];
         ++offset;
         byte minute = data[offset];
         ++offset;
         tradeRecord.date = new GregorianCalendar(1980 + year, month - 1, day, hour, minute, 0);
         this.limitEntries.add(tradeRecord);
      }

      // Points at the byte after the final minute byte. If data ends before the counted records
      // do, the fixed-width reads throw ArrayIndexOutOfBoundsException.
      return offset;
   }
}
