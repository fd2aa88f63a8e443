// Stand-in for the PinnedHeaderListView library (no registry serves it): an adapter whose rows are, per
// section, one header row followed by that section's item rows.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			count += getCountForSection(s) + 1;
		}
		return count;
	}

	/** The section of a list row. */
	public final int getSectionForPosition(int rowPosition) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + getCountForSection(s) + 1;
			if (rowPosition < end) {
				return s;
			}
			start = end;
		}
		return 0;
	}

	/** The item index inside its section of a list row; -1 for a header row. */
	public int getPositionInSectionForPosition(int rowPosition) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int end = start + getCountForSection(s) + 1;
			if (rowPosition < end) {
				return rowPosition - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public final boolean isSectionHeader(int rowPosition) {
		return getPositionInSectionForPosition(rowPosition) < 0;
	}

	@Override
	public final Object getItem(int rowPosition) {
		int position = getPositionInSectionForPosition(rowPosition);
		return position < 0 ? null : getItem(getSectionForPosition(rowPosition), position);
	}

	@Override
	public final long getItemId(int rowPosition) {
		int position = getPositionInSectionForPosition(rowPosition);
		return position < 0 ? -1 : getItemId(getSectionForPosition(rowPosition), position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int rowPosition) {
		return isSectionHeader(rowPosition) ? 1 : 0;
	}

	@Override
	public final View getView(int rowPosition, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(rowPosition);
		int position = getPositionInSectionForPosition(rowPosition);
		return position < 0 ? getSectionHeaderView(section, convertView, parent)
				: getItemView(section, position, convertView, parent);
	}
}
