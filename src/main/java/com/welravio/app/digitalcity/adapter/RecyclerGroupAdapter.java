/*
 * RecyclerView adapter that builds every item by reflection from one BaseViewGroup class, loads
 * the item at bind time, and reports clicks to an optional listener.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.base.BaseViewGroup;

import java.util.List;

/**
 * RecyclerView适配器: 每项是给定BaseViewGroup类的实例
 */
public class RecyclerGroupAdapter<T> extends RecyclerView.Adapter<RecyclerGroupAdapter.Holder> {

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Holds nothing beyond the item view, which is the BaseViewGroup itself.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}

	private final Context context;
	private final Class<? extends BaseViewGroup<T>> viewGroupClass;
	private final List<T> items;
	/**
	 * May stay null; clicks are then ignored.
	 */
	private ItemClickListener itemClickListener;

	public RecyclerGroupAdapter(Context context, Class<? extends BaseViewGroup<T>> viewGroupClass, List<T> items) {
		this.context = context;
		this.viewGroupClass = viewGroupClass;
		this.items = items;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		try {
			return new Holder(viewGroupClass.getConstructor(Context.class).newInstance(context));
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + viewGroupClass, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		BaseViewGroup<T> view = (BaseViewGroup<T>) holder.itemView;
		view.setTag(position);
		view.setParam(items.get(position));
		view.updateView();
		// A new listener is set on every bind and reads the adapter position at click time. The
		// reported index therefore follows inserts and removals made without rebinding, while the
		// tag keeps the bind-time position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
}
