package currency

/** The virtual currency server's answer: the amount earned since the last transaction asked for. */
class CurrencySuccessResponse(
    val amount: Double,
    val latestTransactionId: String,
    val currencyId: String,
    val currencyName: String,
    val isDefaultCurrency: Boolean,
)
