package unnamed;

// Volume categories:
enum ChartCategory
{
    // Financial volume:
    Financeiro,
    
    // Number of trades:
    Negocios,
    
    // Traded quantity:
    Quantidade,
    
    // On-balance volume:
    OBV
    
} // end enum
