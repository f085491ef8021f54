package wallets

import com.jalrono.payment.models.Wallet

/** A step of creating or linking a wallet: the wallet as it stands, and the step's status. */
interface WalletResponse {
    val wallet: Wallet
    val status: Enum<*>
}
