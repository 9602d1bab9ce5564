/*
 * Sets a fixed Tab and Shift+Tab order over the fields of an OrderEntryDialog, read directly from
 * that dialog. Which price fields come next depends on which are visible at the time, and some
 * moves depend on whether the order-type and validity combos are enabled. Each text field reached
 * is fully selected so typing replaces its value. The default, first, initial and last components
 * are all the quantity field, so focus always starts there.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTextField;

final class FormFocusPolicy extends FocusTraversalPolicy 
{
    /**
     * Dialog whose package-visible fields define the order; each lookup reads their current
     * visibility and enabled state.
     */
    private OrderEntryDialog frame = null;

    /** Creates a new instance of FormFocusPolicy */
    FormFocusPolicy(OrderEntryDialog parent)
    {
        frame = parent;
    }

    /**
     * Forward order: quantity, then the first visible of price, trigger or stop trigger; price
     * goes to send; trigger goes to limit, then stop trigger if visible, then stop limit, then
     * send; send goes to clear, then order type and validity if enabled, then back to quantity.
     */
    public final Component getComponentAfter(Container container, Component component)
    {
        JComponent next = null;

        if(component.equals(frame.quantityField)){
            // If none of the three fields is visible, next stays null; a component not listed here
            // also returns null.
            if(frame.priceField.isVisible())
                next = frame.priceField;
            else if(frame.triggerPriceField.isVisible())
                next = frame.triggerPriceField;
            else if(frame.stopTriggerField.isVisible())
                next = frame.stopTriggerField;
        }else if(component.equals(frame.priceField)){
            next = frame.sendButton;
        }else if(component.equals(frame.sendButton)){
            next = frame.clearButton;
        }else if(component.equals(frame.clearButton)){
            // A disabled order-type combo is skipped and the order wraps straight to quantity.
            if (frame.orderTypeCombo.isEnabled())
                next = frame.orderTypeCombo;
            else
                next = frame.quantityField;
        }else if(component.equals(frame.orderTypeCombo)){
            next = frame.validityCombo;
        }else if(component.equals(frame.validityCombo)){
            next = frame.quantityField;
        }else if(component.equals(frame.triggerPriceField)){
            next = frame.limitPriceField;
        }else if(component.equals(frame.stopTriggerField)){
            next = frame.stopLimitField;
        }else if(component.equals(frame.limitPriceField)){
            if(frame.stopTriggerField.isVisible())
                next = frame.stopTriggerField;
            else
                next = frame.sendButton;
        }else if(component.equals(frame.stopLimitField)){
            next = frame.sendButton;
        }

        // Selecting the whole text means typing over a field replaces its value rather than adding
        // to it.
        if(next != null && next instanceof JTextField){
            ((JTextField)next).selectAll();
        }

        return next;
    }

    /**
     * Reverse order. From send, it goes back to the most specific visible price field, checking
     * stop limit, then limit, then price. From quantity it goes to validity, or to clear when
     * validity is disabled.
     */
    public final Component getComponentBefore(Container container, Component component)
    {
        JComponent prev = null;

        if(component.equals(frame.quantityField)){
            if (frame.validityCombo.isEnabled())
                prev = frame.validityCombo;
            else
                prev = frame.clearButton;
        }else if(component.equals(frame.priceField)){
            prev = frame.quantityField;
        }else if(component.equals(frame.clearButton)){
            prev = frame.sendButton;
        }else if(component.equals(frame.orderTypeCombo)){
            prev = frame.clearButton;
        }else if(component.equals(frame.validityCombo)){
            prev = frame.orderTypeCombo;
        }else if(component.equals(frame.quantityField)){
            prev = frame.validityCombo;
        }else if(component.equals(frame.limitPriceField)){
            prev = frame.triggerPriceField;
        }else if(component.equals(frame.stopTriggerField)){
            prev = frame.limitPriceField;
        }else if(component.equals(frame.triggerPriceField)){
            prev = frame.quantityField;
        }else if(component.equals(frame.stopLimitField)){
            prev = frame.stopTriggerField;
        }else if(component.equals(frame.sendButton)){
            if(frame.stopLimitField.isVisible())
                prev = frame.stopLimitField;
            else if(frame.limitPriceField.isVisible())
                prev = frame.limitPriceField;
            else if(frame.priceField.isVisible())
                prev = frame.priceField;
        }

        if(prev != null && prev instanceof JTextField){
            ((JTextField)prev).selectAll();
        }

        return prev;
    }

    /**
     * Every entry point returns quantity, so the dialog opens and wraps with focus on the order
     * size.
     */
    public final Component getDefaultComponent(Container container)
    {
        return frame.quantityField;
    }

    public final Component getFirstComponent(Container container)
    {
        return frame.quantityField;
    }

    public final Component getInitialComponent(Window window)
    {
        return frame.quantityField;
    }

    public final Component getLastComponent(Container container)
    {
        return frame.quantityField;
    }
}
