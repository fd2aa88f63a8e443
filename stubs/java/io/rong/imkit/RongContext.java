// Stand-in for the RongCloud IM kit (no registry serves it): the kit's context, wrapping the application.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context.getApplicationContext());
		}
	}

	public static RongContext getInstance() {
		return instance;
	}
}
