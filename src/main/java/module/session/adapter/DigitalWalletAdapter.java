package module.session.adapter;

import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;

/**
 * An answer that turns into a user's wallet of the given type, its offers of the given class.
 */
public interface DigitalWalletAdapter {
	DigitalWallet adapt(String walletType, User user, Class<?> classType);
}
