package usecase

/** The travel insurance texts of the booking summary. */
interface InsuranceProductStaticContentUseCase
