/*
 * Background thread that rebuilds owner.resultList and passes it, with a reference price and a
 * market price, to OptionsWindow.loadSimulations. A static lock guards the check-and-set of
 * owner.pendingRefresh. A loader that finds the flag set returns at once, so overlapping starts
 * are dropped, not queued. The candidate codes from StrategyBuilder.findSiblings are kept when
 * they meet three conditions. Their quote must expire on the selected expiry day. Their option
 * type must match optionSideCombo. And, when a criterion is chosen, their quote date must be
 * IBOV's day. Exceptions are swallowed, and the flag is cleared in finally.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Recarrega as simulações em uma thread separada.
 */
final class SimulationLoader extends Thread {

    /**
     * Static, so one lock is shared by every loader instance.
     */
    private static final Object REFRESH_LOCK = new Object();

    private OptionsWindow owner;

    SimulationLoader(OptionsWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Checking and setting under one lock stops two loaders from both seeing false and running
        // together.
        synchronized (REFRESH_LOCK) {
            if (owner.pendingRefresh) {
                return;
            }
            owner.pendingRefresh = true;
        }

        try {
            // Both prices stay 0 when there are no siblings, and loadSimulations is still called
            // with them and an empty list.
            float marketPrice = 0;
            double referencePrice = 0;
            ArrayList<String> underlyings = StrategyBuilder.findSiblings(owner.selectedAsset);

            // Cleared before filling, so results from an earlier run never mix with this one.
            owner.resultList.clear();

            if (underlyings.size() > 0) {
                Calendar ibovAuction = null;
                Calendar expiry = (Calendar) owner.expiryDates.get(owner.strategyExpiryCombo.getSelectedIndex());
                StockQuote ibov;

                // IBOV's quote date is the reference session. It stays null when IBOV is missing,
                // which turns off the date filter below.
                if ((ibov = HistoryCache.getInstrument("IBOV")) != null) {
                    ibovAuction = ibov.date;
                }

                StockQuote underlying = HistoryCache.getInstrument(owner.selectedAsset.code);
                ArrayList<TradeRecord> daily;

                // The market price is the last daily bar's finalCapital, otherwise the instrument
                // quote's finalCapital, otherwise 0.
                if (((daily = HistoryCache.getBars(owner.selectedAsset.code, TimeFrame.Diario, 0)) != null) && (daily.size() > 0)) {
                    marketPrice = daily.get(daily.size() - 1).finalCapital;
                } else if (underlying != null) {
                    marketPrice = underlying.finalCapital;
                }

                //Seleciona todos os ativos com esta data de vencimento
                int side = owner.optionSideCombo.getSelectedIndex();
                referencePrice = StrategyBuilder.computeLastValue(owner.selectedAsset.code);

                for (int i = 0; i < underlyings.size(); i++) {
                    String code = underlyings.get(i);
                    StockQuote quote;
                    Asset asset;

                    if ((quote = HistoryCache.getInstrument(code)) != null) {
                        Calendar date = quote.expiryDate;

                        // Only quotes whose expiry date falls on the same day as the selected
                        // expiry are considered.
                        if (UiUtils.sameDay(expiry, date)) {
                            boolean callOption = StrategyBuilder.isOptionCode(asset = AssetCatalog.getItem(code));

                            if (((side == 0) && callOption == true) || ((side == 1) && callOption == false)) {
                                // With criteria index 1 or more, a quote dated on a session other
                                // than IBOV's is dropped by setting asset to null.
                                if ((owner.criteriaCombo.getSelectedIndex() > 0) && (ibovAuction != null)) {
                                    if (!UiUtils.sameDay(ibovAuction, quote.date)) {
                                        asset = null;
                                    }
                                }

                                // asset can also be null here when AssetCatalog.getItem found
                                // nothing.
                                if (asset != null) {
                                    owner.resultList.add(asset);
                                }
                            }
                        }
                    }
                }
            }

            //Atualiza a tabela de simulações com os ativos selecionados
            OptionsWindow.loadSimulations(owner, referencePrice, marketPrice);
        } catch (Exception e) {
            //Falhas no carregamento são ignoradas
        } finally {
            // Cleared on every exit, including swallowed exceptions, so later loaders are not
            // blocked.
            synchronized (REFRESH_LOCK) {
                owner.pendingRefresh = false;
            }
        }
    }
}
