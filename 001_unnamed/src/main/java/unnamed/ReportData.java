/*
 * Holds the row lists a report cell reads. The detailed flag decides whether getActiveRows and
 * getActiveAltRows return the detail pair or the summary pair, A and B respectively.
 */
package unnamed;

import java.util.ArrayList;

final class ReportData
{
	boolean detailed = false;
	
	ArrayList detailRowsA = new ArrayList();
	ArrayList detailRowsB = new ArrayList();
	ArrayList bottomRowsA = new ArrayList();
	ArrayList bottomRowsB = new ArrayList();
	ArrayList summaryRowsA = new ArrayList();
	ArrayList summaryRowsB = new ArrayList();

	float totalA = 0;
	float totalB = 0;
	int rowCount = 0;
	
	final ArrayList getActiveRows()
	{
		return this.detailed ? this.detailRowsA : this.summaryRowsA;
	}
	
	final ArrayList getActiveAltRows()
	{
		return this.detailed ? this.detailRowsB : this.summaryRowsB;
	}
}
