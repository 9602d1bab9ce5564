/*
 * Edits one chart drawing (a ChartElement) through a set of package-visible form controls. Any
 * control left null is skipped by every method, so one class serves drawings that show different
 * subsets of fields. validateField checks text input and records the first failure in msg and tf.
 * applyChanges runs only once initialized is true; it copies each present control into the
 * drawing, can save the drawing as the stored default for its type, and adds or removes the
 * drawing's alarm entry. syncEnabledCheckBox ticks cbActive only when the stored default matches
 * the drawing. actionPerformed handles the default checkbox, the level selector and the level add
 * and remove buttons.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

final class SeriesSettingsPanel2 extends JPanel implements ActionListener {

		/**
		 * msg and tf hold the message and field of the last failure recorded by validateField.
		 */
		String msg = null;
		JTextField tf = null;
		JTextField tdFrom;
		JTextField tdTo;
		JTextField tdExpires;
		JTextField tdLower;
		JTextField tdUpper;
		JTextField tlrWidth;
		JTextField tText;
		JTextField tlrStride;
		ColorPickerPanel bColor;
		JComboBox cbType;
		JComboBox cbFontStyle;
		JComboBox cbFontSize;
		JComboBox cbFontFamily;
		JComboBox cbVAlign;
		JComboBox cbHAlign;
		JComboBox cbExtend;
		JComboBox cbLevel;
		JComboBox cbLevels;
		JCheckBox cbActive;
		JCheckBox cbVisible;
		JLabel lMsg;
		JButton bAdd;
		JButton bRemove;
		/**
		 * owner is used only to find the parent window of the value dialog opened by the add
		 * button.
		 */
		Component owner = null;
		ChartElement series = null;
		ChartToolbar model = null;
		/**
		 * seriesIndex is passed to createAlarm when an alarm entry is made for this drawing.
		 */
		int seriesIndex = 0;
		boolean compact = false;
		boolean initialized = false;
		
		String[] fontStyles = {"Normal", "Itálico", "Negrito", "Negrito itálico"};
		String[] fontSizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
		
		SeriesSettingsPanel2(Component owner, ChartElement series, ChartToolbar model, int seriesIndex, boolean compact) {
			super();

			this.series = series;
			this.model = model;
			this.owner = owner;
			this.compact = compact;
			this.seriesIndex = seriesIndex;

			// autoDate is set on construction and cleared at the end of applyChanges, but only
			// when applyChanges finishes without an exception.
			if(this.series != null)
				this.series.autoDate = true;
		}	
		
		/**
		 * The drawing's style is compared with the stored default for its type, field by field.
		 * Once a field differs, later comparisons are skipped, and cbActive is ticked only if
		 * every field matched. With no stored default, the box is unticked.
		 */
		void syncEnabledCheckBox() {
			
			if(cbActive != null) {
				
				ChartElement other = DrawingsPanel.findDrawing(series.type);
				ChartElement entry = series;				
				boolean same = false;
				
				if(other != null) {
					
					same = other.type == entry.type;

					if(same) {

						// Two values count as equal when both are null or both are present and
						// equal. This keeps a null color or font name from throwing.
						same = (entry.color != null && other.color != null && entry.color.equals(other.color)) || (entry.color == null && other.color == null);
						
					    if(same)
					    	same = (entry.fontName != null && other.fontName != null && entry.fontName.equals(other.fontName)) || (entry.fontName == null && other.fontName == null);

					    if(same)
					    	same = entry.options == other.options;
					    
					    if(same)
					    	same = entry.fontStyle == other.fontStyle;

					    if(same)
					    	same = entry.fontSizeIndex == other.fontSizeIndex;

					    if(same)
					    	same = entry.strokeStyle == other.strokeStyle;

					    if(same)
					    	same = entry.strokeWidth == other.strokeWidth;

					    if(same)
					    	same = entry.offset == other.offset;
					    
					    if(same) {

					    	// Drawings of type 26 must also have identical level lists
					    	if(entry.type == 26) {

					    		// Both level arrays must exist and have the same length before the
					    		// elements are compared. A NaN level never equals itself, so it
					    		// makes the drawings differ.
					    		same = entry.levels != null && other.levels != null && entry.levels.length == other.levels.length; 
						    		
						    	if(same) {
						    		
						    		boolean diff = false;
						    		
						    		for(int i = 0; i < entry.levels.length && diff == false; i++) {
						    			if(entry.levels[i] != other.levels[i])
						    				diff = true;
						    		}
						    		
						    		same = ! diff;	
						    	}
					    	}
					    }
					}					
				}				
				
				if(same)
					cbActive.setSelected(true);
				else				
					cbActive.setSelected(false);
			}			
		}		

		/**
		 * The date is built as day/month/year, with the day and month padded to two digits.
		 * Calendar's zero-based month is shifted by one, so month field 0 prints as 01. " HH:mm"
		 * is appended only when the frequency index is above 4, and a null date gives an empty
		 * string.
		 */
		final String formatDate(Calendar dt) {
			StringBuffer str = new StringBuffer(20);
			
			if(dt != null) {
				str.append(String.format("%02d/", dt.get(Calendar.DATE)));
				str.append(String.format("%02d/", dt.get(Calendar.MONTH) + 1));
				str.append(String.format("%04d", dt.get(Calendar.YEAR)));
				
				if(SeriesConfig.indexOfFrequency(series.period) > 4) {
					str.append(String.format(" %02d:", dt.get(Calendar.HOUR_OF_DAY)));
					str.append(String.format("%02d", dt.get(Calendar.MINUTE)));
				}
			}			
			return str.toString();
		}

		/**
		 * Records the first failure in msg and tf. gender is the article used in messages and
		 * defaults to "o". Any other value selects the feminine "inválida". Dates must be
		 * dd/MM/yyyy with an optional " HH:mm", and numbers must read as applyChanges reads them.
		 */
		boolean validateField(JTextField field, String label, String gender, boolean date, boolean numeric) {
			boolean valid = true;
			String des = "o";
		    String str = field.getText();

		    // An empty gender falls back to "o".
		    if(gender.length() > 0)
		    	des = gender;
		    
			// Empty text fails here, before any date or number check, with a message that names
			// the field.
			if(field.getText().length() == 0) {
				msg = String.format("É necessário especificar %s %s.", des.toLowerCase(), label);
				tf = field;
				return false;
			}

			if(date) {
				
				int day = 0;
				int month = 0;
				int year = 0;
				int hour = 0;
				int minute = 0;
			    
			    try {
					// Text shorter than 10 characters leaves day, month and year at zero. Text of
					// 10 to 15 characters is parsed as a date only, with no time check.
					if(str.length() >= 10) {
					    day = Integer.parseInt(str.substring(0, 2));
					    month = Integer.parseInt(str.substring(3, 5));
				        year = Integer.parseInt(str.substring(6, 10));
					}

					if(str.length() >= 16) {
						
					    // At 16 characters or more, position 10 must be a space. The minute is
					    // then read from position 14 to the end, so any extra digits become part
					    // of the minute.
					    if(str.charAt(10) == ' ') {					    
					        hour = Integer.parseInt(str.substring(11, 13));
					        minute = Integer.parseInt(str.substring(14));				        
					    }
					    else
					    	valid = false;
					}
					
					if(valid) {
					    // GregorianCalendar is lenient by default and rolls out-of-range values
					    // forward, so only a change of year is caught. Day 32 of month 12 rolls
					    // into the next year and fails, while day 31 of month 2 rolls into March
					    // and passes.
					    GregorianCalendar mills = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
					    
					    if(mills.get(Calendar.YEAR) != year)
					    	valid = false;					    
					}			    	
			    } 
			    catch(Exception e) {
			    	valid = false;
			    }				    			
			}    			

			// The numeric check uses the same comma-to-dot replacement that applyChanges uses, so
			// any text that passes here also parses there.
			if(numeric) {
				try {
					Float.parseFloat(str.replace(",", "."));
				}
				catch(Exception e) {
					valid = false;
				}
			}
			
			// The masculine form is chosen only when des is exactly "o". Any other article gives
			// "inválida".
			if(! valid) {
				if(des.equals("o"))
					msg = String.format("%s inválido.", label);
				else
					msg = String.format("%s inválida.", label);
				tf = field;
				return false;
			}
			return true;
		}
		
		/**
		 * Any parse failure returns null instead of throwing. The time is read only when the
		 * frequency index is above 4 and the text has at least 16 characters. Otherwise the date
		 * is set to midnight.
		 */
		private Calendar parseDate(String txt) {
		    GregorianCalendar mills = null;
		    
		    try {
			    int day = Integer.parseInt(txt.substring(0, 2));
			    int month = Integer.parseInt(txt.substring(3, 5));
		        int year = Integer.parseInt(txt.substring(6, 10));
		        int hour = 0;
		        int minute = 0;
		        
		        if(SeriesConfig.indexOfFrequency(series.period) > 4 && txt.length() >= 16) {
			        hour = Integer.parseInt(txt.substring(11, 13));
			        minute = Integer.parseInt(txt.substring(14));		        	
		        }
		    	mills = new GregorianCalendar(year, month - 1, day, hour, minute, 0);		        
		    }
		    catch(Exception e) {
		    }
			return mills;
		}
		
		final void applyChanges() {
		    
			if(initialized == false)
				return;
			
			try {
				// Only enabled date fields are applied. Because parseDate returns null on bad
				// text, an unparsable date sets the field to null rather than aborting.
				if(tdFrom != null && tdFrom.isEnabled()) {
					Calendar date1 = parseDate(tdFrom.getText());
					series.dirty = true;
					series.date1 = date1;
				}

				if(tdTo != null && tdTo.isEnabled())
					series.setDate2(parseDate(tdTo.getText()));

				if(tdExpires != null && tdExpires.isEnabled()) {
					Calendar date3 = parseDate(tdExpires.getText());
					series.dirty = true;
					series.date3 = date3;
				}
				
				// A number that fails to parse here throws to the outer catch. That skips every
				// later step, including the default save, the alarm update and the reset of
				// autoDate.
				if(tdLower != null)					
					series.setY1Value(Float.parseFloat(tdLower.getText().replace(",", ".")));

				if(tdUpper != null)					
					series.setY2Value(Float.parseFloat(tdUpper.getText().replace(",", ".")));
				
				if(tlrWidth != null)					
					series.setExtra3(Float.parseFloat(tlrWidth.getText().replace(",", ".")));

				// series.y1 is read after setY1Value has run above, so the stride is taken from
				// the lower value just applied. For example, y1 100 and stride 5 give an extra of
				// 95.
				if(tlrStride != null)					
					series.setExtra(series.y1 - Float.parseFloat(tlrStride.getText().replace(",", ".")));
				
				if(tText != null)
					series.setText(tText.getText());
				
				// A color equal to ThemePalette.caretColor, or no color control at all, is stored
				// as null.
				if(bColor != null && ! bColor.color.equals(ThemePalette.caretColor))
					series.setColor(bColor.color);
				else
					series.setColor(null);
				
				// The combo indexes are stored unchanged: cbFontStyle goes to strokeStyle,
				// cbFontSize to strokeWidth, cbVAlign to fontStyle and cbHAlign to fontSizeIndex.
				// These are the same fields that syncEnabledCheckBox compares.
				if(cbFontStyle != null) {
					int strokeStyle = cbFontStyle.getSelectedIndex();
					series.dirty = true;
					series.strokeStyle = strokeStyle;
				}
				
				if(cbFontSize != null) {
					int strokeWidth = cbFontSize.getSelectedIndex();
					series.dirty = true;
					series.strokeWidth = strokeWidth;
				}
				
				if(cbFontFamily != null) {
					String fontName = cbFontFamily.getSelectedItem().toString();
					series.dirty = true;
					series.fontName = fontName;
				}
				
				if(cbVAlign != null) {
					int fontStyle = cbVAlign.getSelectedIndex();
					series.dirty = true;
					series.fontStyle = fontStyle;
				}

				if(cbHAlign != null) {
					int fontSizeIndex = cbHAlign.getSelectedIndex();
					series.dirty = true;
					series.fontSizeIndex = fontSizeIndex;
				}
				
				if(cbExtend != null) 
					series.setOptions(cbExtend.getSelectedIndex());
				
				// If both cbExtend and cbType are present, cbType is applied last and its index
				// wins.
				if(cbType != null) 
					series.setOptions(cbType.getSelectedIndex());
				
				if(cbLevels != null) {
					
					// The inner catch means one unparsable level keeps the old levels array and
					// lets the remaining steps run.
					try {
						float [] levels = new float[cbLevels.getItemCount()];  
						for(int i = 0; i < cbLevels.getItemCount(); i++)
							levels[i] = Float.parseFloat(cbLevels.getItemAt(i).toString().replace(",", "."));
						series.dirty = true;
						series.levels = levels;
					}
				    catch(Exception e) {
				    }				
				}								
				if(cbLevel != null) {				
					// Item 0 of the level selector means no level, which is stored as offset -1.
					// Any item n is stored as offset n - 1, so item 3 becomes offset 2.
					if(cbLevel.getSelectedIndex() > 0)
						series.setOffset(cbLevel.getSelectedIndex() - 1);
					else
						series.setOffset(-1);
				}
				
				// The drawing is saved as the default only after every field above has been
				// applied, so the stored copy carries the new values.
				if(cbActive != null && cbActive.isSelected())
					DrawingsPanel.saveDrawing(series);				
				
				if(cbVisible != null) {
					ArrayList list = DataStore.getEntries();
					
					if(cbVisible.isSelected()) {
						
						// An alarm is created only when the drawing has none yet, which is marked
						// by highlight -1. Unticking removes the entry found by that id and resets
						// highlight to -1.
						if(series.highlight == -1)
							list.add(model.chart.createAlarm(series, seriesIndex));
					}
					else {
						ChartSpec sprite = DataStore.findEntryById(series.highlight); 
						if(sprite != null) {
							list.remove(sprite);
							series.setHighlight(-1);
						}
					}
					
					// The refresh and the dirty flag are set only when the visibility control
					// exists.
					AlarmsWindow.forceRefresh();
					AppController.getInstance().refreshAll();
					AppController.getInstance().setConfigDirty(true);
				}
				series.autoDate = false;				
			}
			catch(Exception e) {
			}
		}
		
		@Override
		public final void actionPerformed(ActionEvent e) {

			if(cbActive != null && e.getSource().equals(cbActive)) {
				// Unticking removes the stored default for this type right away. Ticking saves
				// nothing until applyChanges runs.
				if(cbActive.isSelected() == false)
					DrawingsPanel.removeDrawing(series.type);
			}
			else if(cbLevel != null && e.getSource().equals(cbLevel))
				tdLower.setEditable(cbLevel.getSelectedIndex() == 0);
			else if(bAdd != null && e.getSource().equals(bAdd)) {
				
				ValueInputDialog dialog = new ValueInputDialog(SwingUtilities.windowForComponent(owner));
				dialog.setVisible(true);
				
				if(dialog.confirmed) {
					float val = dialog.value; 
					int idx = -1; 
					
					// The scan keeps the levels in ascending order. For existing items 10, 20 and
					// 30, entering 20 selects item 1 (idx -2), entering 25 inserts at index 2
					// before 30, and entering 40 leaves idx at -1 and appends.
					for(int i = 0; i < cbLevels.getItemCount() && idx == -1; i++) {						
 					    float other = Float.parseFloat(cbLevels.getItemAt(i).toString().replace(",", "."));
						if(val == other) {
							cbLevels.setSelectedIndex(i);
							idx = -2;
						}
						else if(val < other)
							idx = i;  							
					}						
					
					if(idx != -2) {

						String label = String.format("%1.2f", val);
						
						if(idx == -1) {
							cbLevels.addItem(label);
							cbLevels.setSelectedIndex(cbLevels.getItemCount() - 1);
						}
						else {
							cbLevels.insertItemAt(label, idx);
							cbLevels.setSelectedIndex(idx); 
						}
					}
				}
			}
			else if(bRemove != null && e.getSource().equals(bRemove)){
				
				// After a removal, the selection moves back one when it would fall past the end.
				// For example, removing item 2 of 3 selects item 1, and removing the only item
				// leaves nothing selected.
				int idx = cbLevels.getSelectedIndex();
				
				if(idx >= 0 && idx < cbLevels.getItemCount())
					cbLevels.removeItemAt(idx);
				
				if(idx > 0 &&  idx >= cbLevels.getItemCount())
					idx -= 1;

				if(cbLevels.getItemCount() > 0)
					cbLevels.setSelectedIndex(idx);
			}
		}
	}
