/*
 * Holds one record of text fields and flags and orders records by the text of toString. After
 * construction every String field is non-null, active is true and the other flags are false.
 * setCode lowercases the code and derives the prefix from it. parseValidUntil is a separate static
 * helper that pulls a day-month-year date out of free text.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Entrada com nome, código, descrição e outros
 * textos, comparável pelo seu texto
 */
final class DatedEntry implements Comparable {
    String name, code, notes;
    /**
     * Only setCode writes this. It stays "" until a code containing "@" is set, and a later code
     * without "@" leaves the old prefix in place.
     */
    private String prefix;

    String description, category, group;
    String region, country, state, city;
    String address, phone, fax, email;
    String zip, website, url;
    String database = "";
    String language, district;

    boolean active, optional, recurring, movable, hidden, special;

    DatedEntry() {
        this.name = "";
        this.code = "";
        this.notes = "";
        this.prefix = "";

        this.description = "";
        this.category = "";
        this.group = "";
        this.region = "";
        this.country = "";
        this.state = "";
        this.city = "";

        this.address = "";
        this.phone = "";
        this.email = "";
        this.website = "";
        this.fax = "";
        this.zip = "";
        this.district = "";
        this.url = "";
        this.language = "";

        this.active = true;
        this.optional = false;
        this.recurring = false;
        this.movable = false;
        this.hidden = false;
        this.special = false;
    }

    final String getCode() {
        return this.code;
    }

    /**
     * Codes other than null, "" and "AUTO" are lowercased. When they contain "@", the part before
     * the first "@" becomes the prefix, so "Ab@Cd" gives code "ab@cd" and prefix "ab". "AUTO",
     * null and "" are stored as given, and the prefix is left unchanged.
     */
    final void setCode(String value) {
        this.code = value;

        if (code != null &&
            code.length() > 0 &&
            !code.equals("AUTO")) {

            this.code = this.code.toLowerCase();

            int p = code.indexOf("@");
            if (p != -1) {
                this.prefix = code.substring(0, p);
            }
        }
    }

    final String getCategory() { return this.category; }
    final String getGroup() { return this.group; }

    /**
     * getPrefix()
     * @return parte do código antes de "@"
     */
    final String getPrefix() { return this.prefix; }

    final boolean isActive() { return this.active; }
    final boolean isOptional() { return this.optional; }
    final boolean isRecurring() { return this.recurring; }
    final boolean isMovable() { return this.movable; }
    final boolean isSpecial() { return this.special; }

    /**
     * parseValidUntil()
     * Extrai a data de validade escrita após "válido até "
     * (dia, mês e ano com 2, 2 e 4 dígitos)
     * @param value
     * @return date
     */
    static Calendar parseValidUntil(String value) {
        GregorianCalendar date = null;
        int p;
        int day, month, year;

        if (value != null) {
            p = value.indexOf("válido até ");
            if (p != -1) {
                // Skips the 11 characters of the marker so the date starts at index 0. The fields
                // then sit at fixed positions: dd at 0-1, mm at 3-4 and yyyy at 6-9, with any
                // single character as separator.
                value = value.substring(p + 11);

                try {
                    day = Integer.parseInt(value.substring(0, 2));
                    month = Integer.parseInt(value.substring(3, 5));
                    year = Integer.parseInt(value.substring(6, 10));
                    // GregorianCalendar takes a 0-based month, hence month - 1. Text shorter than
                    // ten characters or with non-digits throws inside the try, and the result is
                    // null.
                    date = new GregorianCalendar(year, month - 1, day);
                } catch (Exception e) { date = null; }
            }
        }

        return date;
    }

    public final String toString() {
        return this.name + " - " + this.description + " - " + this.code;
    }

    /**
     * compareTo()
     * Implementação da comparação de objetos
     * @param ct
     * @return compara toString()
     */
    public final int compareTo(Object ct) {
        // Compares "name - description - code" case-sensitively. An argument that is not a
        // DatedEntry throws ClassCastException.
        return this.toString().compareTo(((DatedEntry) ct).toString());
    }
}
