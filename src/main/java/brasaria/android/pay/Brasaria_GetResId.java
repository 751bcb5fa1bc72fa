/*
 * Looks up resources by name in the context's own package, so callers need no generated R class.
 * getIdentifier returns 0 when nothing matches, and GetString then throws
 * Resources.NotFoundException.
 */
package brasaria.android.pay;

import android.content.Context;

public class Brasaria_GetResId {

	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}
}
