/*
 * Holds a timestamp and two untyped lists, all left unset until a caller fills them.
 */
package unnamed;

import java.util.ArrayList;

class RecordGroup {

    long timestamp = 0l;
    ArrayList primaryItems = null;
    ArrayList secondaryItems = null;
    RecordGroup() {
    }
}
