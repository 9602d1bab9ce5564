/*
 * Runs on its own thread to pack a list of TradeRecord objects into one binary buffer and write it
 * as an app file named from mode and label. The buffer size is computed up front from the entry
 * count and the format chosen by mode. The buffer is then filled in order: header bytes, the
 * count, per-entry fields, a one-time previousFinal value and each entry's date with an optional
 * time. Missing or too-short inputs end the run early, and any exception ends it silently, with
 * nothing written.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

final class HistoryFileWriter
  extends Thread
{
  private final String label;
  private final String mode;
  private final ArrayList entries;
  
  HistoryFileWriter(String label, String mode, ArrayList entries) {
    super();
    
    this.label = label;
    this.mode = mode;
    this.entries = entries;
  }
  
  public final void run() {
    
    try {
      if (label == null) return;
      if (label.length() <= 2) return;
      if (mode == null) return;
      
      if (entries == null) return;
      
      int i = 0;
      
      int length = 0;
      byte[] data = null;
      int offset = 5;
      
      int count = entries.size();
      
      // Mode "T" stores only extra and finalCapital per entry, and every other mode stores seven
      // values; only mode "D" omits the time, so "T" entries still carry it.
      boolean shortFormat = mode.equals("T");
      boolean withTime = mode.equals("D") ? false : true;
      
      if (shortFormat) {
        // The 13 is 5 header bytes, 4 for the count and 4 for previousFinal. Per entry, the short
        // form is 2 floats plus 3 date bytes = 11, and the long form is 7 values plus 3 = 31. E.g.
        // 10 entries in mode "X" take 13 + 310 + 20 = 343 bytes.
        length = 13 + count * 11;
      } else {
        length = 13 + count * 31;
      }
      if (withTime) {
        length += count << 1;
      }
      data = new byte[length];
      // file header "HSTv1"
      data[0] = 72;
      data[1] = 83;
      data[2] = 84;
      data[3] = 118;
      data[4] = 49;
      UiUtils.copyBytes(data, offset, BinaryUtils.intToBytes(count, true));
      offset += 4;
      for (i = 0; i < entries.size(); i++)
      {
        TradeRecord trade = (TradeRecord)entries.get(i);
        if (shortFormat) {
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.extra, true));
          offset += 4;
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.finalCapital, true));
          offset += 4;
        } else {
          UiUtils.copyBytes(data, offset, BinaryUtils.intToBytes(trade.count, true));
          offset += 4;
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.extra, true));
          offset += 4;
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.open, true));
          offset += 4;
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.close, true));
          offset += 4;
          
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.initialCapital, true));
          offset += 4;
          
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.finalCapital, true));
          offset += 4;
          
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.maxDrawdown, true));
          offset += 4;
        }
        // previousFinal is written once, after the first entry's fields, which is why the fixed
        // size includes 4 bytes for it.
        if (i == 0)
        {
          UiUtils.copyBytes(data, offset, BinaryUtils.floatToBytes(trade.previousFinal, true));
          offset += 4;
        }
        Calendar date = trade.date;
        // The year is stored in one byte as an offset from 1980; the month is Calendar's
        // zero-based value.
        data[(offset++)] = ((byte)(date.get(Calendar.YEAR) - 1980));
        data[(offset++)] = ((byte)date.get(Calendar.MONTH));
        data[(offset++)] = ((byte)date.get(Calendar.DAY_OF_MONTH));
        if (withTime)
        {
          // The time is seconds counted from hour 2 of the day, stored as a short, e.g. 10:30:15
          // gives 8*3600 + 30*60 + 15 = 30615.
          UiUtils.copyBytes(data, offset, BinaryUtils.shortToBytes((short)((date.get(Calendar.HOUR_OF_DAY) - 2) * 3600 + date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND)), true));
          offset += 2;
        }
      }
      // E.g. mode "D" with label "ABC" gives HstD-ABC.db.
      String fileName = String.format("Hst%s-%s.db", new Object[] {mode, label });
      UiUtils.writeAppFile(fileName, data);
    }
    catch (Exception e) {}
  }
}
