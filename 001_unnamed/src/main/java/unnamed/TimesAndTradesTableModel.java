package unnamed;

/**
 * Modelo de tabela de somente leitura
 */
final class TimesAndTradesTableModel extends QuoteTableModel
{
    /**
     * Construtor para a tabela de somente leitura.
     *
     * @param parent Frame pai
     * @param header Títulos do cabeçalho
     * @param size   Tamanho (não utilizado)
     */
    TimesAndTradesTableModel(TimesAndTradesFrame parent, String[] header, int size)
    {
        // The size argument is ignored; the model always starts with 0 rows.
        super(header, 0);
    }

    // Métodos de QuoteTableModel

    /**
     * Determina editabilidade de célula
     *
     * @param row    Linha
     * @param column Coluna
     * @return Status de editabilidade
     */
    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // Every cell is read-only, whatever its row or column.
        return false;
    }
}
