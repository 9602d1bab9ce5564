/*
 * Callbacks through which a settings panel reports dirty state and changes.
 */
package unnamed;

interface SettingsPanelHost
{
    boolean isDirty();

    void setDirty(boolean dirty);

    void notifyChange(boolean synchronize, ChartSeries ind);
}
