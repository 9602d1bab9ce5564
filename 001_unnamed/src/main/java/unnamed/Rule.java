/*
 * Holds one comparison rule between two chart series, or between a series and a constant; each
 * side can be scaled by a factor through an operator and read at an offset. Its text form is a row
 * of positional fields separated by '$' (the parser also accepts '@'). The string constructor
 * reads these positions and toString writes them in the same order, so the two must change
 * together. evaluate yields one side's number at a bar, and describe builds a readable sentence.
 * Equality, hashing and ordering all compare the serialized text.
 */
package unnamed;

/// <summary>
/// Represents a comparison rule (such as if this value is greater than that one).
/// </summary>
final class Rule implements Comparable {

        /**
         * Read from field 0 and written as its index followed by "P"; together with customValue it
         * forms the frequency text in describe.
         */
        TimeFrame periodicity;
        /// <summary>
        /// Custom period, written only for the custom time and custom ticks periodicities.
        /// </summary>
        int customValue;
        ChartSeries leftIndicator;  //left indicator used in the comparison
        ChartSeries rightIndicator; //right indicator used in the comparison (if null, the constant is used)
        ChartSeries leftLine;       //line within the left indicator
        ChartSeries rightLine;      //line within the right indicator
        PriceSeries leftLevel;      //price level
        PriceSeries rightLevel;     //price level
        float leftFactor;           //operand of leftOp (default 1)
        float rightFactor;          //operand of rightOp (default 1)
        int leftOp;                 //math operator (0: none, 1: multiply, 2: divide, 3: add, 4: subtract)
        int rightOp;                //math operator (0: none, 1: multiply, 2: divide, 3: add, 4: subtract)
        float constant;             //if there isn't a rightIndicator, it specifies a constant
        int comparison;             //0: equals, 1: does not equal, 2: less than, 3: greater than, 4: <=, 5: >=
        /**
         * leftShift and rightShift are passed to setCurrentIndex on the indicators, both after
         * parsing and in copy.
         */
        int leftShift;
        int rightShift;
        /**
         * leftOffset and rightOffset are the second argument to getValue in evaluate; describe
         * prints them in brackets.
         */
        int leftOffset;
        int rightOffset;
        int group;                  //group number
        /**
         * Kept as field 19, the last position in the text form.
         */
        int extra;

        Rule() {
                this.periodicity = TimeFrame.Diario;
                this.customValue = 0; //custom period (minutos, segundos)
                this.leftIndicator = null;
                this.rightIndicator = null;
                this.leftLine = null;
                this.rightLine = null;
                this.leftLevel = null;
                this.rightLevel = null;
                this.leftFactor = 1.0f;
                this.rightFactor = 1.0f;
                this.leftOp = -1;
                this.rightOp = -1;
                this.constant = Float.MIN_VALUE;
                this.comparison = 0;
                this.leftShift = 0;
                this.rightShift = 0;
                this.leftOffset = 0;
                this.rightOffset = 0;
                this.group = 0; //grouping
                this.extra = 0;
                // The operators end at 0 after the -1 above, so a default rule has no operator on
                // either side and an unset constant (Float.MIN_VALUE).
                this.leftOp = 0;
                this.rightOp = 0;
        }

        Rule(String snapshot) {
                // Everything runs inside one catch-all. A failure partway keeps the fields read so
                // far and skips the fixups below, so leftOp or rightOp can stay -1.
                try {
                        this.periodicity = TimeFrame.Diario;
                        this.customValue = 0; //custom period (min, seg)
                        this.leftIndicator = null;
                        this.rightIndicator = null;
                        this.leftLine = null;
                        this.rightLine = null;
                        this.leftLevel = null;
                        this.rightLevel = null;
                        this.leftFactor = 1.0f;
                        this.rightFactor = 1.0f;
                        // -1 marks an operator field that was never read; it is resolved after the
                        // loop.
                        this.leftOp = -1;
                        this.rightOp = -1;
                        this.constant = Float.MIN_VALUE;
                        this.comparison = 0;
                        this.leftShift = 0;
                        this.rightShift = 0;
                        this.leftOffset = 0;
                        this.rightOffset = 0;
                        this.group = 0; //grouping
                        this.extra = 0;

                        // A null text gives the same result as the default constructor.
                        if (snapshot == null) {
                                this.leftOp = 0;
                                this.rightOp = 0;
                                return;
                        }

                        // Both '$' and '@' act as separators, so a nested series text containing
                        // either character would be cut apart. String.split drops trailing empty
                        // fields and the loop skips empty ones, so missing positions keep the
                        // defaults above.
                        snapshot = snapshot.replace("$", "@");
                        String[] values = snapshot.split("@");
                        for (int i = 0; values != null && i < values.length; i++) {
                                if (values[i] != null && values[i].length() > 0) {
                                        // The position decides the field. In
                                        // "3P$<left>$<right>$d1500$d1000$d250000$3$..." leftFactor
                                        // becomes 1.5, rightFactor 1.0, constant 25.0 and
                                        // comparison 3.
                                        switch (i) {
                                                case 0:
                                                        this.periodicity = SeriesConfig.parseFrequency(values[i]);
                                                        break;

                                                case 1:
                                                        // Nested series texts become objects through
                                                        // MovingAverages.createSeries.
                                                        this.leftIndicator = MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 2:
                                                        this.rightIndicator = MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 3:
                                                        this.leftFactor = parseScale(values[i]);
                                                        break;

                                                case 4:
                                                        this.rightFactor = parseScale(values[i]);
                                                        break;

                                                case 5:
                                                        this.constant = parseSmallScale(values[i]);
                                                        break;

                                                case 6:
                                                        this.comparison = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 7:
                                                        this.leftShift = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 8:
                                                        this.rightShift = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 9:
                                                        this.leftOffset = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 10:
                                                        this.rightOffset = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 11:
                                                        this.customValue = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 12:
                                                        this.leftOp = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 13:
                                                        this.rightOp = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 14:
                                                        this.group = MovingAverages.getInteger(values[i]);
                                                        break;

                                                case 15:
                                                        this.leftLine = MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 16:
                                                        this.rightLine = MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 17:
                                                        // A text for another series type makes this cast
                                                        // throw, and the catch absorbs it.
                                                        this.leftLevel = (PriceSeries) MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 18:
                                                        this.rightLevel = (PriceSeries) MovingAverages.createSeries(values[i]);
                                                        break;

                                                case 19:
                                                        this.extra = MovingAverages.getInteger(values[i]);
                                                        break;
                                        }
                                }
                        }

                        if (this.leftLine != null) {
                                if (this.leftLine instanceof PriceSeries) {
                                        //the line is already a price series, so the level is dropped.
                                        this.leftLevel = null;
                                }
                        }
                        if (this.rightLine != null) {
                                if (this.rightLine instanceof PriceSeries) {
                                        //the line is already a price series, so the level is dropped.
                                        this.rightLevel = null;
                                }
                        }

                        // Shifts are applied only after all fields are read, because an indicator
                        // and its shift come from different positions.
                        if (this.leftIndicator != null) {
                                this.leftIndicator.setCurrentIndex(this.leftShift);
                        }
                        if (this.rightIndicator != null) {
                                this.rightIndicator.setCurrentIndex(this.rightShift);
                        } else {
                                // With no right indicator, evaluate returns the constant without
                                // reading any offset, so the right offset is zeroed.
                                this.rightOffset = 0;
                        }
                        // An absent operator field becomes multiply, and multiply by exactly 1
                        // then becomes 0 (none). With no field 12, leftFactor 1.5 gives leftOp 1,
                        // and leftFactor 1.0 gives leftOp 0.
                        if (this.leftOp == -1) {
                                this.leftOp = 1;
                        }
                        if (this.rightOp == -1) {
                                this.rightOp = 1;
                        }
                        if (this.leftOp == 1 && this.leftFactor == 1.0f) {
                                this.leftOp = 0;
                        }
                        if (this.rightOp == 1 && this.rightFactor == 1.0f) {
                                this.rightOp = 0;
                        }
                } catch (Exception ex) {
                }
        }

        /**
         * side 0 is the left side; any other value means the right side. The indicator value at
         * index, read at that side's offset, is combined with the factor by the operator: value 20
         * with op 2 and factor 4 gives 5. Op 0 or an unknown code returns the raw value.
         */
        final double evaluate(int side, int index) {
                double value;
                try {
                        if (side == 0) {
                                if (this.leftIndicator != null) {
                                        value = this.leftIndicator.getValue(index, this.leftOffset);
                                        if (this.leftOp == 1) {
                                                return (value * this.leftFactor);
                                        } else if (this.leftOp == 2) {
                                                return (value / this.leftFactor);
                                        } else if (this.leftOp == 3) {
                                                return (value + this.leftFactor);
                                        } else if (this.leftOp == 4) {
                                                return (value - this.leftFactor);
                                        }
                                        return value;
                                } else {
                                        // Float.MIN_VALUE is the no-value marker these series also
                                        // use for empty bars.
                                        return Float.MIN_VALUE;
                                }
                        } else {
                                if (this.rightIndicator != null) {
                                        value = this.rightIndicator.getValue(index, this.rightOffset);
                                        if (this.rightOp == 1) {
                                                return (value * this.rightFactor);
                                        } else if (this.rightOp == 2) {
                                                return (value / this.rightFactor);
                                        } else if (this.rightOp == 3) {
                                                return (value + this.rightFactor);
                                        } else if (this.rightOp == 4) {
                                                return (value - this.rightFactor);
                                        }
                                        return value;
                                } else {
                                        // The constant is returned as stored, without rightOp or
                                        // rightFactor; it is Float.MIN_VALUE when none was set.
                                        return this.constant;
                                }
                        }
                } catch (Exception ex) {
                        // Any exception from getValue yields the marker instead of propagating.
                        return Float.MIN_VALUE;
                }
        }

        /**
         * Builds the text in this order: a "G<n>: " prefix for a non-zero group, the left name,
         * its line in brackets and its offset, then the operator and factor, the comparison
         * symbol, the right side or the constant, and the frequency in parentheses. verbose shows
         * offsets even when they are 0.
         */
        final String describe(boolean verbose) {
                StringBuffer buffer = new StringBuffer(128);
                if (this.group != 0) {
                        buffer.append(String.format("G%d: ", this.group));
                }
                if (this.leftIndicator != null) {
                        String name;
                        // The display name wins, and buildTitle is the fallback when it is null or
                        // empty.
                        if ((name = this.leftIndicator.getDisplayName()) == null || name.length() == 0) {
                                name = this.leftIndicator.buildTitle();
                        }
                        buffer.append(name);
                        if (this.leftLine != null) {
                                if ((name = this.leftLine.getDisplayName()) == null || name.length() == 0) {
                                        name = this.leftLine.buildTitle();
                                }
                                buffer.append(String.format(" [%s]", name));
                        }
                        if (this.leftOffset > 0 || verbose) {
                                buffer.append(String.format("[%d]", this.leftOffset));
                        }
                }

                // Operators that leave the value unchanged print nothing: multiply or divide by 1,
                // add or subtract 0.
                if (this.leftOp != 0) {
                        // Three decimals with grouping, so 1.5 becomes "1.500" before
                        // trimTrailingZeros is applied.
                        String factor = String.format("%,.3f", this.leftFactor);
                        if (this.leftOp == 1 && this.leftFactor != 1.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" x %s", factor)));
                        } else if (this.leftOp == 2 && this.leftFactor != 1.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" / %s", factor)));
                        } else if (this.leftOp == 3 && this.leftFactor != 0.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" + %s", factor)));
                        } else if (this.leftOp == 4 && this.leftFactor != 0.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" - %s", factor)));
                        }
                }

                if (this.comparison == 0) {
                        buffer.append(" = ");
                } else if (this.comparison == 1) {
                        buffer.append(" <> ");
                } else if (this.comparison == 2) {
                        buffer.append(" < ");
                } else if (this.comparison == 3) {
                        buffer.append(" > ");
                } else if (this.comparison == 4) {
                        buffer.append(" <= ");
                } else if (this.comparison == 5) {
                        buffer.append(" >= ");
                } else {
                        // An unknown comparison code prints a single space between the sides.
                        buffer.append(" ");
                }

                if (this.rightIndicator != null) {
                        String name;
                        if ((name = this.rightIndicator.getDisplayName()) == null || name.length() == 0) {
                                name = this.rightIndicator.buildTitle();
                        }
                        buffer.append(name);
                        if (this.rightLine != null) {
                                if ((name = this.rightLine.getDisplayName()) == null || name.length() == 0) {
                                        name = this.rightLine.buildTitle();
                                }
                                buffer.append(String.format(" [%s]", name));
                        }
                        if (this.rightOffset > 0 || verbose) {
                                buffer.append(String.format("[%d]", this.rightOffset));
                        }
                } else {
                        // Four decimals with grouping; an unset constant, Float.MIN_VALUE, prints
                        // as zero.
                        buffer.append(UiUtils.trimTrailingZeros(String.format("%,.4f", this.constant)));
                }
                // The right operator follows the right operand, under the same identity rules as
                // the left side.
                if (this.rightOp != 0) {
                        String factor = String.format("%,.3f", this.rightFactor);
                        if (this.rightOp == 1 && this.rightFactor != 1.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" x %s", factor)));
                        } else if (this.rightOp == 2 && this.rightFactor != 1.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" / %s", factor)));
                        } else if (this.rightOp == 3 && this.rightFactor != 0.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" + %s", factor)));
                        } else if (this.rightOp == 4 && this.rightFactor != 0.0f) {
                                buffer.append(UiUtils.trimTrailingZeros(String.format(" - %s", factor)));
                        }
                }
                // Ends with the frequency text built from periodicity and customValue.
                buffer.append(String.format(" (%s)", SeriesConfig.formatFrequency(this.periodicity, this.customValue, 0)));
                return buffer.toString();
        }

        ///////SCALE///////
        private static float parseScale(String value) {
                // Reverses toString's factor encoding: "d1500" gives 1.5 and "dn250" gives -0.25.
                // Text that does not parse returns 1.0.
                float result = 1.0f;
                try {
                        value = value.replace("d", "");
                        value = value.replace("n", "-");
                        result = Float.parseFloat(value);
                        result = result / 1000.0f;
                } catch (Exception ex) {
                }
                return result;
        }

        private static float parseSmallScale(String value) {
                // Same encoding for the constant at four decimals: "d250000" gives 25.0. A parse
                // failure returns 1.0, not the Float.MIN_VALUE marker.
                float result = 1.0f;
                try {
                        value = value.replace("d", "");
                        value = value.replace("n", "-");
                        result = Float.parseFloat(value);
                        result = result / 10000.0f;
                } catch (Exception ex) {
                }
                return result;
        }

        /// <summary>
        /// Creates a deep copy of the object.
        /// </summary>
        public final Rule copy() {
                // Starts from the default rule and overwrites every field. Series are duplicated
                // through newInstance rather than shared, and the shifts are set again on the new
                // indicators.
                Rule copy = new Rule();
                copy.periodicity = this.periodicity;
                copy.customValue = this.customValue; //custom period (min, seg)
                if (leftIndicator != null) {
                        copy.leftIndicator = this.leftIndicator.newInstance();
                        copy.leftIndicator.setCurrentIndex(this.leftShift);
                }
                if (rightIndicator != null) {
                        copy.rightIndicator = this.rightIndicator.newInstance();
                        copy.rightIndicator.setCurrentIndex(this.rightShift);
                }
                if (leftLine != null) {
                        copy.leftLine = this.leftLine.newInstance();
                }
                if (rightLine != null) {
                        copy.rightLine = this.rightLine.newInstance();
                }
                if (leftLevel != null) {
                        copy.leftLevel = (PriceSeries) this.leftLevel.newInstance();
                }
                if (rightLevel != null) {
                        copy.rightLevel = (PriceSeries) this.rightLevel.newInstance();
                }
                copy.leftFactor = this.leftFactor;
                copy.rightFactor = this.rightFactor;
                copy.leftOp = this.leftOp;
                copy.rightOp = this.rightOp;
                copy.constant = this.constant;
                copy.comparison = this.comparison;
                copy.leftShift = this.leftShift;
                copy.rightShift = this.rightShift;
                copy.leftOffset = this.leftOffset;
                copy.rightOffset = this.rightOffset;
                copy.group = this.group;
                copy.extra = this.extra;
                return copy;
        }

        @Override
        public final String toString() {
                StringBuffer buffer = new StringBuffer(128);
                // Field 0 is the frequency index followed by "P", so index 3 writes "3P$". Each
                // field ends with '$', in the order the string constructor reads them.
                buffer.append(String.format("%dP$", SeriesConfig.indexOfFrequency(this.periodicity)));
                if (this.leftIndicator != null) {
                        buffer.append(this.leftIndicator.toString());
                }

                buffer.append("$");
                if (this.rightIndicator != null) {
                        buffer.append(this.rightIndicator.toString());
                }

                buffer.append("$");
                // Factors are multiplied by 1000 and rounded to whole numbers, with a leading 'd'
                // and 'n' for a minus sign: 1.5 writes "d1500$" and -0.25 writes "dn250$".
                // Anything finer than 0.001 is lost, so rules differing only there produce the
                // same text and compare equal.
                buffer.append(String.format("d%1.0f$", this.leftFactor * 1000.0f).replace("-", "n"));
                buffer.append(String.format("d%1.0f$", this.rightFactor * 1000.0f).replace("-", "n"));

                // An unset constant leaves the field empty; the parser skips empty fields, so the
                // marker survives a round trip.
                if (this.constant != Float.MIN_VALUE) {
                        buffer.append(String.format("d%1.0f", this.constant * 10000.0f).replace("-", "n"));
                }
                buffer.append("$");

                buffer.append(String.format("%d$", this.comparison));
                buffer.append(String.format("%d$", this.leftShift));
                buffer.append(String.format("%d$", this.rightShift));
                buffer.append(String.format("%d$", this.leftOffset));
                buffer.append(String.format("%d$", this.rightOffset));

                // customValue is written only for the two custom periodicities; every other
                // periodicity writes 0 here.
                if (periodicity == TimeFrame.CustomTime || periodicity == TimeFrame.CustomTicks) {
                        buffer.append(String.format("%d$", this.customValue));
                } else {
                        buffer.append("0$");
                }
                buffer.append(String.format("%d$", this.leftOp));
                buffer.append(String.format("%d$", this.rightOp));
                buffer.append(String.format("%d$", this.group));

                // Missing lines and levels leave empty fields so that later positions stay in
                // place.
                if (this.leftLine != null) {
                        buffer.append(this.leftLine.toString());
                }
                buffer.append("$");
                if (this.rightLine != null) {
                        buffer.append(this.rightLine.toString());
                }
                buffer.append("$");
                if (leftLevel != null) {
                        if (leftLevel != null) {
                                buffer.append(leftLevel.toString());
                        }
                }
                buffer.append("$");
                if (rightLevel != null) {
                        if (rightLevel != null) {
                                buffer.append(rightLevel.toString());
                        }
                }
                buffer.append("$");
                // The '$' after extra is the last character; split drops the empty field after it
                // when the text is parsed.
                buffer.append(String.format("%d$", this.extra));
                return buffer.toString();
        }

        @Override
        public final boolean equals(Object o) {
                // Equality is equality of the toString texts, in step with hashCode and compareTo.
                if (o == null) {
                        return false;
                } else if (o instanceof Rule) {
                        return this.toString().equals(o.toString());
                } else {
                        return false;
                }
        }

        @Override
        public final int hashCode() {
                return this.toString().hashCode();
        }

        @Override
        public final Object clone() {
                // Delegates to copy, so it needs neither Cloneable nor Object.clone.
                return (copy());
        }

        @Override
        public final int compareTo(Object obj) {
                // Orders rules by their serialized text. A non-Rule argument makes the cast throw
                // ClassCastException, and null throws NullPointerException.
                int result = this.toString().compareTo(((Rule) obj).toString());
                return result;
        }
}
