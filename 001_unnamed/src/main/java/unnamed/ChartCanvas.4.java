package unnamed;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * The chart canvas; the GUI side of the charting.
 */
final class ChartCanvas extends JPanel implements
	ActionListener,
	AdjustmentListener,
	KeyListener,
	MouseListener,
	MouseMotionListener,
	MouseWheelListener,
	Runnable,
	ChangeListener {

	private int firstIndex = 0;
	private int mouseX2 = 0;
	private int editIndex = -1;

	int decimalPlaces = 2;
	private static int NO_INDEX = -1;
	int hoverIndex3 = 0;
	private boolean showTime = false;
	private boolean loadingData = false;

	private GradientTextPanel dataModel = null;
	private Font boldFont2;

	private int hitTrackIndex = 0;

	PriceSeries dataSource = null;
	private Chart activePanel = null;
	TimeFrame viewMode = TimeFrame.Diario;
	FibonacciRetracement settings = new FibonacciRetracement();
	private Calendar currentDate = GregorianCalendar.getInstance();
	private ArrayList alarmList = null;
	private ChartElement selectedItem = null;

	/**
	 * Updates the information label with the values of the bar under the mouse
	 */
	private void updateInfoLabel() {
		//if canvas is hidden, don't update...
		if (!dataModel.isVisible()) {
			return;
		}

		//if no data source is present...
		if (dataSource == null) {
			return;
		}

		ArrayList priceSet = dataSource.getRecords();
		if (priceSet == null || priceSet.size() == 0 || loadingData) {
			dataModel.setText("");
			return;
		}

		// Without a mouse position the label shows the last bar.
		int index = priceSet.size() - 1;
		if (mouseX2 > 0) {
			index = mouseIndex();
			if (index > priceSet.size() - 1) {
				index = priceSet.size() - 1;
			} else if (index < firstIndex) {
				index = firstIndex;
			}
		}

		// editIndex starts at -1, so the first call always fills the label; later calls skip the
		// work when the bar under the mouse is unchanged.
		if (index == editIndex) {
			return;
		}

		if (index < 0 || index >= priceSet.size()) {
			return;
		}

		TradeRecord pData = ((TradeRecord)priceSet.get(index));
		editIndex = index;

		currentDate = pData.date;
		// The * is replaced by decimalPlaces, e.g. 2 gives "%,.2f".
		String format = "%,.*f";
		// Opens of a million or more show every value without decimals.
		if (pData.open >= 1000000) {
			format = "%,.0f";
		}else {
			format = format.replace("*", String.format("%d", decimalPlaces));
		}

		String date = "";
		if (showTime) {
			date = String.format("%td/%tm/%tY %tH:%tM:%tS", this.currentDate,
					this.currentDate, this.currentDate, this.currentDate,
					this.currentDate, this.currentDate);
		} else {
			date = String.format("%td/%tm/%tY", this.currentDate,
					this.currentDate, this.currentDate);
		}

		float variation = pData.finalCapital - pData.previousFinal;
		String pricestring = String.format(format, pData.initialCapital);
		String strOpen = String.format(format, pData.open);
		String strClose = String.format(format, pData.close);
		String strFinal = String.format(format, pData.finalCapital);
		String strReturn = String.format("%,.2f", pData.getReturnPercent()) + "%";
		String maxDrawdown = String.format("%,.0f", pData.maxDrawdown);
		String text = String.format("Data: %s   Abertura: %s   Máximo: %s   Mínimo: %s   Fechamento: %s   ", date, pricestring, strOpen, strClose, strFinal)
				+ String.format("Variação: %,.2f (%s)   Volume: %s", variation, strReturn, maxDrawdown);

		//at the last element the closing value is labelled as the latest one
		if (index == priceSet.size() - 1) {
			text = text.replace("Fechamento", "Último");
		}

		dataModel.setText(text);
	}

	/**
	 * Stores the drawing element being edited, once it is complete
	 */
	private void commitPendingDrawing() {
		ChartSeries rs;
		ArrayList priceSet = null;

		if (dataSource != null) {
			priceSet = dataSource.getRecords();
		}

		if (selectedItem == null || activePanel == null) {
			return;
		}

		// A text element (type 1) with blank text is not stored.
		if (selectedItem.toolType == 1 && (selectedItem.text == null || selectedItem.text.trim().length() == 0)) {
			return;
		}

		// For these tool types the first point must lie left of the second; the indices and y
		// values are swapped together so each point keeps its own price.
		if (selectedItem.toolType != 10 && selectedItem.toolType != 12
				&& selectedItem.toolType != 13
				&& selectedItem.toolType != 19 && selectedItem.toolType != 18 && selectedItem.toolType != 14
				&& selectedItem.toolType != 26) {
			int x1 = selectedItem.getIndex1(), x2 = selectedItem.getIndex2();
			if (x2 < x1) {
				double tempY = selectedItem.y1;
				double tempY2 = selectedItem.y2;
				selectedItem.setIndex1(x2, priceSet);
				selectedItem.setIndex2(x1, priceSet);
				selectedItem.setY1Value(tempY2);
				selectedItem.setY2Value(tempY);
			}
		}
		if ((rs = activePanel.getSeries(0)) == null || settings == null) {
			return;
		}

		selectedItem.dirty = true;
		selectedItem.period = viewMode;

		selectedItem.customValue = this.hoverIndex3;
		
		//stores the dates and overflows at the element's x positions
		selectedItem.date1 = ChartElement.getCalendarAt(priceSet, selectedItem.x1);
		selectedItem.date2 = ChartElement.getCalendarAt(priceSet, selectedItem.x2);
		selectedItem.date3 = ChartElement.getCalendarAt(priceSet, selectedItem.x3);
		selectedItem.overflow1 = ChartElement.getOverflow(priceSet, selectedItem.x1);
		selectedItem.overflow2 = ChartElement.getOverflow(priceSet, selectedItem.x2);
		selectedItem.overflow3 = ChartElement.getOverflow(priceSet, selectedItem.x3);

		// With bit 4 of colorIndex clear, the element goes to alarmList tied to the series' group
		// and spacing; otherwise it joins the panel overlays, whose list is created on first use.
		if ((settings.colorIndex & 4) == 0) {
			selectedItem.setGroup(MovingAverages.toZeroBased(rs.getFactor()));

			if (rs instanceof ValueProvider) {
				selectedItem.setSpacing(((ValueProvider) rs).getValue());
			} else {
				selectedItem.setSpacing(0);
			}

			alarmList.add(selectedItem);
		} else {
			ArrayList ichimokuItems = activePanel.overlays;
			if (ichimokuItems == null) {
				ichimokuItems = new ArrayList();
				activePanel.overlays = ichimokuItems;
			}

			ichimokuItems.add(selectedItem);
			settings.setItemAnchors(ichimokuItems, hitTrackIndex);
		}

		// Clearing the selection makes later calls return early until a new element is started.
		selectedItem = null;
		repaint();
		notifyListeners();
	}

	/**
	 * Fits the trend line to the closing prices by linear regression over the
	 * element's index range, extended to the start and/or end by its options
	 *
	 * @param pattr the element whose end values are set
	 */
	private void fitTrendLine(ChartElement pattr) {
		ArrayList priceSet;
		if ((priceSet = dataSource.getRecords()) == null
				|| priceSet.size() == 0) {
			return;
		}

		// Ordering the indices lets a line drawn right-to-left fit the same range.
		int index1 = Math.min(pattr.getIndex1(), pattr.getIndex2()), index2 = Math.max(pattr.getIndex1(), pattr.getIndex2());

		// Clamp both indices into 0..size-1.
		if (index1 < 0) {
			index1 = 0;
		}
		if (index2 < 0) {
			index2 = 0;
		}
		if (index1 > priceSet.size() - 1) {
			index1 = priceSet.size() - 1;
		}
		if (index2 > priceSet.size() - 1) {
			index2 = priceSet.size() - 1;
		}

		int xmin = index1, xmax = index2;

		// Option 2 extends the fit to the first bar, 1 to the last bar, 3 to both. For example,
		// indices 5..9 with option 1 and 20 records give xmin 5, xmax 19 and sum closes 5..18 with
		// n = 14.
		if (pattr.options == 2) {
			xmin = 0;
		} else if (pattr.options == 1) {
			xmax = priceSet.size() - 1;
		} else if (pattr.options == 3) {
			xmin = 0;
			xmax = priceSet.size() - 1;
		}

		double xy = 0;
		double x = 0;
		double y = 0;
		double xx = 0;
		double _y0;
		double a;
		double price;
		int n = xmax - xmin;

		for (_y0 = xmin; _y0 >= 0 && _y0 < xmax; _y0++) {
			if (_y0 >= priceSet.size()) {
				break;
			}

			price = MovingAverages.getPrice(((TradeRecord) (priceSet.get((int) _y0))), PriceSource.Fechamento);
			xy += _y0 * price;
			x += _y0;
			y += price;
			xx += _y0 * _y0;
		}

		// Least-squares slope over the summed points; n equals their count because the loop stops
		// before xmax.
		a = (n * xy - (x * y)) / (n * xx - (x * x));

		// The loop counter is reused here as the intercept, (sum of y - slope * sum of x) / n.
		_y0 = (y - a * x) / n;
		// The end values are the fitted line evaluated at xmin and xmax, so an extended range
		// moves the ends as well.
		pattr.setY1Value((float) (_y0 + a * xmin));
		pattr.setY2Value((float) (_y0 + a * xmax));
	}
}
