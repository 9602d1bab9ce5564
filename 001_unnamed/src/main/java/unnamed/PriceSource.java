package unnamed;

// Price of a bar an indicator reads, in the order of their codes (MovingAverages.toPriceSource):
enum PriceSource
{
    // Close:
    Fechamento,
    
    // Open:
    Abertura,
    
    // High:
    Maximo,
    
    // Low:
    Minimo,
    
    // Median price:
    Medio,
    
    // No price:
    Nenhum
    
} // end enum
