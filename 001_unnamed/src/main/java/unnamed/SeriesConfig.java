package unnamed;

import java.util.Calendar;

/**
 * Series configuration data.
 */
final class SeriesConfig implements Comparable {

  int symbolId = 0, precision = 3, period = 0, lastIndex = -1, subPeriod = 0,
      count = 0, spare = -1, step = 2;
  Calendar calendar = Calendar.getInstance();
  int tabIndex = -1;

  boolean compact = false;

  // period codes: 0=Daily, 1=Weekly, 2=Monthly, 3=Quarterly, 4=Yearly, 5-17=intraday minutes, 18=Custom time, 19=Custom Ticks
  private final static String[] frequencyCodes = new String[] { "D", "S", "M", "T", "A", "1", "2", "3", "4", "5", "10", "15", "20", "30", "45", "60", "90", "120",};

  String name = "", description = "", commentFirst = "",
      commentSecond = "";

  // creates the series configuration with default data
  SeriesConfig() {
  }

  // creates the series configuration from the specified data (string format
  // 'Name@CodArquive@Period@Description@@Scale@SubPeriodTick@Step@CbstrPrim@CbstrSegd@Count')
  SeriesConfig(String inputData) {
    // Any parse failure ends parsing silently. Fields read before the failure keep their new
    // values and the rest keep their defaults.
    try {
      if (inputData == null)
        return;

      // data ending with "A" uses the legacy period codes
      boolean legacy = inputData.endsWith("A");
      // split the input data
      String[] parts = inputData.split("@");
      // Fewer than three fields leaves every default in place. split drops trailing empty fields,
      // so "a@1@2@@" gives only three parts.
      if (parts == null || parts.length < 3)
        return;

      name = parts[0];
      symbolId = Integer.parseInt(parts[1]);
      period = Integer.parseInt(parts[2]);
      // Legacy codes 0-7 stay the same, 8-10 become 9-11, and 11 or more gain 2. For example,
      // legacy 8 becomes 9 and legacy 11 becomes 13, so no legacy value maps to 8 or 12.
      if (legacy) {
        // restore legacy codes
        if (period >= 11)
          period += 2;
        else if (period >= 8)
          period += 1;
      }
      // get description
      if (parts.length >= 4) {
        try {
          // Assigned before conversion, so the raw text is kept if ChartModel throws.
          description = parts[3];
          // Text that contains "I$" is kept as is. Any other text is rewritten through a
          // ChartModel round trip.
          if (description != null && description.indexOf("I$") == -1)
            description = (new FibonacciRetracement(description)).toString();
        } catch (Exception e) {
        }
      }
      // get precision
      if (parts.length >= 6 && parts[5] != null && parts[5].length() > 0)
        precision = Integer.parseInt(parts[5].replace("n", "-"));
      // get subPeriod (intraday)
      if (parts.length >= 7 && parts[6] != null && parts[6].length() > 0)
        subPeriod = Integer.parseInt(parts[6]);
      // get step
      if (parts.length >= 8 && parts[7] != null && parts[7].length() > 0)
        step = Integer.parseInt(parts[7]);
      // get first comment
      if (parts.length >= 9 && parts[8] != null && parts[8].length() > 0)
        commentFirst = parts[8];
      // get second comment
      if (parts.length >= 10 && parts[9] != null && parts[9].length() > 0)
        commentSecond = parts[9];
      if (parts.length >= 11 && parts[10] != null && parts[10].length() > 0)
        count = Integer.parseInt(parts[10]);
    } catch (Exception e) {
    }
  }

  //===========================================================================
  // PUBLIC METHODS / SETTERS
  //===========================================================================

  final void setPrecision(int value) {
    precision = value;
  }

  //===========================================================================
  // PUBLIC METHODS / GETTERS
  //===========================================================================

  final int getPeriod() {
    return period;
  }

  final int getSubPeriod() {
    return subPeriod;
  }

  /**
   * Returns the custom count of this series.
   */
  final int getCount() {
    return count;
  }

  // stores/retrieves the last index
  final void setLastIndex(int i) {
    lastIndex = i;
  }

  final int getLastIndex() {
    return lastIndex;
  }

  final void setCalendar(Calendar c) {
    calendar = c;
  }

  final Calendar getCalendar() {
    return calendar;
  }

  final void setName(String s) {
    name = s;
  }

  final String getName() {
    return name;
  }

  final void setCommentFirst(String s) {
    commentFirst = s;
  }

  final String getCommentFirst() {
    return commentFirst;
  }

  final void setCommentSecond(String s) {
    commentSecond = s;
  }

  final String getCommentSecond() {
    return commentSecond;
  }

  final void setDescription(String s) {
    description = s;
  }

  final String getDescription() {
    return description;
  }

  /**
   * Returns the tab index shifted by one.
   *
   * @param originalTab The zero based tab index.
   * @return The shifted index for tabs 0 to 10, otherwise 1.
   */
  final static int shiftIndex(int originalTab) {
    // Values 0 to 10 map to 1 to 11. Anything else, such as -1 or 11, maps to 1.
    int shifted = 1;
    if (originalTab >= 0 && originalTab <= 10)
      shifted = originalTab + 1;
    return shifted;
  }

  /**
   * Returns the frequency from a frequencyIndex string.
   *
   * @param frequencyIndex String to be parsed.
   * @return Parsed frequency.
   */
  final static TimeFrame parseFrequency(String frequencyIndex) {
    // codes without "P" use the legacy numbering
    boolean legacy = true;
    // A "P" marks the current numbering and is removed before parsing. For example, "P13" is read
    // as 13 with no shift.
    if (frequencyIndex != null && frequencyIndex.indexOf("P") != -1) {
      frequencyIndex = frequencyIndex.replace("P", "");
      legacy = false;
    }
    int index = MovingAverages.getInteger(frequencyIndex);
    // Same legacy shift as the string constructor.
    if (legacy) {
      if (index >= 11)
        index += 2;
      else if (index >= 8)
        index += 1;
    }
    return frequencyFromIndex(index);
  }

  /**
   * Returns the frequency from a integer.
   * @param index Index to be parsed.
   * @return Parsed frequency.
   */
  final static TimeFrame frequencyFromIndex(int index) {
    // create the proper frequency based on the frequency code received
    TimeFrame frequency = TimeFrame.Diario;
    // 0, negative and unknown indexes all give Diario.
    if (index == 1)
      frequency = TimeFrame.Semanal;
    else if (index == 2)
      frequency = TimeFrame.Mensal;
    else if (index == 3)
      frequency = TimeFrame.Trimestral;
    else if (index == 4)
      frequency = TimeFrame.Anual;
    else if (index == 5)
      frequency = TimeFrame.Intra1;
    else if (index == 6)
      frequency = TimeFrame.Intra2;
    else if (index == 7)
      frequency = TimeFrame.Intra3;
    else if (index == 8)
      frequency = TimeFrame.Intra4;
    else if (index == 9)
      frequency = TimeFrame.Intra5;
    else if (index == 10)
      frequency = TimeFrame.Intra10;
    else if (index == 11)
      frequency = TimeFrame.Intra15;
    else if (index == 12)
      frequency = TimeFrame.Intra20;
    else if (index == 13)
      frequency = TimeFrame.Intra30;
    else if (index == 14)
      frequency = TimeFrame.Intra45;
    else if (index == 15)
      frequency = TimeFrame.Intra60;
    else if (index == 16)
      frequency = TimeFrame.Intra90;
    else if (index == 17)
      frequency = TimeFrame.Intra120;
    else if (index == 18)
      frequency = TimeFrame.CustomTime;
    else if (index == 19)
      frequency = TimeFrame.CustomTicks;

    return frequency;
  }

  /**
   * Returns the frequencyIndex index from a frequency.
   *
   * @param frequency Frequency.
   * @return Index.
   */
  final static int indexOfFrequency(TimeFrame frequency) {
    // create the proper index based on the frequency received
    int index = 0;
    // Ticks1 to Ticks1000, null and any other unlisted value give 0, the same index as Diario.
    if (frequency == TimeFrame.Semanal)
      index = 1;
    else if (frequency == TimeFrame.Mensal)
      index = 2;
    else if (frequency == TimeFrame.Trimestral)
      index = 3;
    else if (frequency == TimeFrame.Anual)
      index = 4;
    else if (frequency == TimeFrame.Intra1)
      index = 5;
    else if (frequency == TimeFrame.Intra2)
      index = 6;
    else if (frequency == TimeFrame.Intra3)
      index = 7;
    else if (frequency == TimeFrame.Intra4)
      index = 8;
    else if (frequency == TimeFrame.Intra5)
      index = 9;
    else if (frequency == TimeFrame.Intra10)
      index = 10;
    else if (frequency == TimeFrame.Intra15)
      index = 11;
    else if (frequency == TimeFrame.Intra20)
      index = 12;
    else if (frequency == TimeFrame.Intra30)
      index = 13;
    else if (frequency == TimeFrame.Intra45)
      index = 14;
    else if (frequency == TimeFrame.Intra60)
      index = 15;
    else if (frequency == TimeFrame.Intra90)
      index = 16;
    else if (frequency == TimeFrame.Intra120)
      index = 17;
    else if (frequency == TimeFrame.CustomTime)
      index = 18;
    else if (frequency == TimeFrame.CustomTicks)
      index = 19;
    return index;
  }

  /**
   * Returns the interval in minutes of an intraday frequency.
   *
   * @param frequency The frequency to extract the intraday interval base.
   * @param subPeriod Parameter representing the sub-period of intrday data.
   * @return Positive number representing the interval in minutes or negative for ticks.
   */
  final static int intervalMinutes(TimeFrame frequency, int subPeriod) {
    // by default, daily frequency returns zero minutes
    int interval = 0;

    // The sign tells the two kinds apart: positive values are minutes and negative values are tick
    // counts. CustomTicks negates subPeriod, so a subPeriod of 50 gives -50.
    if (frequency == TimeFrame.Intra1)
      interval = 1;
    else if (frequency == TimeFrame.Intra2)
      interval = 2;
    else if (frequency == TimeFrame.Intra3)
      interval = 3;
    else if (frequency == TimeFrame.Intra4)
      interval = 4;
    else if (frequency == TimeFrame.Intra5)
      interval = 5;
    else if (frequency == TimeFrame.Intra10)
      interval = 10;
    else if (frequency == TimeFrame.Intra15)
      interval = 15;
    else if (frequency == TimeFrame.Intra20)
      interval = 20;
    else if (frequency == TimeFrame.Intra30)
      interval = 30;
    else if (frequency == TimeFrame.Intra45)
      interval = 45;
    else if (frequency == TimeFrame.Intra60)
      interval = 60;
    else if (frequency == TimeFrame.Intra90)
      interval = 90;
    else if (frequency == TimeFrame.Intra120)
      interval = 120;
    else if (frequency == TimeFrame.CustomTime)
      interval = subPeriod;
    else if (frequency == TimeFrame.Ticks1)
      interval = -1;
    else if (frequency == TimeFrame.Ticks10)
      interval = -10;
    else if (frequency == TimeFrame.Ticks100)
      interval = -100;
    else if (frequency == TimeFrame.Ticks1000)
      interval = -1000;
    else if (frequency == TimeFrame.CustomTicks)
      interval = -subPeriod;

    return interval;
  }

  final static String formatFrequency(TimeFrame frequency, int subPeriod, int customCount) {
    return formatCode(indexOfFrequency(frequency), subPeriod, customCount);
  }

  // formats the period string
  final static String formatCode(int period, int subPeriod, int customCount) {
    // A positive count overrides the period. For example, a count of 500 gives "500T".
    if (customCount > 0) {
      return String.format("%dT", customCount);
    }
    else if (period == 19) {
      // custom ticks, subPeriod holds the tick count
      return String.format("T" + "%d", Math.abs(subPeriod));
    }
    else if (period == 18) {
      // custom time, subPeriod holds the minutes period
      return String.format("%d", subPeriod);
    }
    // The table covers codes 0-17. Codes 18 and 19 are handled above, and any other code gives "".
    return period >= 0 && period < 18 ? frequencyCodes[period] : "";
  }

  final int getTabIndex() {
    return tabIndex;
  }

  // get string representation of this series.
  @Override
  public final String toString() {
    // Display form, for example "ABC [15]" for period 11 with no count.
    if (compact)
      return String.format("%s [%s]", name, formatCode(period, subPeriod, count));

    String prec = String.format("%d", precision);

    if (precision < 0)
      prec = prec.replace("-", "n");

    // Field order must match the string constructor. The fifth field is always empty, and none of
    // the text fields may contain "@", or the fields that follow shift.
    return String.format("%s@%d@%d@%s@@%s@%d@%d@%s@%s@%d", name, symbolId,
        period, description, prec, subPeriod, step, commentFirst,
        commentSecond,count);
  }

  //===========================================================================
  // COMPARABLE INTERFACE METHODS
  //===========================================================================

  @Override
  public final int compareTo(Object other) {
    // Throws ClassCastException for any other type. Order is by name, then period, then subPeriod,
    // then tabIndex. Configs that differ only in other fields compare as equal.
    SeriesConfig o = (SeriesConfig) other;

    int result = name.compareTo(o.name);
    if (result == 0) {
      if (this.period > o.period)
        result = 1;
      else if (this.period < o.period)
        result = -1;
      if (result == 0) {
        if (this.subPeriod > o.subPeriod)
          result = 1;
        else if (this.subPeriod < o.subPeriod)
          result = -1;
        else if (this.tabIndex > o.tabIndex)
          result = 1;
        else if (this.tabIndex < o.tabIndex)
          result = -1;
      }
    }
    return result;
  }
}
