/*
 * Keeps one process-wide table of Profile objects keyed by their trimmed label, filled from and
 * written back to a single string in which each profile is followed by '@'. parse merges entries
 * into the table, and put, get and remove all trim the label before using it as a key.
 * getStringValue writes the profiles in case-insensitive label order. isUnrestricted and isBlank
 * inspect the four setup categories of a profile against the user name reported by AppController.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of profiles keyed by trimmed label. Profiles are parsed from and
 * serialized to a single '@'-separated string.
 */
final class IndicatorRegistry {
    /**
     * Shared by every caller through the static methods; a second profile with the same trimmed
     * label replaces the first.
     */
    private static Hashtable table = new Hashtable();

    static void clear() {
        try {
            table.clear();
        } catch (Exception ignored) {
        }
    }

    static void parse(String data) {
        try {
            if (data == null || data.length() <= 0) {
                return;
            }
            String[] parts;
            if ((parts = data.split("@")) == null || parts.length <= 0) {
                return;
            }
            for (int i = 0; i < parts.length; ++i) {
                if (parts[i] == null || parts[i].length() <= 0) continue;
                Profile profile = new Profile(parts[i]);
                // Keys are trimmed here, as put() also does.
                table.put(profile.label.trim(), profile);
            }
        } catch (Exception ignored) {
        }
    }

    static int size() {
        int n = 0;
        if (table != null && table.size() > 0) {
            n = table.size();
        }
        return n;
    }

    /**
     * Returns null, not an empty list, when the table is empty, so callers must check before
     * iterating.
     */
    static ArrayList keys() {
        ArrayList list = null;
        if (table != null && table.size() > 0) {
            list = new ArrayList(table.size());
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                list.add((String)keys.nextElement());
            }
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        }
        return list;
    }

    static Profile get(String label) {
        Profile p = null;
        if (label != null && table != null && table.containsKey(label.trim())) {
            p = (Profile)table.get(label.trim());
        }
        return p;
    }

    static void put(Profile profile) {
        if (profile != null && table != null) {
            table.put(profile.label.trim(), profile);
        }
    }

    static void remove(String label) {
        if (label != null && table != null && table.containsKey(label.trim())) {
            table.remove(label.trim());
        }
    }

    static String getStringValue() {
        String result = "";
        if (table != null && table.size() > 0) {
            // Each profile is followed by '@', so two profiles give A@B@; split in parse drops the
            // empty piece after the last separator.
            StringBuffer buffer = new StringBuffer(1024);
            ArrayList keys = IndicatorRegistry.keys();
            for (int i = 0; i < keys.size(); ++i) {
                Profile profile = (Profile)table.get((String)keys.get(i));
                buffer.append(profile.toString());
                buffer.append("@");
            }
            keys.clear();
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Returns true when no user name is available or when none of the four setup categories is
     * restricted to someone else. Each restricted category adds one to count, and any nonzero
     * count gives false.
     */
    static boolean isUnrestricted(Profile profile) {
        int count = 0;
        String userName;
        if ((userName = AppController.getInstance().getUserName()) != null && userName.length() > 0) {
            if (IndicatorRegistry.isRestrictedTo(DataStore.findCategory(profile.exitSetup), userName)) {
                count++;
            }
            if (IndicatorRegistry.isRestrictedTo(DataStore.findCategory(profile.shortExitSetup), userName)) {
                count++;
            }
            if (IndicatorRegistry.isRestrictedTo(DataStore.findCategory(profile.entrySetup), userName)) {
                count++;
            }
            if (IndicatorRegistry.isRestrictedTo(DataStore.findCategory(profile.shortEntrySetup), userName)) {
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        return false;
    }

    static boolean isBlank(Profile profile) {
        boolean result = true;
        // The tag checks run only when a restriction was found; a non-empty tag on any of the four
        // categories then makes the result false.
        if (!IndicatorRegistry.isUnrestricted(profile)) {
            IndicatorConfig desc = DataStore.findCategory(profile.exitSetup);
            IndicatorConfig suffix = DataStore.findCategory(profile.shortExitSetup);
            IndicatorConfig category = DataStore.findCategory(profile.entrySetup);
            IndicatorConfig prefix = DataStore.findCategory(profile.shortEntrySetup);
            if (desc != null && desc.tag != null && desc.tag.length() > 0) {
                result = false;
            }
            if (suffix != null && suffix.tag != null && suffix.tag.length() > 0) {
                result = false;
            }
            if (category != null && category.tag != null && category.tag.length() > 0) {
                result = false;
            }
            if (prefix != null && prefix.tag != null && prefix.tag.length() > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * A category counts as restricted when its unit is set and differs from userName and its tag
     * is non-empty; a missing category or unit never restricts.
     */
    private static boolean isRestrictedTo(IndicatorConfig config, String userName) {
        boolean restricted = false;
        if (config != null && config.unit != null && !config.unit.equals(userName) && config.tag != null && config.tag.length() > 0) {
            restricted = true;
        }
        return restricted;
    }
}
