/*
 * Serves one client connection on its own thread. The client first sends a greeting line that
 * selects the record layout, then instrument codes one per line. Each code is answered with a
 * binary record built from the cached quote and, depending on the greeting, the symbol's position
 * and asset variations. Records start with a two-byte length, and an unknown code gets just two
 * zero bytes. The session ends on an unknown greeting, end of stream or any exception, or once
 * LinkDdeServer stops running, and the socket is then closed.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class QuoteSocketHandler implements Runnable {
   private Socket socket = null;

   /**
    * The constructor starts the worker thread itself, so run begins as soon as the handler exists
    * and the caller keeps no thread reference.
    */
   QuoteSocketHandler(Socket s) {
      this.socket = s;
      (new Thread(this)).start(); 
   }

   /**
    * Reads lines in a loop, answering each after the handshake, and pauses briefly between lines.
    */
   @Override
   public final void run() {
      String line = "";
      StringBuffer buffer = null;
      boolean handshaked = false;
      boolean sendPosition = false;
      boolean sendAssetExtraData = false;
      // Set on an unknown greeting or on any exception; once true, the outer loop ends.
      boolean callAgain = false;
      // Payload size after the two-byte prefix: 128 for the basic greeting, raised to 179 when
      // position data follows, and to 191 when the asset variations follow as well.
      int quoteLength = 128;
      byte[] data = null;
      StockQuote quote = null;
      PositionState position = null;
      Asset asset = null;
      int readByte = 0;
      int p = 0;
      float val = 0.0f;
      byte[] ret = null;
        try {
         // Bytes are read one at a time into this one-byte array, and each byte becomes one char
         // of the line.
         data = new byte[1];
            buffer = new StringBuffer(quoteLength);
            // isRunning is checked only between lines; a read blocked on the socket does not
            // notice a shutdown until a byte, end of stream or an error arrives.
            while (LinkDdeServer.isRunning() && !callAgain) {
               try {
                  InputStream inStream = this.socket.getInputStream();
                  buffer.setLength(0);
                  readByte = 0;
                  boolean endOfLine = false;
                  // Reads one line, ending at '\r' or after 100 characters.
                  while (true) {
                     readByte = inStream.read(data, 0, 1);
                     if (readByte == 1) {
                        char c = (char)data[0];
                        // Only '\r' ends the line and is dropped; every other byte, '\n' included,
                        // is kept in the line.
                        if (c != '\r')
                           buffer.append(c);
                        else
                           endOfLine = true;
                        // The check runs after appending, so a line with no '\r' is cut once it
                        // holds 101 characters, and the rest is read as the next line.
                        if (buffer.length() > 100)
                           endOfLine = true;
                     }
                     if (readByte == 1 && !endOfLine)
                        continue; 
                     break;
                  } 
                  // Empty lines, such as a lone '\r', get no answer.
                  if (buffer.length() > 0) {
                     line = buffer.toString();
                     // Greetings are compared exactly, before any case change; only the three
                     // listed strings are accepted.
                     if (!handshaked) {
                        if (line.equals("InvestChartsQuoteClientVersion3")) {
                           handshaked = true;
                           sendPosition = true;
                           sendAssetExtraData = true;
                           quoteLength = 191;
                        } else if (line.equals("InvestChartsQuoteClientVersion2")) {
                           handshaked = true;
                           sendPosition = true;
                           quoteLength = 179;
                        } else if (line.equals("SelsaTecQuoteClient")) {
                           handshaked = true;
                        } else {
                           callAgain = true;
                        } 
                     } else {
                        ret = new byte[2];
                        p = 0;
                        // After the handshake each line is an instrument code, upper-cased before
                        // lookup so that "abc" and "ABC" get the same answer; the upper-cased form
                        // is also used for the position and asset lookups. With no cached quote,
                        // the two-byte reply stays zero, which is a length of 0.
                        if ((quote = HistoryCache.getInstrument(line = line.toUpperCase())) != null) {
                        // Quote part: 2-byte prefix, a 4-byte count, eighteen 4-byte floats, four
                        // 2-byte broker fields, two 4-byte integers, six floats and two 6-byte
                        // dates, ending at offset 130, which is 128 payload bytes after the
                        // prefix.
                        ret = new byte[quoteLength + 2];
                        // The prefix carries quoteLength, not the array length: for the Version3
                        // greeting it holds 191 while 193 bytes are written.
                        UiUtils.copyBytes(ret, p, BinaryUtils.shortToBytes((short)quoteLength));
                        p += 2;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.count));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.open));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.close));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.getMidpoint()));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.initialCapital));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.finalCapital));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.previousFinal));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.maxDrawdown));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.getProjectedVolume()));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.extra));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.getTradingState()));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.getProfit()));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.contracts));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.askQuantity));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.bidQuantity));
                        p += 4;
                        // These two slots carry products of fields, for example bestAsk 2 times
                        // askQuantity 10 is sent as 20.
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.bestAsk * quote.askQuantity));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.bestBid * quote.bidQuantity));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.bestBid));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.bestAsk));
                        p += 4;
                        // Broker fields advance p by 2; every step of p must match the size
                        // produced by the BinaryUtils call before it, or all later fields shift.
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.sellerBroker));
                        p += 2;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.buyerBroker));
                        p += 2;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.askBroker));
                        p += 2;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.bidBroker));
                        p += 2;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.quantity));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.getBytes(quote.businessDaysToExpiry));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.totalShares));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.theoreticalPrice));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.theoreticalQuantity));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.strikePrice));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.settlementPrice));
                        p += 4;
                        UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(quote.previousSettlementPrice));
                        p += 4;
                        // Each date advances p by 6 bytes, and the second one leaves p at 130.
                        UiUtils.copyBytes(ret, p, BinaryUtils.dateToBytes(((TradeRecord)quote).date));
                        p += 6;
                        UiUtils.copyBytes(ret, p, BinaryUtils.dateToBytes(quote.expiryDate));
                        p += 6;
                        // The position block covers offsets 130 to 180, 51 bytes: twelve floats,
                        // then a closed flag, a status byte and the option style. It is written at
                        // fixed offsets rather than at p, which lines up only because p is exactly
                        // 130 here; p is still advanced so that the asset block starts at 181.
                        if (sendPosition) {
                           // With no position for the code, the block is zero-filled from 130 to
                           // the end of the record, and p jumps the same 51 bytes.
                           if ((position = StrategyBuilder.getResult(line)) == null) {
                              for (int k = 130; k < ret.length; k++)
                                 ret[k] = 0; 
                              p += 51;
                           } else {
                              // closed is read once and passed to getGain, getRemainingBalance and
                              // getStatus, so all three use the same state.
                              boolean closed = position.closed;
                              // Each position value is cast to float before encoding, matching the
                              // 4-byte slots.
                              val = (float)position.quantity;
                              UiUtils.copyBytes(ret, 130, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.totalCost;
                              UiUtils.copyBytes(ret, 134, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.getAveragePrice();
                              UiUtils.copyBytes(ret, 138, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.entryPrice;
                              UiUtils.copyBytes(ret, 142, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.peakPrice;
                              UiUtils.copyBytes(ret, 146, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.unrealizedPnl;
                              UiUtils.copyBytes(ret, 150, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.realizedPnl;
                              UiUtils.copyBytes(ret, 154, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.exposure;
                              UiUtils.copyBytes(ret, 158, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.dailyPnl;
                              UiUtils.copyBytes(ret, 162, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.weightedCost;
                              UiUtils.copyBytes(ret, 166, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.getGain(closed);
                              UiUtils.copyBytes(ret, 170, BinaryUtils.floatToBytes(val));
                              p += 4;
                              val = (float)position.getRemainingBalance(closed);
                              UiUtils.copyBytes(ret, 174, BinaryUtils.floatToBytes(val));
                              p += 4;
                              // Byte 178 is 1 when closed and 2 otherwise; byte 179 keeps only the
                              // low 8 bits of the status.
                              if (closed) {
                                 ret[178] = 1;
                              } else {
                                 ret[178] = 2;
                              } 
                              p++;
                              ret[179] = (byte)position.getStatus(closed);
                              p++;
                              // The option style is sent plus one, so a style of 0 arrives as 1.
                              ret[180] = (byte)(quote.optionStyle + 1);
                              p++;
                           } 
                        } 
                        // Only the Version3 greeting sets this, and it also sets sendPosition, so
                        // p is 181 here. Three floats, the week, month and year variation against
                        // finalCapital, end at 193, which is 191 plus the prefix. With no catalog
                        // entry the block stays zero.
                        if (sendAssetExtraData) {
                           if ((asset = AssetCatalog.getItem(line)) == null) {
                              for (int k = p; k < ret.length; k++)
                                 ret[k] = 0; 
                           } else {
                           val = asset.getWeekVariation(quote.finalCapital);
                           UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(val));
                           p += 4;
                           val = asset.getMonthVariation(quote.finalCapital);
                           UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(val));
                           p += 4;
                           val = asset.getYearVariation(quote.finalCapital);
                           // p is not advanced after this last float because nothing follows it.
                           UiUtils.copyBytes(ret, p, BinaryUtils.floatToBytes(val));
                           }
                        } 
                        }
                        // The whole record goes out in one write and is flushed at once, for
                        // misses as well as hits.
                        OutputStream outStream = this.socket.getOutputStream();
                        outStream.write(ret);
                        outStream.flush();
                     } 
                  } 
                  // End of stream: the client has closed its side, after any last line is answered.
                  if (readByte < 0)
                     break;
                  // A 10 ms pause follows each line before the next read.
                  Thread.sleep(10L);
                  continue;
               } catch (Exception ex) {
                  callAgain = true;
               } 
            } 
        } finally {
            // The socket is closed on every exit path, and errors while closing are ignored.
            try {
                if (this.socket != null && !this.socket.isClosed())
                    this.socket.close(); 
            } catch (Exception ex) {}
        } 
   }
}
