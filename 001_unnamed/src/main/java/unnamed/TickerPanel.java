/*
 * Shows a horizontally scrolling ticker of stock quotes, each drawn as a price or variation line
 * with an optional description line beneath it. setSymbols stores a group name and display
 * options, and update loads that group's quotes. start launches a thread whose run loop shifts
 * offset left by one pixel per tick and repaints. paint lays items out from offset to the right
 * edge, cycling through the quotes, and records each item's hit box. mouseClicked reads those
 * boxes on a double click to pick a symbol and notify listeners, and dragging moves offset
 * directly.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

final class TickerPanel extends JPanel implements MouseListener, MouseMotionListener, Runnable
{   
    // Attributes:
    private ArrayList quotes = null;
    /**
     * Hit boxes rebuilt on every paint, so a click is matched against the most recently painted
     * layout.
     */
    private ArrayList items = null;
    private ArrayList actions = null;
    
    /**
     * X position of the first item's left edge; it decreases as the ticker scrolls and can go far
     * below zero until paint wraps it.
     */
    private int offset = 0;
    private int cycle = 0;
    /**
     * Sleep per tick in run: 0 gives 60 ms, 1 gives 40 ms, any other value gives 20 ms.
     */
    private int speed = 1;
    /**
     * Mouse x and offset captured at press time; mouseDragged moves the ticker relative to these.
     */
    private int startX = 0;
    private int startOffset = 0;
    
    boolean running = false;
    /**
     * The run loop exits once this no longer refers to its own thread, so a later start makes any
     * earlier runner thread finish after its current tick.
     */
    private volatile Thread runner = null;
    
    private boolean mouseOver = false;
    private boolean mouseDrag = false;
    private boolean showInfo = true;
    private boolean showPrice = true;
    private boolean showVariation = true;
    
    /**
     * Group key passed to AssetCatalog.getGroup to list the symbols to show.
     */
    private String names = null;
    /**
     * Symbol under the last double click, or null when that click hit no item.
     */
    private String symbol = null;
    
    private Font boldFont = null;
    private Font smallFont = null;
    
    // Create a new ticker panel:
    TickerPanel()
    {
        this.boldFont = UiUtils.fontFor("Arial", true, 12);
        this.smallFont = UiUtils.fontFor("Arial", false, 10);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.setBackground(Color.black);
        this.items = new ArrayList();
    } // end constructor
    
    // Listeners:    
    
    final void addActionListener(ActionListener listener)
    {
        // Null listeners are ignored and duplicates are skipped, so each listener is notified once
        // per selection.
        if (listener != null)
        {
            if (this.actions == null)
                this.actions = new ArrayList();
            if (!this.actions.contains(listener))
                this.actions.add(listener);
        } // end if
    } // end method

    final String getSelectedSymbol()
    {
        return this.symbol;
    } // end method
    
    // Properties:
    
    final void setSymbols(String symbols, int scrollSpeed, boolean showInfoOption, boolean showPriceOption, boolean showVariationOption)
    {
        if (symbols != null)
        {
            this.names = symbols;
            this.speed = scrollSpeed;
            this.showInfo = showInfoOption;
            this.showPrice = showPriceOption;
            this.showVariation = showVariationOption;
            this.update();
            // Computed after the quotes reload; before the panel is laid out the width is 0, so
            // scrolling then starts at the left edge.
            this.offset = this.getWidth() / 4;
            this.repaint();
        } // end if
    } // end method
    
    // Update the quote data set:
    private void update()
    {
        // A null or empty group leaves the previous quote list in place.
        ArrayList symbols = AssetCatalog.getGroup(this.names);
        if (symbols != null && symbols.size() > 0)
        {
            ArrayList loaded = new ArrayList(symbols.size());
            
            for (int i = 0; i < symbols.size(); i++)
            {
                // Symbols with no cached instrument are dropped from the ticker.
                StockQuote stock = HistoryCache.getInstrument((String)symbols.get(i));
                if (stock != null)
                    loaded.add(stock);
            } // end for
            // The list is swapped in as a whole; paint reads one reference, so a swap during a
            // paint does not change that paint's loop.
            this.quotes = loaded;
        } // end if
    } // end method
        
    final boolean isRunning()
    {
        return this.running;
    } // end method

    final void start()
    {
        // Set before the thread starts, so the run loop's first check sees it as true.
        this.running = true;
        this.offset = this.getWidth() / 4;
        this.runner = new Thread(this);
        this.runner.start();
    } // end method
    
    final void stop()
    {
        // Only clears the flag; the thread ends after its current sleep, and paint stops drawing
        // items at once.
        this.running = false;      
    } // end method
    
    // Run the ticker:
    public final void run()
    {       
        // Reloads quotes on the ticker thread before scrolling begins.
        this.update();        
        while (this.running && this.runner == Thread.currentThread())
        {
            try
            {                
                // Move the ticker -- pause on mouse-over:
                if (!this.mouseOver)
                {
                    // The panel repaints every tick even while scrolling is paused under the
                    // mouse.
                    this.repaint();                    
                    this.offset--;
                } // end if                
                this.repaint();
                
                // Sleep according to the scroll speed:
                if (this.speed == 0)
                    Thread.sleep(60);
                else 
                if (this.speed == 1)
                    Thread.sleep(40);
                else
                    Thread.sleep(20);
            } // end try
            catch (Exception e) {} 
        } // end while
    } // end method
    
    // Paint the panel:
    public final void paint(Graphics frame)
    {
        ArrayList quotes = this.quotes;
        if (quotes != null && quotes.size() != 0 && this.running)
        {
            int itemWidth = 0;
            // Baseline of the bold line with the description drawn at y 25 below it; with no
            // description the line drops to 15.
            int baseline = 13;
            int startX = this.offset;
            int lastX = 0;
            int skew = 0;
            int index = 0;
            
            StockQuote stock = null;
            Graphics2D draw = (Graphics2D)frame;
            
            if (!this.showInfo)
                baseline = 15;
            
            // Update the ticker -- reposition items:
            this.items.clear();
            // Quotes repeat, with index wrapping, until the right edge is reached, so a short list
            // still fills the whole width.
            while (startX < this.getWidth())
            {
                int space = 0;
                int width1 = 0;
                int width2 = 0;
                String symbol = null;
                
                // Get the stock data:
                stock = (StockQuote)quotes.get(index);

                symbol = stock.symbol;
                float last = stock.finalCapital;
                float change = stock.getReturnPercent();
                
                // Unchanged symbols:
                String symbolStatus = null;
                Color textColor = null;
                // Unchanged and rising items get 4 extra pixels of width; falling items get none.
                if (change == 0)
                {
                    symbolStatus = " \u2666 ";
                    space = 4;
                    textColor = Color.white;
                } // end if
                
                // Rising symbols:
                else if (change > 0)
                {
                    symbolStatus = "\u25B2";
                    space = 4;
                    textColor = Color.green;
                } // end else
                else
                {
                    symbolStatus = "\u25BC";
                    textColor = Color.red;
                } // end else
                
                /* Setup the info text:
                 * Combine price and variation:
                 */
                String text = null;
                // Example: symbol ABC, last 1234.5 and change 2.3 give "ABC  1,234.50 ▲ 2.30%",
                // with separators from the default locale. The price-only branch runs whenever
                // variation is hidden, whatever showPrice says.
                if (this.showPrice && this.showVariation)
                    text = String.format("%s  %,.2f %s %,.2f", symbol, last, symbolStatus, change) + "%";
                /* Variation only:
                 */
                else if (this.showVariation)
                    text = String.format("%s  %s %,.2f", symbol, symbolStatus, change) + "%";
                /* Price only:
                 */
                else
                    text = String.format("%s  %s %,.2f", symbol, symbolStatus, last);
                
                width1 = UiUtils.stringWidth(text, this.boldFont);
                
                // Check subtext:
                if (this.showInfo)
                {
                    String stockInfo = stock.getDescription();
                    width2 = UiUtils.stringWidth(stockInfo, this.smallFont);
                    if (width2 > width1)
                        space = 0;
                } // end if
                
                // Example: text 100 px, description 80 px, rising: 100 + 15 + 4 gives 119 px.
                itemWidth = Math.max(width1, width2) + 15;
                itemWidth += space;
                
                // Reset background:
                draw.setColor(Color.black);
                // Clears from the previous item's right edge to this item's end, clipped to the
                // panel, so the background is repainted piece by piece along with the items.
                draw.fillRect(lastX, 0, Math.min(this.getWidth(), startX + itemWidth) - lastX, this.getHeight());

                // Draw the info line:
                if (this.showInfo)
                {
                    draw.setFont(this.smallFont);
                    draw.setColor(Color.white);
                    // Text starts space/2 (2 px) left of the item's x when the extra space
                    // applies.
                    draw.drawString(stock.getDescription(), startX - space/2, 25);
                } // end if
                 
                // Draw the text in its proper color:
                draw.setColor(textColor);
                draw.setFont(this.boldFont);
                // Antialiasing is on only while the bold line is drawn.
                draw.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                draw.drawString(text, startX - space/2, baseline);                
                draw.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                
                // Add symbol -- only if its in range:
                if (startX >= 0 || startX + itemWidth >= 0)
                {
                    TickerItem item = new TickerItem();
                    item.x = startX;
                    item.width = itemWidth;
                    item.symbol = symbol;
                    this.items.add(item);
                } // end if
                
                // Increment indexes:
                lastX = startX + itemWidth;
                startX += itemWidth;
                index++;
                
                // Check scroll position:
                if (index >= quotes.size())
                {
                    index = 0;
                    // Runs at most once per paint and never during a drag. When a full pass
                    // through the quotes ends more than one panel width left of zero, offset jumps
                    // to where that pass ended. The layout repeats, so the view looks the same
                    // while offset stops falling. Example: width 800, pass 1500 px, offset -2400:
                    // the first pass ends at -900, so offset becomes -900 from the next paint on.
                    if (skew == 0 && !mouseDrag)
                    {
                        // Ticker position is out of view -- past left limit:
                        if (startX < -this.getWidth())
                        {                            
                            skew = 1;
                            this.cycle = 0;
                            this.offset = startX;
                        } // end if
                    } // end if
                } // end if
            } // end while        
        } // end if
        else
            super.paint(frame);
    } // end method
    
    final public void mouseEntered(MouseEvent e)
    {
        // While the mouse is over the panel, run leaves offset unchanged, pausing the scroll.
        this.mouseOver = true;
    } // end method
    
    final public void mouseExited(MouseEvent e)
    {
        this.mouseOver = false;
    } // end method
  
    final public void mousePressed(MouseEvent e)
    {
        this.mouseDrag = true;
        this.startX = e.getX();
        this.startOffset = this.offset;
    } // end method
    
    final public void mouseReleased(MouseEvent e)
    {
        // Ending the drag lets paint wrap offset again.
        this.mouseDrag = false;
    } // end method
   
    public final void mouseClicked(MouseEvent e)
    {
        // De-select the current symbol:
        if (e.getClickCount() == 2)
        {
            // Cleared first, so a double click that misses every item leaves no selection; the
            // loop stops at the first hit.
            this.symbol = null;
            for (int i = 0; i < this.items.size() && this.symbol == null; i++)
            {
                TickerItem item = (TickerItem)this.items.get(i);
                // Both edges are inclusive, so a click on a shared border selects the item listed
                // first.
                boolean hit = (e.getX() >= item.x &&
                               e.getX() <= item.x + item.width);
                if (hit)
                {
                    // Select current symbol:
                    this.symbol = item.symbol;
                    if (this.actions != null && this.actions.size() > 0)
                    {
                        // Notify all listeners:
                        for (int j = 0; j < this.actions.size(); j++)
                        {
                            // The event carries id 0 and an empty command; listeners read the
                            // choice through getSelectedSymbol.
                            ActionEvent selection = new ActionEvent(this, 0, "");
                            ((ActionListener)this.actions.get(j)).actionPerformed(selection);
                        } // end for
                    } // end if
                } // end if
            } // end for        
        } // end if
    } // end method
    
    final public void mouseMoved(MouseEvent e)
    {        
    } // end method
    
    final public void mouseDragged(MouseEvent e)
    {
        // Move the ticker:
        if (this.mouseDrag)
        {
            // Get current offset:
            int delta = this.startX - e.getX();
            // Example: press at x 300 with offset -50, drag to x 260: delta 40, offset -90, so the
            // ticker follows the mouse left.
            this.offset = this.startOffset - delta;
            this.repaint();
        } // end if
    } // end method
    
} // end class
