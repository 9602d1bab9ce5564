package unnamed;

// Moving average methods, in the order of their codes (MovingAverages.toMovingAverageType):
enum MovingAverageType
{
    Aritmetica,
    Exponencial,
    Ponderada,
    Triangular,
    Wilder,
    ExponencialDupla,
    ExponencialTripla,
    TimeSeries,
    Adaptiva,
    Variavel,
    Vidya,
    Hull,
    ZeroLag,
    VolumeAdjusted,
    Tillson,
    GeneralizedDema
    
} // end enum
