package usecase

/** The fare with or without free cancellation. */
interface FcFareInfoUseCase
