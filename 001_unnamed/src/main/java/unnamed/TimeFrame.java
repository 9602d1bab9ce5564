package unnamed;

// Chart periodicities, in the order of the period combo of ChartToolbar:
enum TimeFrame
{
    // Daily, weekly, monthly, quarterly and yearly bars:
    Diario,
    Semanal,
    Mensal,
    Trimestral,
    Anual,
    
    // Fixed minute periods:
    Intra1,
    Intra2,
    Intra3,
    Intra4,
    Intra5,
    Intra10,
    Intra15,
    Intra20,
    Intra30,
    Intra45,
    Intra60,
    Intra90,
    Intra120,
    
    // Minute period chosen by the user:
    CustomTime,
    
    // Fixed tick counts:
    Ticks1,
    Ticks10,
    Ticks100,
    Ticks1000,
    
    // Tick count chosen by the user:
    CustomTicks
    
} // end enum
