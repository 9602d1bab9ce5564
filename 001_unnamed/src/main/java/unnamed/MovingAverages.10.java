/*
 * Converts between stored integer codes and in-memory enum values or indexes, and rebuilds chart
 * series from serialized text. Most conversions come in to/from pairs: the "to" method maps a
 * stored code to a value and falls back to a default for unknown codes, and the matching "from"
 * method maps back. A known value therefore survives a round trip, while an unknown code comes
 * back as the fallback. createSeries reads the leading code of a serialized string and passes the
 * whole string to the matching constructor. Every method is static and keeps no shared state, and
 * none of them reads or writes the two instance fields.
 */
package unnamed;

class MovingAverages {

        boolean[] flags;
        double[] values;

        /**
         * Maps codes 1 through 121 to an index through a chain of equality tests; for example,
         * code 1 gives 0 and code 40 gives 39. Any code outside 1..121, including 0 and negative
         * numbers, leaves r at its starting 0. Such a code therefore gives the same result as code
         * 1.
         */
        static int codeToIndex(int v)
        {
		int r = 0;

		if (v == 1)
		{
			r = 0;
		}
		else if (v == 2)
		{
			r = 1;
		}
		else if (v == 3)
		{
			r = 2;
		}
		else if (v == 4)
		{
			r = 3;
		}
		else if (v == 5)
		{
			r = 4;
		}
		else if (v == 6)
		{
			r = 5;
		}
		else if (v == 7)
		{
			r = 6;
		}
		else if (v == 8)
		{
			r = 7;
		}
		else if (v == 9)
		{
			r = 8;
		}
		else if (v == 10)
		{
			r = 9;
		}
		else if (v == 11)
		{
			r = 10;
		}
		else if (v == 12)
		{
			r = 11;
		}
		else if (v == 13)
		{
			r = 12;
		}
		else if (v == 14)
		{
			r = 13;
		}
		else if (v == 15)
		{
			r = 14;
		}
		else if (v == 16)
		{
			r = 15;
		}
		else if (v == 17)
		{
			r = 16;
		}
		else if (v == 18)
		{
			r = 17;
		}
		else if (v == 19)
		{
			r = 18;
		}
		else if (v == 20)
		{
			r = 19;
		}
		else if (v == 21)
		{
			r = 20;
		}
		else if (v == 22)
		{
			r = 21;
		}
		else if (v == 23)
		{
			r = 22;
		}
		else if (v == 24)
		{
			r = 23;
		}
		else if (v == 25)
		{
			r = 24;
		}
		else if (v == 26)
		{
			r = 25;
		}
		else if (v == 27)
		{
			r = 26;
		}
		else if (v == 28)
		{
			r = 27;
		}
		else if (v == 29)
		{
			r = 28;
		}
		else if (v == 30)
		{
			r = 29;
		}
		else if (v == 31)
		{
			r = 30;
		}
		else if (v == 32)
		{
			r = 31;
		}
		else if (v == 33)
		{
			r = 32;
		}
		else if (v == 34)
		{
			r = 33;
		}
		else if (v == 35)
		{
			r = 34;
		}
		else if (v == 36)
		{
			r = 35;
		}
		else if (v == 37)
		{
			r = 36;
		}
		else if (v == 38)
		{
			r = 37;
		}
		else if (v == 39)
		{
			r = 38;
		}
		else if (v == 40)
		{
			r = 39;
		}
		else if (v == 41)
		{
			r = 40;
		}
		else if (v == 42)
		{
			r = 41;
		}
		else if (v == 43)
		{
			r = 42;
		}
		else if (v == 44)
		{
			r = 43;
		}
		else if (v == 45)
		{
			r = 44;
		}
		else if (v == 46)
		{
			r = 45;
		}
		else if (v == 47)
		{
			r = 46;
		}
		else if (v == 48)
		{
			r = 47;
		}
		else if (v == 49)
		{
			r = 48;
		}
		else if (v == 50)
		{
			r = 49;
		}
		else if (v == 51)
		{
			r = 50;
		}
		else if (v == 52)
		{
			r = 51;
		}
		else if (v == 53)
		{
			r = 52;
		}
		else if (v == 54)
		{
			r = 53;
		}
		else if (v == 55)
		{
			r = 54;
		}
		else if (v == 56)
		{
			r = 55;
		}
		else if (v == 57)
		{
			r = 56;
		}
		else if (v == 58)
		{
			r = 57;
		}
		else if (v == 59)
		{
			r = 58;
		}
		else if (v == 60)
		{
			r = 59;
		}
		else if (v == 61)
		{
			r = 60;
		}
		else if (v == 62)
		{
			r = 61;
		}
		else if (v == 63)
		{
			r = 62;
		}
		else if (v == 64)
		{
			r = 63;
		}
		else if (v == 65)
		{
			r = 64;
		}
		else if (v == 66)
		{
			r = 65;
		}
		else if (v == 67)
		{
			r = 66;
		}
		else if (v == 68)
		{
			r = 67;
		}
		else if (v == 69)
		{
			r = 68;
		}
		else if (v == 70)
		{
			r = 69;
		}
		else if (v == 71)
		{
			r = 70;
		}
		else if (v == 72)
		{
			r = 71;
		}
		else if (v == 73)
		{
			r = 72;
		}
		else if (v == 74)
		{
			r = 73;
		}
		else if (v == 75)
		{
			r = 74;
		}
		else if (v == 76)
		{
			r = 75;
		}
		else if (v == 77)
		{
			r = 76;
		}
		else if (v == 78)
		{
			r = 77;
		}
		else if (v == 79)
		{
			r = 78;
		}
		else if (v == 80)
		{
			r = 79;
		}
		else if (v == 81)
		{
			r = 80;
		}
		else if (v == 82)
		{
			r = 81;
		}
		else if (v == 83)
		{
			r = 82;
		}
		else if (v == 84)
		{
			r = 83;
		}
		else if (v == 85)
		{
			r = 84;
		}
		else if (v == 86)
		{
			r = 85;
		}
		else if (v == 87)
		{
			r = 86;
		}
		else if (v == 88)
		{
			r = 87;
		}
		else if (v == 89)
		{
			r = 88;
		}
		else if (v == 90)
		{
			r = 89;
		}
		else if (v == 91)
		{
			r = 90;
		}
		else if (v == 92)
		{
			r = 91;
		}
		else if (v == 93)
		{
			r = 92;
		}
		else if (v == 94)
		{
			r = 93;
		}
		else if (v == 95)
		{
			r = 94;
		}
		else if (v == 96)
		{
			r = 95;
		}
		else if (v == 97)
		{
			r = 96;
		}
		else if (v == 98)
		{
			r = 97;
		}
		else if (v == 99)
		{
			r = 98;
		}
		else if (v == 100)
		{
			r = 99;
		}
		else if (v == 101)
		{
			r = 100;
		}
		else if (v == 102)
		{
			r = 101;
		}
		else if (v == 103)
		{
			r = 102;
		}
		else if (v == 104)
		{
			r = 103;
		}
		else if (v == 105)
		{
			r = 104;
		}
		else if (v == 106)
		{
			r = 106;
		}
		else if (v == 107)
		{
			r = 107;
		}
		else if (v == 108)
		{
			r = 108;
		}
		else if (v == 109)
		{
			r = 109;
		}
		else if (v == 110)
		{
			r = 110;
		}
		else if (v == 111)
		{
			r = 111;
		}
		else if (v == 112)
		{
			r = 112;
		}
		else if (v == 113)
		{
			r = 113;
		}
		else if (v == 114)
		{
			r = 114;
		}
		else if (v == 115)
		{
			r = 115;
		}
		else if (v == 116)
		{
			r = 116;
		}
		else if (v == 117)
		{
			r = 117;
		}
		else if (v == 118)
		{
			r = 118;
		}
		else if (v == 119)
		{
			r = 119;
		}
		else if (v == 120)
		{
			r = 120;
		}
		else if (v == 121)
		{
			r = 121;
		}
		// Each test compares v with a different constant, so at most one branch can match and the
		// order of the chain does not change the result.
		return r;
	}


        /**
         * Codes 1 to 4 select Abertura, Maximo, Minimo and Medio. Any other code, including 0 and
         * out-of-range values such as 7 or -1, falls back to Fechamento.
         */
        static PriceSource toPriceSource(int v)
        {
		// Fechamento is the starting value so that every code the chain does not list still yields
		// a usable source rather than null.
		PriceSource r = PriceSource.Fechamento;

		if (v == 1)
		{
			r = PriceSource.Abertura;
		}
		else if (v == 2)
		{
			r = PriceSource.Maximo;
		}
		else if (v == 3)
		{
			r = PriceSource.Minimo;
		}
		else if (v == 4)
		{
			r = PriceSource.Medio;
		}
		return r;
	}

        /**
         * Reverse of toPriceSource: Abertura through Medio give 1 to 4, and anything else gives 0.
         * That includes Fechamento and a null argument, because == compares enum identity and
         * throws nothing on null. For all five sources, toPriceSource(fromPriceSource(x)) returns
         * x.
         */
        static int fromPriceSource(PriceSource type)
	{
		int v = 0;

		if (type == PriceSource.Abertura)
		{
			v = 1;
		}
		else if (type == PriceSource.Maximo)
		{
			v = 2;
		}
		else if (type == PriceSource.Minimo)
		{
			v = 3;
		}
		else if (type == PriceSource.Medio)
		{
			v = 4;
		}
		return v;
	}

        /**
         * Codes 0 and 2 through 15 each select one type. Code 1 has no branch, so it keeps the
         * Exponencial default, as does any unlisted code such as 16 or -5.
         */
        static MovingAverageType toMovingAverageType(int v)
        {
		MovingAverageType t = MovingAverageType.Exponencial;

		if (v == 0)
		{
			t = MovingAverageType.Aritmetica;
		}
		else if (v == 2)
		{
			t = MovingAverageType.Ponderada;
		}
		else if (v == 3)
		{
			t = MovingAverageType.Triangular;
		}
		else if (v == 4)
		{
			t = MovingAverageType.Wilder;
		}
		else if (v == 5)
		{
			t = MovingAverageType.ExponencialDupla;
		}
		else if (v == 6)
		{
			t = MovingAverageType.ExponencialTripla;
		}
		else if (v == 7)
		{
			t = MovingAverageType.TimeSeries;
		}
		else if (v == 8)
		{
			t = MovingAverageType.Adaptiva;
		}
		else if (v == 9)
		{
			t = MovingAverageType.Variavel;
		}
		else if (v == 10)
		{
			t = MovingAverageType.Vidya;
		}
		else if (v == 11)
		{
			t = MovingAverageType.Hull;
		}
		else if (v == 12)
		{
			t = MovingAverageType.ZeroLag;
		}
		else if (v == 13)
		{
			t = MovingAverageType.VolumeAdjusted;
		}
		else if (v == 14)
		{
			t = MovingAverageType.Tillson;
		}
		else if (v == 15)
		{
			t = MovingAverageType.GeneralizedDema;
		}
		return t;
	}

        /**
         * Starts at 1 so that Exponencial, which has no branch, encodes as 1; a null argument also
         * encodes as 1. toMovingAverageType(1) gives Exponencial again, so every listed type
         * survives a round trip. For example, Hull gives 11, and 11 gives Hull back.
         */
        static int fromMovingAverageType(MovingAverageType type)
        {
		int v = 1;

		if (type == MovingAverageType.Aritmetica)
		{
			v = 0;
		}
		else if (type == MovingAverageType.Ponderada)
		{
			v = 2;
		}
		else if (type == MovingAverageType.Triangular)
		{
			v = 3;
		}
		else if (type == MovingAverageType.Wilder)
		{
			v = 4;
		}
		else if (type == MovingAverageType.ExponencialDupla)
		{
			v = 5;
		}
		else if (type == MovingAverageType.ExponencialTripla)
		{
			v = 6;
		}
		else if (type == MovingAverageType.TimeSeries)
		{
			v = 7;
		}
		else if (type == MovingAverageType.Adaptiva)
		{
			v = 8;
		}
		else if (type == MovingAverageType.Variavel)
		{
			v = 9;
		}
		else if (type == MovingAverageType.Vidya)
		{
			v = 10;
		}
		else if (type == MovingAverageType.Hull)
		{
			v = 11;
		}
		else if (type == MovingAverageType.ZeroLag)
		{
			v = 12;
		}
		else if (type == MovingAverageType.VolumeAdjusted)
		{
			v = 13;
		}
		else if (type == MovingAverageType.Tillson)
		{
			v = 14;
		}
		else if (type == MovingAverageType.GeneralizedDema)
		{
			v = 15;
		}
		return v;
	}

        /**
         * Maps stored 1 to 2, and every other input, 0 included, to 1, so the result is always 1
         * or 2.
         */
        static int toTwoStateCode(int v)
        {
		int r = 1;

		if (v == 1)
		{
			r = 2;
		}
		return r;
	}

        /**
         * Reverse of toTwoStateCode: 2 gives 1 and anything else gives 0. For example,
         * toTwoStateCode(0) is 1 and fromTwoStateCode(1) is 0, which restores the original 0.
         */
        static int fromTwoStateCode(int v)
        {
		int r = 0;
		if (v == 2)
		{
			r = 1;
		}
		return r;
	}


        /**
         * Codes 1 to 3 select Negocios, Quantidade and OBV. Code 0 and any unlisted code fall back
         * to Financeiro.
         */
        static ChartCategory toChartCategory(int v)
        {
		ChartCategory r = ChartCategory.Financeiro;

		if (v == 1)
		{
			r = ChartCategory.Negocios;
		}
		else if (v == 2)
		{
			r = ChartCategory.Quantidade;
		}
		else if (v == 3)
		{
			r = ChartCategory.OBV;
		}
		return r;
	}

        /**
         * Reverse of toChartCategory: Financeiro, a null argument and any other unlisted value
         * give 0. So toChartCategory(fromChartCategory(c)) returns c for the four listed
         * categories.
         */
        static int fromChartCategory(ChartCategory src)
        {
		int v = 0;
		if (src == ChartCategory.Negocios)
		{
			v = 1;
		}
		else if (src == ChartCategory.Quantidade)
		{
			v = 2;
		}
		else if (src == ChartCategory.OBV)
		{
			v = 3;
		}
		return v;
	}

        /**
         * Adds one to inputs 0 through 10, so 4 gives 5. Any other input gives 1, which makes an
         * out-of-range value such as 11 or -3 look the same as 0.
         */
        static int toOneBased(int v)
        {
		int r = 1;

		if (v == 1)
		{
			r = 2;
		}
		else if (v == 2)
		{
			r = 3;
		}
		else if (v == 3)
		{
			r = 4;
		}
		else if (v == 4)
		{
			r = 5;
		}
		else if (v == 5)
		{
			r = 6;
		}
		else if (v == 6)
		{
			r = 7;
		}
		else if (v == 7)
		{
			r = 8;
		}
		else if (v == 8)
		{
			r = 9;
		}
		else if (v == 9)
		{
			r = 10;
		}
		else if (v == 10)
		{
			r = 11;
		}
		return r;
	}

        /**
         * Subtracts one from inputs 2 through 11, so 5 gives 4. An input of 1, and every input
         * outside 2..11, gives 0. For v from 0 to 10, toZeroBased(toOneBased(v)) returns v.
         */
        static int toZeroBased(int v)
        {
		int r = 0;

		if (v == 2)
		{
			r = 1;
		}
		else if (v == 3)
		{
			r = 2;
		}
		else if (v == 4)
		{
			r = 3;
		}
		else if (v == 5)
		{
			r = 4;
		}
		else if (v == 6)
		{
			r = 5;
		}
		else if (v == 7)
		{
			r = 6;
		}
		else if (v == 8)
		{
			r = 7;
		}
		else if (v == 9)
		{
			r = 8;
		}
		else if (v == 10)
		{
			r = 9;
		}
		else if (v == 11)
		{
			r = 10;
		}
		return r;
	}


        // Builds the series whose type is given by the prefix of the serialized text.
        static ChartSeries createSeries(String vk)
        {
		// Stays null when no prefix matches, so unrecognised text returns null, the same as null
		// or empty input.
		ChartSeries cs = null;
		// Null and empty text are turned away first, so startsWith is never called on a null
		// reference.
		if (vk == null)
		{
			return null;
		}

		if (vk.length() == 0)
		{
			return null;
		}

		// The tests run from the highest codes down because a short code's text is a prefix of
		// longer ones. For example, text starting "0#95" would also pass startsWith("0#9"), so it
		// must be caught by the "0#95" test first. Any new code has to go above every existing
		// code whose text is a prefix of it. Each constructor receives the whole string, prefix
		// included.
		if (vk.startsWith("0#121"))
		{
			cs = new DoubleStochastic(vk);
		}
		else if (vk.startsWith("0#120"))
		{
			cs = new FuturesAlgorithm(vk);
		}
		else if (vk.startsWith("0#119"))
		{
			cs = new TradePositionIndicator(vk);
		}
		else if (vk.startsWith("0#118"))
		{
			cs = new TpoProfile(vk);
		}
		else if (vk.startsWith("0#117"))
		{
			cs = new PairTradeZScoreIndicator(vk);
		}
		else if (vk.startsWith("0#116"))
		{
			cs = new PairTradeBetaIndicator(vk);
		}
		else if (vk.startsWith("0#115"))
		{
			cs = new SignalCountIndicator(vk);
		}
		else if (vk.startsWith("0#114"))
		{
			cs = new SmoothingIndicator(vk);
		}
		else if (vk.startsWith("0#113"))
		{
			cs = new ArithmeticIndicator(vk);
		}
		else if (vk.startsWith("0#112"))
		{
			cs = new RtrIndicator(vk);
		}
		else if (vk.startsWith("0#111"))
		{
			cs = new AnchoredAverage(vk);
		}
		else if (vk.startsWith("0#110"))
		{
			cs = new JurikRsx(vk);
		}
		else if (vk.startsWith("0#109"))
		{
			cs = new DinapoliIndicator(vk);
		}
		else if (vk.startsWith("0#108"))
		{
			cs = new VwapBands(vk);
		}
		else if (vk.startsWith("0#107"))
		{
			cs = new FractalIndicator(vk);
		}
		else if (vk.startsWith("0#106"))
		{
			cs = new ConnorsRsi(vk);
		}
		else if (vk.startsWith("0#104"))
		{
			cs = new RmoIndicator(vk);
		}
		else if (vk.startsWith("0#103"))
		{
			cs = new BlastOffIndicator(vk);
		}
		else if (vk.startsWith("0#102"))
		{
			cs = new ElliottWave(vk);
		}
		else if (vk.startsWith("0#101"))
		{
			cs = new MovingAverageCrossover(vk);
		}
		else if (vk.startsWith("0#100"))
		{
			cs = new SupportResistance(vk);
		}
		else if (vk.startsWith("0#99"))
		{
			cs = new ElderImpulse(vk);
		}
		else if (vk.startsWith("0#98"))
		{
			cs = new GapIndicator(vk);
		}
		else if (vk.startsWith("0#97"))
		{
			cs = new InsideBarIndicator(vk);
		}
		else if (vk.startsWith("0#96"))
		{
			cs = new BreakoutDrawing(vk);
		}
		else if (vk.startsWith("0#95"))
		{
			cs = new McClellanIndicator(vk);
		}
		else if (vk.startsWith("0#94"))
		{
			cs = new AdvanceDeclineIndicator(vk);
		}
		else if (vk.startsWith("0#93"))
		{
			cs = new BreadthThrust(vk);
		}
		else if (vk.startsWith("0#92"))
		{
			cs = new AdvanceDeclineLine2(vk);
		}
		else if (vk.startsWith("0#91"))
		{
			cs = new AdvanceDeclineIndicator2(vk);
		}
		else if (vk.startsWith("0#90"))
		{
			cs = new AdvanceDeclineLine(vk);
		}
		else if (vk.startsWith("0#89"))
		{
			cs = new TrendFollowing(vk);
		}
		else if (vk.startsWith("0#88"))
		{
			cs = new REIndicator(vk);
		}
		else if (vk.startsWith("0#87"))
		{
			cs = new VolatilityStops(vk);
		}
		else if (vk.startsWith("0#86"))
		{
			cs = new SchwagerVolatility(vk);
		}
		else if (vk.startsWith("0#85"))
		{
			cs = new UlcerIndexIndicator(vk);
		}
		else if (vk.startsWith("0#84"))
		{
			cs = new RmiIndicator(vk);
		}
		else if (vk.startsWith("0#83"))
		{
			cs = new KnowSureThing(vk);
		}
                else if (vk.startsWith("0#82"))
		{
			cs = new DerivativeOscillator(vk);
		}
                else if (vk.startsWith("0#81"))
		{
			cs = new ElliottOscillator(vk);
		}
                else if (vk.startsWith("0#80"))
		{
			cs = new ChandelierExitsIndicator(vk);
		}
                else if (vk.startsWith("0#79"))
		{
			cs = new ErgodicIndicator(vk);
		}
                else if (vk.startsWith("0#78"))
		{
			cs = new StcIndicator(vk);
		}
		else if (vk.startsWith("0#77"))
		{
			cs = new DeMarkerIndicator(vk);
		}
		else if (vk.startsWith("0#76"))
		{
			cs = new ImiIndicator(vk);
		}
		else if (vk.startsWith("0#75"))
		{
			cs = new ComparisonIndicator(vk);
		}

		else if (vk.startsWith("0#74"))
		{
			cs = new CandleCodeIndicator(vk);
		}
		else if (vk.startsWith("0#73"))
		{
			cs = new BetaIndicator(vk);
		}
		else if (vk.startsWith("0#72"))
		{
			cs = new SpreadIndicator(vk);
		}
		else if (vk.startsWith("0#71"))
		{
			cs = new TviIndicator(vk);
		}
		else if (vk.startsWith("0#70"))
		{
			cs = new StochasticMomentum(vk);
		}
		else if (vk.startsWith("0#69"))
		{
			cs = new PeriodPrice(vk);
		}
		else if (vk.startsWith("0#68"))
		{
			cs = new CandlePatternIndicator(vk);
		}
		else if (vk.startsWith("0#67"))
		{
			cs = new RwiIndicator(vk);
		}
		else if (vk.startsWith("0#66"))
		{
			cs = new ChoppinessIndicator(vk);
		}
		else if (vk.startsWith("0#65"))
		{
			cs = new DarvasBox(vk);
		}
		else if (vk.startsWith("0#64"))
		{
			cs = new ShadeSeries(vk);
		}
                else if (vk.startsWith("0#63"))
		{
			cs = new KlingerOscillator(vk);
		}
                else if (vk.startsWith("0#62"))
		{
			cs = new SafeZoneStop(vk);
		}
                else if (vk.startsWith("0#61"))
		{
			cs = new AtrStop(vk);
		}
                else if (vk.startsWith("0#60"))
		{
			cs = new ZigZagIndicator(vk);
		}
                else if (vk.startsWith("0#59"))
		{
			cs = new Vwap(vk);
		}
                else if (vk.startsWith("0#58"))
		{
			cs = new Qstick(vk);
		}
                else if (vk.startsWith("0#57"))
		{
			cs = new RaviIndicator(vk);
		}
                else if (vk.startsWith("0#56"))
		{
			cs = new MfiHistogram(vk);
		}
                else if (vk.startsWith("0#55"))
		{
			cs = new IchimokuIndicator(vk);
		}
                else if (vk.startsWith("0#54"))
		{
			cs = new FisherTransform(vk);
		}
                else if (vk.startsWith("0#53"))
		{
			cs = new PivotPoints(vk);
		}
                else if (vk.startsWith("0#52"))
		{
			cs = new OnBalanceTrueRangeIndicator(vk);
		}
                else if (vk.startsWith("0#51"))
		{
			cs = new EvolutionIndicator(vk);
		}
                else if (vk.startsWith("0#50"))
		{
			cs = new Vortex(vk);
		}
                else if (vk.startsWith("0#49"))
		{
			cs = new TsiIndicator(vk);
		}
                else if (vk.startsWith("0#48"))
		{
			cs = new PriceVolumeTrend(vk);
		}
                else if (vk.startsWith("0#47"))
		{
			cs = new OscillatorIndicator(vk);
		}
                else if (vk.startsWith("0#46"))
		{
			cs = new HighMinusLowIndicator(vk);
		}
                else if (vk.startsWith("0#45"))
		{
			cs = new BalanceOfPower(vk);
		}
                else if (vk.startsWith("0#44"))
		{
			cs = new CmoIndicator(vk);
		}
                else if (vk.startsWith("0#43"))
		{
			cs = new KeltnerChannels(vk);
		}
                else if (vk.startsWith("0#42"))
		{
			cs = new SwingIndex(vk);
		}
                else if (vk.startsWith("0#41"))
		{
			cs = new AccelerationBandsIndicator(vk);
		}
                else if (vk.startsWith("0#40"))
		{
			cs = new PercentOscillator(vk);
		}
                else if (vk.startsWith("0#39"))
		{
			cs = new VhfIndicator(vk);
		}
                else if (vk.startsWith("0#38"))
		{
			cs = new VolumeIndexIndicator(vk);
		}
                else if (vk.startsWith("0#37"))
		{
			cs = new ElderRay(vk);
		}
                else if (vk.startsWith("0#36"))
		{
			cs = new ForceIndex(vk);
		}
                else if (vk.startsWith("0#35"))
		{
			cs = new HistogramIndicator(vk);
		}
                else if (vk.startsWith("0#34"))
		{
			cs = new UltimateOscillator(vk);
		}
                else if (vk.startsWith("0#33"))
		{
			cs = new CoppockCurve(vk);
		}
                else if (vk.startsWith("0#32"))
		{
			cs = new MassIndexIndicator(vk);
		}
                else if (vk.startsWith("0#31"))
		{
			cs = new EaseOfMovement(vk);
		}
                else if (vk.startsWith("0#30"))
		{
			cs = new LinearRegression(vk);
		}
                else if (vk.startsWith("0#29"))
		{
			cs = new HistoricalVolatility(vk);
		}
                else if (vk.startsWith("0#28"))
		{
			cs = new VolumeRoc(vk);
		}
                else if (vk.startsWith("0#27"))
		{
			cs = new ParabolicSar(vk);
		}
                else if (vk.startsWith("0#26"))
		{
			cs = new ChaikinIndicator(vk);
		}
                else if (vk.startsWith("0#25"))
		{
			cs = new StdDevIndicator(vk);
		}
                else if (vk.startsWith("0#24"))
		{
			cs = new MomentumIndicator(vk);
		}
                else if (vk.startsWith("0#23"))
		{
			cs = new PriceTypeIndicator(vk);
		}
                else if (vk.startsWith("0#22"))
		{
			cs = new PriceRocIndicator(vk);
		}
                else if (vk.startsWith("0#21"))
		{
			cs = new AroonIndicator(vk);
		}
                else if (vk.startsWith("0#20"))
		{
			cs = new AlligatorIndicator(vk);
		}
                else if (vk.startsWith("0#19"))
		{
			cs = new WilliamsADIndicator(vk);
		}
                else if (vk.startsWith("0#18"))
		{
			cs = new WilliamsRIndicator(vk);
		}
                else if (vk.startsWith("0#17"))
		{
			cs = new AtrIndicator(vk);
		}
                else if (vk.startsWith("0#16"))
		{
			cs = new DiIndicator(vk);
		}
                else if (vk.startsWith("0#15"))
		{
			cs = new DonchianChannels(vk);
		}
                else if (vk.startsWith("0#14"))
		{
			cs = new CciIndicator(vk);
		}
                else if (vk.startsWith("0#13"))
		{
			cs = new MoneyFlowIndex(vk);
		}
                else if (vk.startsWith("0#12"))
		{
			cs = new HiLoIndicator(vk);
		}
                else if (vk.startsWith("0#11"))
		{
			cs = new MinimaxIndicator(vk);
		}
                else if (vk.startsWith("0#10"))
		{
			cs = new Envelope(vk);
		}
		else if (vk.startsWith("0#9"))
		{
			// Reached only when the text starts with "0#9" and no longer code beginning with 9
			// matched above.
			cs = new MovingAverage(vk);
		}
		else if (vk.startsWith("0#8"))
		{
			cs = new BollingerBands(vk);
		}
		else if (vk.startsWith("0#7"))
		{
			cs = new Stochastic(vk);
		}
                else if (vk.startsWith("0#6"))
		{
			cs = new TrixIndicator(vk);
		}
                else if (vk.startsWith("0#5"))
		{
			cs = new MacdIndicator(vk);
		}
                else if (vk.startsWith("0#4"))
		{
			cs = new HistogramIndicator2(vk);
		}
                else if (vk.startsWith("0#3"))
		{
			cs = new AdxIndicator(vk);
		}
                else if (vk.startsWith("0#2"))
		{
			cs = new RsiIndicator(vk);
		}
                else if (vk.startsWith("0#1"))
		{
			// "0#1" catches text starting with 1 that none of the codes 10 to 19 or 100 to 121
			// matched. The final "0#0" test handles text whose code starts with 0.
			cs = new IndicatorSeries(vk);
		}
                else if (vk.startsWith("0#0"))
		{
			cs = new PriceSeries(vk);
		}
		// Only the first matching branch runs, so the method returns exactly one new series
		// object, or null.
		return cs;
	}

        /**
         * Returns the same string literal on every call; no method in this class reads it.
         */
        static String get()
	{
		return "3.0.71";
	}

}
