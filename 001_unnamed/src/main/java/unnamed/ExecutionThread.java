/*
 * Runs one backtest on a background thread for strategyName and publishes the outcome into the
 * given BacktestFrame. It drops the previous run's data, builds a StrategyRunner from
 * IndicatorRegistry, resets HistoryCache with a 1000-symbol cap and flags the frame for refresh,
 * then polls until frame.needsRefresh is false before calling runSeparately. Results go into the
 * frame's fields, tables and chart, and a result tab is added. The finally block restores the
 * cache limit and cursor and clears frame.busy whether the run succeeds, returns early or throws.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

final class ExecutionThread extends Thread
{
    private BacktestFrame frame;
    private final String          strategyName;
    /**
     * Component that the warning dialogs are shown over; it can differ from frame.
     */
    private final Component       owner;

    ExecutionThread (BacktestFrame frame, String strategyName, Component parent)
    {
        this.frame = frame;
        this.strategyName = strategyName;
        this.owner = parent;
    }
    
    public final void run ()
    {
        String  message;
        Profile chart;
        int last_max_assets;
        int     i;
        Enumeration           keys;
        String                key;
        SeriesReader series;
        
        // Read before the try block so that finally can restore the previous cap even when the run
        // fails.
        last_max_assets = HistoryCache.getMaxSymbols();
        try
        {
            frame.setCursor(frame.waitCursor);
            // busy stays true until the finally block clears it.
            frame.busy = true;
            // libera os dados da execução anterior
            if (frame.result != null) frame.result.clear();
            // The previous run's results and series arrays are cleared and dropped before
            // a new StrategyRunner is built.
            if (frame.context != null)
            {
                if (frame.context.assetResults != null)
                {
                    for (i = 0; i < frame.context.assetResults.size(); i++)
                    {
                        ((Summary)frame.context.assetResults.get(i)).clear();
                    }
                    frame.context.assetResults.clear();
                    frame.context.assetResults = null;
                }
                if (frame.context.variantResults != null)
                {
                    for (i = 0; i < frame.context.variantResults.size(); i++)
                    {
                        ((Summary)frame.context.variantResults.get(i)).clear();
                    }
                    frame.context.variantResults.clear();
                    frame.context.variantResults = null;
                }
                if (frame.context.assetStates != null)
                {
                    keys = frame.context.assetStates.keys();
                    while (keys.hasMoreElements())
                    {
                        key = (String)keys.nextElement();
                        series = (SeriesReader)frame.context.assetStates.get(key);
                        series.closeSeries = null;
                        series.openSeries = null;
                        series.highSeries = null;
                        series.lowSeries = null;
                        series.values = null;
                        series.entries = null;
                        series.rule1 = null;
                        series.rule2 = null;
                    }
                    frame.context.assetStates.clear();
                    frame.context.assetStates = null;
                }
                frame.context.config = null;
            }
            frame.result = null;
            frame.context = null;
            frame.assetResults = null;
            frame.detailResults = null;
            // The new runner is built from the registered chart for strategyName and becomes both
            // the frame's context and the controller's chartPrototype.
            chart = IndicatorRegistry.get(strategyName);
            frame.context = new StrategyRunner(chart);
            // The cache is emptied and allowed up to 1000 symbols for this run;
            // updateCustomRequest receives the new runner only after the frame is flagged for
            // refresh.
            HistoryCache.clear();
            HistoryCache.setMaxSymbols(1000);
            BacktestFrame.setNeedsRefresh(frame, true);
            HistoryCache.updateCustomRequest(frame.context);
            frame.controller.chartPrototype = frame.context;
            // aguarda o fim da atualização da janela
            while (frame.needsRefresh)
            {
                // Polls every 500 ms; an InterruptedException from sleep falls into the catch
                // block and ends the run with the failure warning.
                Thread.sleep(500);
            }
            // The per-asset and per-variant lists are read from the runner only after
            // runSeparately returns.
            frame.result = frame.context.runSeparately();
            frame.assetResults = frame.context.assetResults;
            frame.detailResults = frame.context.variantResults;
            // A null result that carries a message shows that message and returns; the finally
            // block still restores the cache and cursor.
            if ((frame.result == null) && ((message = frame.context.message) != null))
            {
                frame.setCursor(frame.defaultCursor);
                UiUtils.showWarning(owner, message);
                return;
            }
            BacktestFrame.fillResultTables(frame);
            frame.chartView.setBacktest(frame.result);
            UiUtils.applyFonts((Container)frame.resultsPanel);
            frame.mainTabs.addTab(String.format("%s  [Execu" + Character.toString('ç') + Character.toString('ã') + "o]", frame.context.config.label), frame.resultsPanel);
            frame.mainTabs.setSelectedIndex(1);
            frame.resultTabs.setSelectedIndex(0);
            // More than one variant result shows two extra result tabs, and the check for exactly
            // 4 tabs keeps repeated runs from adding them twice; otherwise every tab past the
            // first four is removed.
            if ((frame.detailResults != null) && (frame.detailResults.size() > 1))
            {
                if (frame.resultTabs.getTabCount() == 4)
                {
                    frame.resultTabs.addTab("Desempenho individual", frame.assetsPanel);
                    frame.resultTabs.addTab("Backtest individual", frame.detailsPanel);
                }
            }
            else
            {
                while (frame.resultTabs.getTabCount() > 4) frame.resultTabs.removeTabAt(4);
            }
            frame.reloadTables();
            frame.controller.setReady(true);
            frame.resultTabs.requestFocus();
        }
        catch (Exception e)
        {
            // Any exception shows a generic failure warning; the cursor is reset here and again in
            // finally.
            frame.setCursor(frame.defaultCursor);
            UiUtils.showWarning(owner, "Falha na execu\u00e7\u00e3o do backtest.");
        }
        finally
        {
            // Runs on every exit path, including the early return after a runner message.
            HistoryCache.resetCustomCache();
            HistoryCache.setMaxSymbols(last_max_assets);
            frame.busy = false;
            frame.setCursor(frame.defaultCursor);
        }
    }
}
