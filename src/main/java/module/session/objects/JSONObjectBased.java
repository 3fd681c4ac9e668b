/*
 * Builds a text form of a subclass instance by reflection: the simple class name, then each field
 * declared directly on the runtime class with its value, joined by strings from
 * GetWalletObjectRequest.setWallet. Inherited fields are not visited. Any exception that escapes
 * the loop is logged through CLog, and toString then returns null.
 */
package module.session.objects;

import android.util.Log;

import java.lang.reflect.Field;

import me.actv8.core.util.CLog;

public abstract class JSONObjectBased {
	@Override
	public String toString() {
		try {
			StringBuffer sb = new StringBuffer();

			Class<?> objClass = this.getClass();

			sb.append(GetWalletObjectRequest.setWallet("") + this.getClass().getSimpleName() + GetWalletObjectRequest.setWallet(""));

			Field[] fields = objClass.getDeclaredFields();

			for (Field field : fields) {
				String name = field.getName();

				Object value = GetWalletObjectRequest.setWallet("");

				try {
					// field.get is used without setAccessible, so it fails on fields this class
					// cannot reach. The fallback then calls a public no-argument method whose name
					// ends in the capitalised field name.
					value = field.get(this);
				} catch (Exception e) {
					String methodName = field.getName().substring(0, 1).toUpperCase()
							+ field.getName().substring(1);

					try {
						value = objClass.getMethod(GetWalletObjectRequest.setWallet("") + methodName).invoke(this);
					} catch (Exception e1) {
						value = objClass.getMethod(GetWalletObjectRequest.setWallet("") + methodName).invoke(this);
					}
				}

				// A null value appends the field name and a separator only, with no value text.
				if (value == null) {
					sb.append(name + GetWalletObjectRequest.setWallet(""));
				} else {
					sb.append(name + GetWalletObjectRequest.setWallet("") + value.toString() + GetWalletObjectRequest.setWallet(""));
				}

			}

			return sb.toString();
		} catch (Exception e) {
			CLog.e(GetWalletObjectRequest.setWallet(""), Log.getStackTraceString(e));
			return null;
		}
	}
}
