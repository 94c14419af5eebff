/*
 * Shows the widgets as a reorderable list in which each row has the widget's name and a checkbox
 * tied to its visibility. Each row puts a text-and-checkbox layout inside the content area of a
 * draggable row. Drag moves arrive through swap, which reorders the backing list and renumbers the
 * two widgets involved. addWidgets replaces the whole list. getWidgets returns that same list
 * object, so checkbox and drag edits show up in what the caller reads.
 */
package by.solledex.core.home.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.home.Widget;
import by.solledex.core.ui.DraggableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HomeSettingsAdapter extends RecyclerView.Adapter<HomeSettingsAdapter.ViewHolder>
		implements DraggableAdapter {
	private List<Widget> widgets = new ArrayList<>();

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.list_item_draggable, parent, false);
		ViewGroup draggableContent = (ViewGroup) itemView.findViewById(R.id.draggable_item_content);
		// With a root and no attach flag, inflate attaches the row content to draggableContent, so
		// the ViewHolder finds the text and checkbox by searching from itemView.
		inflater.inflate(R.layout.list_text_check_item, draggableContent);
		return new ViewHolder(itemView);
	}

	@Override public void onBindViewHolder(ViewHolder holder, int position) {
		// Declared final so the listener below captures this row's widget and not whatever the
		// holder shows later.
		final Widget widget = widgets.get(position);
		holder.text.setText(widget.getName());
		// A recycled holder keeps the listener from its last bind; it is dropped before setChecked,
		// so the new row's state is not written onto the widget that row showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(widget.isVisible());
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				widget.setVisibility(b);
			}
		});
	}

	@Override public int getItemCount() {
		return widgets.size();
	}

	@Override public void swap(int firstPosition, int secondPosition) {
		Collections.swap(widgets, firstPosition, secondPosition);
		notifyItemMoved(firstPosition, secondPosition);
		// Stored positions are one-based: swapping indexes 0 and 1 sets the widget now at index 0
		// to position 1 and the one at index 1 to position 2. Only the two swapped widgets are
		// renumbered.
		widgets.get(firstPosition).setPosition(firstPosition + 1);
		widgets.get(secondPosition).setPosition(secondPosition + 1);
	}

	public void addWidgets(List<Widget> widgets) {
		// The adapter keeps its own list object and copies the entries in, but the Widget objects
		// are shared with the caller.
		this.widgets.clear();
		this.widgets.addAll(widgets);
		notifyDataSetChanged();
	}

	List<Widget> getWidgets() {
		return widgets;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView text;
		CheckBox checkBox;

		ViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.text);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
		}
	}
}
