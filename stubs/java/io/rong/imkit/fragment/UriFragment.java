// Stand-in for the RongCloud IM kit: a support Fragment configured by a rong:// Uri.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public abstract class UriFragment extends Fragment {

	private Uri uri;

	public void setUri(Uri uri) {
		this.uri = uri;
		if (getView() != null) {
			onUriChanged();
		}
	}

	public Uri getUri() {
		return uri;
	}

	/** Shows what the Uri names; called once the view exists and on each later setUri. */
	protected abstract void onUriChanged();
}
