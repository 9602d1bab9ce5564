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

final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener,KeyListener, 
MouseListener, MouseMotionListener, 
MouseWheelListener, Runnable, ChangeListener {

	private int barGap=0;
	private int barWidth=8;
	int zoomLevel=5;
	private float zoom=1.0f;
	int barsCount=0;
	private int firstBar=0;
	private int maximizedMain=-1;
	private int maximizedSide=-1;
	private int plotHeight=0;
	private int w=0;
	private int plotWidth=0;
	private int dataWidth=0;
	private static ChartCanvas instance = null;
	private float baseValueB=0.0f;
	int periodSize=0;
	private int borderWidth=65;

	private long millis;
	private boolean intraday=false;
	private boolean needsRebuild=false;
	boolean detailed=false;
	private boolean hasSecondaryArea=false;
	private boolean reload=true;
	private boolean keepSelection=false;

	private GradientTextPanel gradientPanel = null;

	private DatePicker datePicker = null;

	private Font labelFont;
	private Font smallFont;
	private Font largeFont;
	private Font axisFont;

	private float[] panelHeights = new float[20];
	private float[] panelTops = new float[20];
	private float[] panelPercents = new float[20];
	private int selectedChartIndex = 0;
	PriceSeries dataSource = null;

	private Chart selectedChart = null;
	private Chart priceChart = null;

	ArrayList charts=null;
	ArrayList signals=null;
	private ArrayList bars=null;
	ThemeColors theme;

	private Asset asset=null;
	TimeFrame viewMode=TimeFrame.Diario;
	ChartModel settings=new ChartModel();
	int barStyle=1;
	private Calendar lastVisibleDate=GregorianCalendar.getInstance();
	private boolean scrollReset=false;
	private boolean scrollResetPending=false;
	Calendar rangeStart=null;
	Calendar rangeEnd=null;

	private final int[][] zoomTable;

	private int topOffset;
	private int bottomOffset;
	boolean compactMode;
	private int profileAlpha;
	TradeStatistics tradeStatistics;
	TradeSummary2 strategyResult;
	private boolean profileValueVisible;

	void refreshCharts(){
		if(bars==null || bars.size()==0 || settings==null || !reload) return;
		if(charts==null)needsRebuild=true;
		if(needsRebuild){
			int index=0;
			charts=settings.buildCharts(theme);
			if(charts!=null && charts.size()>0){
				// The old selection is kept only if its index still exists, else the first chart
				// is selected.
				if(keepSelection && selectedChartIndex>=0 && selectedChartIndex<charts.size())
					index=selectedChartIndex;
				selectedChart=(Chart)charts.get(index);
			}
		}
		if(charts!=null && charts.size()>0){
			boolean found=false;
			boolean secondary=false;
			int size=bars.size();
			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				if(chart.getSeriesType()==1){
					chart.sourceBars=barsForChart(chart);
					size=Math.min(size, chart.getSourceBarCount());
				}
				if(chart.getSeries(0).getArea()!=0)secondary=true;
			}
			hasSecondaryArea=secondary;

			// No bars for some price chart means the data must be reloaded first.
			if(size==0){requestReload();return;}

			// A pending scroll reset takes effect only once charts are rebuilt.
			if(scrollResetPending){
				scrollReset=true;
				scrollResetPending=false;
			}
			// every price chart is cut to the same number of bars
			if(bars.size()!=size){
				// Trimming from the front keeps the newest bars, so all price charts end on the
				// same bar.
				int max=Math.max(size, 0);
				while(bars.size()>max)
					bars.remove(0);
			}

			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				if(chart.getSeriesType()==1){
					boolean turnover=false;
					if(!found){
						// The first price chart supplies dataSource for every other chart and
						// signal.
						priceChart=chart;
						dataSource=(PriceSeries)priceChart.getSeries(0);
						found=true;
					}
					for(int a=0; a<chart.getSeriesCount(); a++){
						if(chart.getSeries(a).getFactor()==10)
							turnover=true;
					}
					dataSource.barStyle=barStyle;
					chart.hasTurnover=turnover;

					if(chart.sourceBars!=null){
						int max=Math.max(size, 0);
						while(chart.sourceBars.size()>max)
							chart.sourceBars.remove(0);
					}
					chart.loadBars(chart.sourceBars,asset,viewMode,periodSize);
					if(detailed)
						((PriceSeries)chart.getSeries(0)).fillMarks();
				}
			}

			if(!found){
				dataSource=new PriceSeries();
				dataSource.setValueList(bars);
			}
			boolean compactWas=compactMode;
			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				chart.update(theme, false);
				if(chart.getSeriesType()==2){
					for(int a=0; a<chart.getSeriesCount(); a++){
						ChartSeries sec=chart.getSeries(a);
						if(sec!=null && sec instanceof VolumeIndicator && dataSource!=null){
							VolumeIndicator prof=(VolumeIndicator)sec;
							prof.priceSource=dataSource.priceSource;
						}
					}
				}
				if(chart.getSeriesType()==1){
					boolean hasProfile=false;
					int rows=0;
					for(int a=0; a<chart.getSeriesCount(); a++){
						ChartSeries sec=chart.getSeries(a);
						if(sec!=null && sec instanceof TpoProfile){
							hasProfile=true;
							TpoProfile prof=(TpoProfile)sec;
							profileValueVisible=prof.showLastValue;
							rows=prof.rowCount;
						}
					}
					if(!hasProfile)profileValueVisible=true;
					compactMode=hasProfile;
					if(compactMode)
						profileAlpha=Math.max(1, (int)(rows/100.0f*255.0f));
				}
				else chart.loadBars(dataSource.getValues(),asset,viewMode,periodSize);
			}
			// Turning compact mode on or off re-applies the interval.
			if(compactWas!=compactMode)setInterval(viewMode);
		}

		signals=settings.signals;
		if(signals!=null && signals.size()>0 && dataSource!=null){
			for(int i=0; i<charts.size(); i++){
				Chart pan=(Chart)charts.get(i);
				pan.index=i;
				for(int a=0; a<pan.getSeriesCount(); a++)
					pan.getSeries(a).clearEntries();
			}
			for(int s=0; s<signals.size(); s++){
				Legend legenda=(Legend)signals.get(s);
				// break compute only skips the calculation. The legend is still attached to series
				// below.
				compute: {
					if(legenda.type==4){
						// The group is looked up once and shared by every type 4 legend.
						if(tradeStatistics==null)
							tradeStatistics=ItemCache.getGroupByName(legenda.refKey);
						legenda.ownerGroup=tradeStatistics;
					}
					else if(legenda.type==3 && strategyResult!=null){
						legenda.ownerPlot=strategyResult;
					}
					else{
						String t=asset.code;
						ArrayList list=charts;
						ArrayList data=dataSource.getValues();

						// Nothing is computed while a backtest runs.
						if(list==null || list.size()==0 || BacktestFrame.isRunning())
							break compute;
						try{
							if(legenda.type==0){
								if(legenda.items!=null && legenda.items.size()>0){
									for(int i=0; i<legenda.items.size(); i++){
										LegendItem ruleItem=(LegendItem)legenda.items.get(i);
										IndicatorConfig rule=DataStore.findCategory(ruleItem.name);
										if(rule!=null)
											ruleItem.mask=rule.evaluate(t,viewMode,periodSize,legenda.mode==1,data).flags;
									}
								}
							}
							else if(legenda.type==1){
								if(legenda.scope>=0 && legenda.scope<list.size()){
									ChartSeries seriesA=null, seriesB=null;
									Chart chart=(Chart)list.get(legenda.scope);
									legenda.extra=0;
									legenda.weightGrid=null;
									int count=Legend.countRows(chart.getSeries(0));
									if(count>0){
										// rowStart and rowEnd are 1-based series numbers. 0 means
										// a constant line at baseLow or upperBound.
										if(legenda.rowStart>0){
											int a=legenda.rowStart-1;
											if(a>=chart.getSeriesCount())break compute;
											seriesA=chart.getSeries(a);
										}
										if(legenda.rowEnd>0){
											int a=legenda.rowEnd-1;
											if(a>=chart.getSeriesCount())break compute;
											seriesB=chart.getSeries(a);
										}
										legenda.weightGrid=new double[2][count];

										if(seriesA==null){
											for(int a=0; a<legenda.weightGrid[0].length; a++)
												legenda.weightGrid[0][a]=legenda.baseLow;
										}
										else{
											Legend.fillValues(seriesA,legenda.colStart,legenda.weightGrid[0]);
											// extra ends up as the larger offset of the two
											// series.
											legenda.extra=seriesA.getOffset();
										}

										if(seriesB==null){
											for(int a=0; a<legenda.weightGrid[1].length; a++)
												legenda.weightGrid[1][a]=legenda.upperBound;
										}
										else{
											Legend.fillValues(seriesB,legenda.colEnd,legenda.weightGrid[1]);
											if(seriesB.getOffset()>legenda.extra)
												legenda.extra=seriesB.getOffset();
										}
									}
								}
							}
							else if(legenda.type==2){
								IndicatorConfig entryRule=DataStore.findCategory(legenda.primaryKey);
								IndicatorConfig exitRule=DataStore.findCategory(legenda.secondaryKey);
								legenda.maskGrid=null;
								if(entryRule!=null && exitRule!=null){
									MovingAverages entry=entryRule.evaluate(t,viewMode,periodSize,legenda.mode==1,data);
									MovingAverages exit=exitRule.evaluate(t,viewMode,periodSize,legenda.mode==1,data);
									Chart chart=(Chart)list.get(legenda.scope);
									int count=Legend.countRows(chart.getSeries(0));
									legenda.maskGrid=new boolean[2][count];
									// Float.MIN_VALUE marks a price as unset. No trade is open
									// while entryPrice holds it.
									float entryPrice=Float.MIN_VALUE, exitPrice=Float.MIN_VALUE;
									float target=Float.MIN_VALUE, stop=Float.MIN_VALUE;
									int entryRow=-1, exitRow=-1;
									for(int i=0; i<count; i++){
										TradeRecord bar=(TradeRecord)data.get(i);
										if(entryPrice==Float.MIN_VALUE){
											if(entry.flags[i]){
												entryPrice=bar.close;
												// repeat 0 is a long trade: stop sits offsetX
												// percent below entry, target offsetY percent above.
												// Entry 50, offsetX 2, offsetY 4 gives stop 49 and
												// target 52. repeat 1 mirrors this.
												if(legenda.repeat==0){
													if(legenda.offsetX!=0.0f)
														stop=entryPrice-entryPrice/100.0f*legenda.offsetX;
													if(legenda.offsetY!=0.0f)
														target=entryPrice+entryPrice/100.0f*legenda.offsetY;
												}
												else{
													if(legenda.offsetX!=0.0f)
														stop=entryPrice+entryPrice/100.0f*legenda.offsetX;
													if(legenda.offsetY!=0.0f)
														target=entryPrice-entryPrice/100.0f*legenda.offsetY;
												}
												entryRow=i;
											}
										}
										else{
											// Stop is checked before target, so a bar that touches
											// both closes the trade at the stop. If the bar gapped
											// below the stop, its high is used as the fill.
											if(legenda.repeat==0 && stop!=Float.MIN_VALUE && bar.low<=stop){
												if(bar.high<stop) exitPrice=bar.high;
												else exitPrice=stop;
											}
											else if(legenda.repeat==0 && target!=Float.MIN_VALUE && bar.high>=target){
												if(bar.low>target) exitPrice=bar.low;
												else exitPrice=target;
											}
											else if(legenda.repeat==1 && stop!=Float.MIN_VALUE && bar.high>=stop){
												if(bar.low>stop) exitPrice=bar.low;
												else exitPrice=stop;
											}
											else if(legenda.repeat==1 && target!=Float.MIN_VALUE && bar.low<=target){
												if(bar.high<target) exitPrice=bar.high;
												else exitPrice=target;
											}
											else if(exit.flags[i])exitPrice=bar.close;
											if(exitPrice!=Float.MIN_VALUE)
												exitRow=i;
										}
										// Row 0 flags every bar from entry onward while a trade is
										// open.
										if(entryRow!=-1)legenda.maskGrid[0][i]=true;
										else{
											legenda.maskGrid[0][i]=false;
											legenda.maskGrid[1][i]=false;
										}

										// row 1 marks the whole trade as a gain or a loss
										if(exitRow!=-1){
											boolean mask;
											if(legenda.repeat==0)
												mask=exitPrice>=entryPrice;
											else
												mask=exitPrice<=entryPrice;
											// The whole span from entry to exit, both ends
											// included, gets the same gain or loss flag. The reset
											// that follows lets the next bar open a new trade.
											for(int a=entryRow; a<=exitRow; a++)
												legenda.maskGrid[1][a]=mask;
											entryPrice=exitPrice=target=stop=Float.MIN_VALUE;
											entryRow=exitRow=-1;
										}
									}
								}
							}
							else if(legenda.type==3){
								StrategyConfig rule=IndicatorRegistry.get(legenda.refKey);
								if(rule!=null){
									StrategyConfig copy=rule.copy();
									ArrayList system=new ArrayList<>();
									system.add(t);
									copy.extras=system;
									StrategyRunner run=new StrategyRunner(copy);
									// In mode 1 the runner keeps its own timeframe. Otherwise it
									// follows the chart's.
									if(legenda.mode!=1){
										run.timeframe=viewMode;
										run.periodSize=periodSize;
										run.intraday=HistoryCache.isIntraday(run.timeframe);
									}
									legenda.ownerPlot=run.runBacktest(data,legenda.mode==1);
								}
							}
						}
						catch(Exception ex){}
					}
				}

				for(int i=0; i<charts.size(); i++){
					Chart pan=(Chart)charts.get(i);
					// Only types 0, 2 and 3 are attached. Scope 0 means every chart, otherwise
					// chart scope-1.
					if(legenda.type!=0 && legenda.type!=2 && legenda.type!=3)continue;
					int scope=legenda.scope-1;
					if(scope==-1 || scope==i){
						for(int a=0; a<pan.getSeriesCount(); a++){
							ChartSeries sec=pan.getSeries(a);
							if(legenda.hasMatchingItem(a))
								sec.addEntry(legenda);
						}
						if(legenda.hasSplitItem())
							pan.locked=true;
					}
				}
			}
		}
		// Special mode always counts as intraday.
		if(isSpecialMode())intraday=true;
		else
			intraday=HistoryCache.isIntraday(viewMode);
		needsRebuild=false;
	}

	private ArrayList barsForChart(Chart pan){
		PriceSeries sec=null;
		try{
			if(pan!=null && pan.getSeriesType()==1 && pan.getSeriesCount()>0)
				sec=(PriceSeries)pan.getSeries(0);
		}
		catch(Exception ex){}

		ArrayList result=bars;
		if(sec!=null){
			String name=sec.indexName;
			// A price series naming another symbol shows this asset's bars divided by that
			// symbol's bars. Daily bars are the fallback when none exist for the current
			// timeframe.
			if(name!=null && name.length()>0 && asset!=null && !asset.code.equals(name)){
				ArrayList a=HistoryCache.getBars(name,viewMode,periodSize);
				if(a==null || a.size()==0) a=HistoryCache.getBars(name,TimeFrame.Diario,0);
				result=HistoryCache.divideBars(bars,a,sec.indexShift);
			}
		}
		return result;
	}

	void updateLayout(){
		try{
			if(charts!=null && charts.size()!=0){
				maximizedMain=layoutPanels(0);
				maximizedSide=layoutPanels(1);
				ArrayList list=null;
				if(dataSource!=null)
					list=dataSource.getValues();
				if(list!=null && list.size()>0){
					// all bars fit: pick the widest zoom step that still shows them all
					if((int)(dataWidth/(barWidth*zoom))>=list.size()){
						barGap=0;
						if(zoomLevel<0 && zoom>2.0f){
							zoomLevel=0;
							zoom=1.0f;
						}
						if(zoomLevel>=0){
							barWidth=dataWidth/list.size();
							int level;
							// Walks down from level 36 to the widest step no wider than the
							// computed width. It stops at level 0 even if that step is wider.
							for(level=36; level>0 && zoomTable[level][0]>barWidth; level--){}
							zoomLevel=level;
							barWidth=zoomTable[level][0];
							barGap=zoomTable[zoomLevel][1];
						}
						// Above 32 px the gap is a quarter of the bar, so 40 px bars get a 10 px
						// gap.
						if(barWidth>32)
							barGap=(int)(barWidth*0.25);
						dataWidth=(int)(list.size()*(barWidth*zoom));
					}
					// The date picker follows the last visible bar.
					int last=firstBar+barsCount-1;
					if(last>=0 && last<list.size()){
						datePicker.setSelectedDate(((TradeRecord)list.get(last)).date);
						lastVisibleDate=((TradeRecord)list.get(last)).date;
					}
				}
				for(int i=0; i<charts.size(); i++){
					Chart chart=(Chart)charts.get(i);
					if(chart.getSeriesCount()>0){
						chart.setVisibleRange(firstBar,firstBar+barsCount,viewMode);
						if(chart.getSeries(0).getFactor()==1)
							chart.scaleType=settings.scaleType;
					}
				}
				plotWidth=w-(borderWidth+3);
			}
		}
		catch(Exception ex){}
	}

	private int layoutPanels(int area){
		int maximized=-1;
		int bottom=plotHeight-15;
		int available=plotHeight-19;
		int pos=0;
		for(int i=0; i<charts.size(); i++){
			Chart chart=(Chart)charts.get(i);
			if(chart.getSeries(0).getArea()==area){
				chart.pos=pos;
				pos++;
			}
		}
		int used=0;
		// Walks from the last chart to the first, so panels stack upward from the bottom edge.
		for(int i=charts.size()-1; i>=0; i--){
			Chart chart=(Chart)charts.get(i);
			if(chart.getSeries(0).getArea()==area){
				// the topmost panel takes what is left over
				int rest=0;
				// Heights are percentages of the available space: 25 percent of 400 is 100 px. The
				// panel with pos 0 also takes the rest, so rounding and percents not summing to
				// 100 end up in it.
				int panelHeight=(int)(available/100.0f*chart.heightPercent);
				if(chart.pos==0)
					rest=available-(used+panelHeight);
				bottom-=panelHeight;
				chart.top=bottom-rest;
				chart.height=panelHeight+rest;
				used+=panelHeight;
				// A maximized panel covers the whole area. Its pos is returned, or -1 when none is
				// maximized.
				if(chart.maximized){
					chart.top=4.0f;
					chart.height=available;
					maximized=chart.pos;
				}
				if(chart.getSeriesType()==1){
					int top=21;
					int bottomMargin=16;
					if(detailed){
						top+=8;
						bottomMargin+=8;
					}
					if(chart.hasTurnover)
						top+=12;
					if(chart.locked)
						bottomMargin+=6;
					// Margin percents apply to the height left after the fixed top and bottom
					// margins.
					float unit=(chart.height-top-bottomMargin)/100.0f;
					chart.topMargin=top+(int)(unit*settings.topMarginPercent);
					chart.bottomMargin=bottomMargin+(int)(unit*settings.bottomMarginPercent);
				}
				else if(chart.getSeriesType()==76){
					chart.topMargin=18;
					chart.bottomMargin=6;
				}
				// Every panel is pushed down and shortened by topOffset.
				chart.top=chart.top+topOffset;
				chart.height=chart.height-topOffset;
				panelHeights[i]=chart.height;
				panelTops[i]=chart.top;
				panelPercents[i]=chart.heightPercent;
			}
		}
		return maximized;
	}
}
