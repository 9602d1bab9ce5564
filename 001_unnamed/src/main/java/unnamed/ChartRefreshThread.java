/*
 * Reloads every chart from its saved series settings and redraws it. It then reapplies the
 * selected asset, retitles the tabs, finishes loading and may return focus to the active chart.
 * Only one refresh runs at a time: the check-and-set of refreshing is done while synchronized on
 * the controller, so a thread started during a refresh returns at once. The finally block clears
 * the four refresh flags and then resets refreshing under the same lock. Exceptions inside the
 * refresh are swallowed, so a failing chart stops the rest of the pass without any message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

final class ChartRefreshThread extends Thread {
    private AppController frame;
    private final boolean focusOnFinish;

    ChartRefreshThread(AppController controller, boolean focus) {
        super();

        frame = controller;
        focusOnFinish = focus;
    }

    @Override
    public final void run() {
        synchronized (frame) {
            if (frame.refreshing)
                return;

            frame.refreshing = true;
        }

        try {
            frame.refreshing = true;

            boolean zoom = false;

            for (int i = 0; frame.charts != null && i < frame.charts.length; i++) {
                SeriesConfig item = frame.charts[i].settings;

                // restore each chart from its saved series settings
                if (item != null) {
                    // Looks the asset up by its saved name. When it is missing and the app is
                    // online, a placeholder carrying only the code is used. Offline, null is
                    // passed to loadAsset and updateHeader.
                    Asset asset = AssetCatalog.getItem(item.name);

                    if (asset == null && !frame.offline) {
                        asset = new Asset();
                        asset.code = item.name;
                    }

                    frame.charts[i].loadAsset(asset);
                    frame.charts[i].updateHeader(asset);

                    if (frame.checkChart(frame.charts[i])) {
                        // Three cases for the scroll position. With sync on and a linked index,
                        // the chart jumps to the shared linked date. With sync on and no link, the
                        // position is -1. With sync off, the chart returns to its own saved
                        // lastIndex.
                        if (frame.syncEnabled) {
                            if (frame.linkedIndex != -1) {
                                Calendar date = frame.linkedDate;
                                frame.charts[i].chart.setDate(date, true);
                            } else
                                frame.charts[i].setScrollPosition(-1);
                        } else
                            frame.charts[i].setScrollPosition(item.lastIndex);

                        // spare is an index into the toolbar's chart items, and that item is set
                        // compact. For example, spare 2 with three items marks the third one. An
                        // index past the end is ignored, and a negative value skips the step.
                        if (item.spare >= 0) {
                            int index = item.spare;

                            ArrayList chartItems = frame.charts[i].getChartItems();

                            if (chartItems != null && index < chartItems.size()) {
                                Chart ci = (Chart) chartItems.get(index);

                                ci.compact = true;
                            }
                        }

                        frame.charts[i].setBusy(true);
                        frame.charts[i].chart.refresh();
                        frame.charts[i].setBusy(false);
                    } else {
                        frame.charts[i].chart.countActiveColumns();
                        zoom = true;
                    }
                }

                // Runs for every chart, including those with no saved settings.
                frame.charts[i].refresh();
            }

            if (zoom)
                AppController.refreshCharts(frame, true);

            // Assets of kind 4 or 6 are left alone. For any other kind, the chart and panel
            // indexes are reset to -1 before the same asset is selected again, so the selection is
            // applied afresh.
            if (frame.selectedAsset != null && frame.selectedAsset.kind != 4 && frame.selectedAsset.kind != 6) {
                AppController.setChartIndex(frame, -1);
                AppController.setPanelIndex(frame, -1);

                AppController.setSelectedAsset(frame, frame.selectedAsset);
                AppController.updateAssetPanels(frame, frame.selectedAsset);
            }

            if (frame.chartsLoaded) {
                // The loop stops at the shorter of the saved series list and the tab count, and
                // does not run at all when offline. Each tab with a known asset gets a title built
                // from its series, and a tooltip of the form "asset [period]".
                for (int i = 0; i < frame.savedSeries.size() && i < frame.tabBar.getTabCount() && !frame.offline; i++) {
                    SeriesConfig series = (SeriesConfig) frame.savedSeries.get(i);

                    if (series != null) {
                        Asset asset = AssetCatalog.getItem(series.name);

                        if (asset != null) {
                            String title = AppController.formatSeriesTitle(frame, series.name, series.period,
                                    series.subPeriod, series.count);
                            frame.tabBar.setTabTitle(i, title);

                            frame.tabBar.setTabTooltip(i, String.format("%s [%s]", asset.toString(), frame.activeChart
                                    .formatPeriod(series.period, series.subPeriod, series.count)));
                        }
                    }
                }
            }

            if (frame.ready) {
                AppController.setPanelsLocked(frame, false);

                AppController.finishLoad(frame);
            }

            // Focus goes to the active chart only when the app is not suspended, the charts are
            // loaded, neither popup is showing and the caller asked for it.
            if (!frame.suspended
                    && frame.chartsLoaded
                    && (frame.popupOne == null || !frame.popupOne.isVisible())
                    && (frame.popupTwo == null || !frame.popupTwo.isVisible())
                    && focusOnFinish) {
                frame.activeChart.chart.requestFocus();
            }

            frame.updateStatus();
        } catch (Exception e) {
        } finally {
            AppController.setRefreshFlag1(frame, false);
            AppController.setRefreshFlag2(frame, false);
            AppController.setRefreshFlag3(frame, false);
            AppController.setRefreshFlag4(frame, false);

            synchronized (frame) {
                frame.refreshing = false;
            }

            // This runs after refreshing has been cleared, so a focus-triggered refresh is not
            // blocked by this one.
            if (frame.restoreFocus && focusOnFinish) {
                frame.displayPanel.repaint();
                frame.displayPanel.requestFocus();
            }
        }
    }
}
