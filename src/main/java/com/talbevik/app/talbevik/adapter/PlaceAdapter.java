/*
 * Shows Place results in a RecyclerView, one row each with a trimmed title and address, and
 * reports row taps to an OnPlaceClickListener. setNewData replaces the held list, clearItems
 * empties it, and both call notifyDataSetChanged.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.entities.Place;

import java.util.ArrayList;

public class PlaceAdapter  extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private ArrayList<Place> places;
	private Context context;
	private OnPlaceClickListener mListener;

	public PlaceAdapter(Context context, ArrayList<Place> places, OnPlaceClickListener mOnPlaceClickListener){
		this.context = context;
		this.mListener = mOnPlaceClickListener;
		this.mInflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList, so getItemCount and clearItems work before any
		// data arrives.
		this.places = places == null ? new ArrayList<Place>() : places;
	}

	public void setNewData(ArrayList<Place> places) {
		// The held list is cleared in place before the swap, so any other holder of that list sees
		// it emptied. Passing the list already held therefore leaves the adapter empty.
		this.places.clear();
		this.places = places;
		notifyDataSetChanged();
	}

	public void clearItems() {
		// Empties the list object itself, so the caller's list from the constructor or setNewData
		// is emptied too.
		this.places.clear();
		notifyDataSetChanged();
	}

	@Override
	public PlaceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.autocomplete_row, viewGroup, false);
		return new PlaceAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder rowHolder, int position) {
		Place p = places.get(position);
		rowHolder.placeName.setText(p.trimTitle());
		rowHolder.placeDetail.setText(p.trimAddress());
	}

	@Override
	public int getItemCount() {
		return places.size();
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {

		AppCompatTextView placeName;
		AppCompatTextView placeDetail;

		public ViewHolder(View view){
			super(view);
			placeName = (AppCompatTextView) view.findViewById(R.id.placeName);
			placeDetail = (AppCompatTextView) view.findViewById(R.id.placeDetail);
			// The listener is set once per holder and looks the place up at tap time with
			// getAdapterPosition. NO_POSITION, which means the row has no current position, is
			// ignored. With a null mListener, taps do nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getAdapterPosition() != RecyclerView.NO_POSITION) {
						Place p = places.get(getAdapterPosition());
						if (mListener != null) {
							mListener.onPlaceClicked(p);
						}
					}
				}
			});
		}
	}

	public interface OnPlaceClickListener {
		void onPlaceClicked(Place p);
	}
}
