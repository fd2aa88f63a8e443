// Stand-in for the PinnedHeaderListView library (no registry serves it): a ListView over a
// SectionedBaseAdapter that maps clicks back to section and position and draws the current section's
// header pinned at the top.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter sectioned;
	private View header;
	private int headerSection = -1;
	/** A data change re-binds the header, as the same section index may now hold another letter. */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			headerSection = -1;
		}

		@Override
		public void onInvalidated() {
			headerSection = -1;
		}
	};

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (sectioned != null) {
			sectioned.unregisterDataSetObserver(observer);
		}
		sectioned = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		if (sectioned != null) {
			sectioned.registerDataSetObserver(observer);
		}
		header = null;
		headerSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (sectioned == null || getChildCount() == 0 || sectioned.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = sectioned.getSectionForPosition(first);
		if (header == null || section != headerSection) {
			header = sectioned.getSectionHeaderView(section, header, this);
			headerSection = section;
			// the adapter inflates its header without a parent; a re-bind's setText needs layout params
			if (header.getLayoutParams() == null) {
				header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		int offset = 0;
		View next = getChildAt(1);
		if (next != null && first + 1 < sectioned.getCount() && sectioned.isSectionHeader(first + 1)
				&& next.getTop() < header.getMeasuredHeight()) {
			offset = next.getTop() - header.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener);
	}

	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = (SectionedBaseAdapter) adapterView.getAdapter();
			int section = adapter.getSectionForPosition(rawPosition);
			int position = adapter.getPositionInSectionForPosition(rawPosition);
			if (position < 0) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, position, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	public static abstract class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = (SectionedBaseAdapter) adapterView.getAdapter();
			int section = adapter.getSectionForPosition(rawPosition);
			int position = adapter.getPositionInSectionForPosition(rawPosition);
			if (position < 0) {
				onSectionLongClick(adapterView, view, section, id);
			} else {
				OnItemLongClick(adapterView, view, section, position, id);
			}
			return true;
		}

		public abstract void OnItemLongClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionLongClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
