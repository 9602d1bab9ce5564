package unnamed;

final class CodedEntry implements Comparable {
    String label = "";
    short code = 0;

    final public String toString() {
        // The code is padded to three digits, so 7 gives "007 - label".
        return String.format("%03d - %s", code, label);
    }

    /**
     * compareTo()
     * Implementação da comparação de objetos
     * @param ct
     * @return compara toString() sem acentos
     */
    final public int compareTo(Object ct) {
        // Accents are ignored when comparing, but letter case still counts.
        return BinaryUtils.stripAccents(this.toString()).compareTo(BinaryUtils.stripAccents(((CodedEntry) ct).toString()));
    }
}
